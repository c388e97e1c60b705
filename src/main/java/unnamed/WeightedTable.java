package unnamed;

import java.io.DataInputStream;

/**
 * A list of entries with weights; pick() selects an entry by walking the cumulative weights.
 */
public final class WeightedTable {

    /**
     * Record format: one skipped byte, a short count, then count pairs of frame index and weight.
     * A read error is swallowed and leaves the arrays as far as they were filled.
     */
    public final void load(int index, DataInputStream dis, AnimationData ani) {
        try {
            dis.readByte();
            int size = dis.readShort();
            entries = new Frame[size];
            weights = new short[size];
            for(int idx = 0; idx < size; idx++) {
                entries[idx] = ani.frames[dis.readShort()];
                weights[idx] = dis.readShort();
            }

        } catch(Exception exception) {
        }
    }

    public final Frame pick(int tick) {
        int sum = 0;
        int total = 0;
        // The key is scaled by 50 and then reduced modulo the total weight. With weights 30 and 70
        // and tick=3, the key is 150, which wraps to 50 and picks entry 1.
        int key = tick * 0x32;
        for(int i = 0; i < entries.length; i++) {
            total += weights[i];
        }

        // A total weight of zero with key ≥ 0 throws an ArithmeticException here.
        if(key >= total) {
            key %= total;
        }
        for(int i = 0; i < entries.length; i++) {
            if((sum += weights[i]) > key) {
                return entries[i];
            }
        }

        // Reached only when the key is still at or above the total, which can happen for a
        // negative tick.
        return null;
    }

    public Frame entries[];
    public short weights[];
}
