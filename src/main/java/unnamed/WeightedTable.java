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
    public final void load(int index, DataInputStream dis, AnimationData ext) {
        try {
            dis.readByte();
            int size = dis.readShort();
            entries = new Frame[size];
            weights = new short[size];
            for(int idx = 0; idx < size; idx++) {
                entries[idx] = ext.frames[dis.readShort()];
                weights[idx] = dis.readShort();
            }

        } catch(Exception exception) {
        }
    }

    public final Frame pick(int i) {
        int j = 0;
        int k = 0;
        // The key is scaled by 50 and then reduced modulo the total weight. With weights 30 and 70
        // and i=3, the key is 150, which wraps to 50 and picks entry 1.
        int l = i * 0x32;
        for(int i1 = 0; i1 < entries.length; i1++) {
            k += weights[i1];
        }

        // A total weight of zero with l ≥ 0 throws an ArithmeticException here.
        if(l >= k) {
            l %= k;
        }
        for(int j1 = 0; j1 < entries.length; j1++) {
            if((j += weights[j1]) > l) {
                return entries[j1];
            }
        }

        // Reached only when the key is still at or above the total, which can happen for a
        // negative i.
        return null;
    }

    public Frame entries[];
    public short weights[];
}
