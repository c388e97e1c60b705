package unnamed;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.lang.reflect.Array;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.Vector;

import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.Clip;
import javax.sound.sampled.Line;
import javax.sound.sampled.LineEvent;
import javax.sound.sampled.LineListener;
import javax.sound.sampled.Mixer;
import javax.sound.sampled.spi.MixerProvider;

/**
 * The sound card of the tests' JVM. A machine without one (as here and in CI) gives javax.sound no
 * line, so MicroEmulator's media player, and with it the game's music, stays silent. Registered in
 * META-INF/services, this one lends that player clips that take in the track's samples and "play"
 * them silently until stopped, as a clip does; a test asks it what plays. Tracks are told apart by
 * their lengths (gen.py gives each its own).
 */
public class SoundCard extends MixerProvider implements InvocationHandler
{
    /**
     * Mixer.Info's constructor is protected, hence the anonymous subclass. getMixer compares by
     * identity with this one instance.
     */
    private static final Mixer.Info INFO = new Mixer.Info("test sound card", "tests", "silent", "1") {};
    /**
     * One mixer for all lookups. Its handler's instance holds no state; the open clips are static.
     */
    private static final Mixer MIXER = (Mixer) proxy(Mixer.class, new SoundCard());
    /**
     * Reference files "/<name>.wav", tried in this order. The first with a matching frame count
     * names the clip, so two tracks of one length would both get the earlier name.
     */
    private static final String[] TRACKS = { "0", "1", "2", "3", "4", "5", "sound" };
    /** The clips open now, oldest first. */
    private static final Vector<Track> open = new Vector<Track>();

    public Mixer.Info[] getMixerInfo()
    {
        return new Mixer.Info[] { INFO };
    }

    public Mixer getMixer(Mixer.Info info)
    {
        if (info != INFO)
            throw new IllegalArgumentException("not this sound card: " + info);
        return MIXER;
    }

    /** The tracks playing now, e.g. "0 looping" (LOOP_CONTINUOUSLY); "" when all is quiet. */
    static synchronized String playing()
    {
        String s = "";
        for (Track t : open)
            if (t.running)
                s += (s.isEmpty() ? "" : ", ") + t.name + (t.loops == Clip.LOOP_CONTINUOUSLY ? " looping" : "");
        return s;
    }

    /** The tracks open now, playing or only loaded. */
    static synchronized String opened()
    {
        String s = "";
        for (Track t : open)
            s += (s.isEmpty() ? "" : ", ") + t.name;
        return s;
    }

    /** The mixer: it has clips, as many as asked for. */
    public Object invoke(Object self, Method m, Object[] a)
    {
        String n = m.getName();
        if (n.equals("getMixerInfo"))
            return INFO;
        // Only clips are offered; any other line is refused.
        if (n.equals("isLineSupported"))
            return ((Line.Info) a[0]).getLineClass() == Clip.class;
        // No limit: every getLine gives a new clip.
        if (n.equals("getMaxLines"))
            return AudioSystem.NOT_SPECIFIED;
        // A new clip stays out of open until opened with a stream.
        if (n.equals("getLine"))
            return proxy(Clip.class, new Track());
        return plain(self, m, a);
    }

    private static class Track implements InvocationHandler
    {
        String name = "?";
        boolean running;
        int loops;
        LineListener listener;

        public Object invoke(Object self, Method m, Object[] a) throws IOException
        {
            String n = m.getName();
            boolean stopped;
            // Same lock as the static synchronized playing() and opened(), so a test never sees a
            // half-updated clip.
            synchronized (SoundCard.class)
            {
                // Other open overloads fall through to plain: the clip stays unnamed and unlisted.
                if (n.equals("open") && a != null && a[0] instanceof AudioInputStream)
                {
                    AudioInputStream in = (AudioInputStream) a[0];
                    long bytes = 0;
                    // The whole stream is read to count its bytes. Frames = bytes / frame size,
                    // e.g. 40000 bytes of 16-bit stereo (4 bytes a frame) give 10000 frames.
                    for (int r; (r = in.read(new byte[4096])) > 0;)
                        bytes += r;
                    name = trackOf(bytes / in.getFormat().getFrameSize());
                    open.add(this);
                }
                else if (n.equals("start"))
                    running = true;
                else if (n.equals("loop"))
                {
                    running = true;
                    // loop(count) keeps its count; only LOOP_CONTINUOUSLY shows as "looping".
                    loops = (Integer) a[0];
                }
                else if (n.equals("isRunning") || n.equals("isActive"))
                    return running;
                else if (n.equals("isOpen"))
                    return open.contains(this);
                else if (n.equals("close"))
                {
                    running = false;
                    open.remove(this);
                }
                else if (n.equals("addLineListener"))
                    listener = (LineListener) a[0];
                else if (!n.equals("stop"))
                    return plain(self, m, a);
                // Only stop on a running clip makes a STOP event; close and a repeated stop make
                // none.
                stopped = n.equals("stop") && running;
                if (stopped)
                    running = false;
            }
            // a clip that stops tells its listener, outside the lock as a clip's event thread does
            if (stopped && listener != null)
                listener.update(new LineEvent((Line) self, LineEvent.Type.STOP, 0));
            // The handled methods return void.
            return null;
        }
    }

    private static String trackOf(long frames) throws IOException
    {
        for (String t : TRACKS)
        {
            // Every open reads each reference file's header again; try-with-resources closes it.
            try (AudioInputStream in = AudioSystem.getAudioInputStream(new BufferedInputStream(SoundCard.class.getResourceAsStream("/" + t + ".wav"))))
            {
                if (in.getFrameLength() == frames)
                    return t;
            }
            catch (javax.sound.sampled.UnsupportedAudioFileException e)
            {
                throw new IOException(e);
            }
        }
        // An unmatched length shows its frame count in playing() and opened().
        return "? (" + frames + " frames)";
    }

    private static Object proxy(Class<?> type, InvocationHandler handler)
    {
        return Proxy.newProxyInstance(SoundCard.class.getClassLoader(), new Class<?>[] { type }, handler);
    }

    /** Object's methods, and nothing (false, 0, empty, null) for the rest. */
    private static Object plain(Object self, Method m, Object[] a)
    {
        Class<?> r = m.getReturnType();
        // Identity equality, matching identityHashCode below.
        if (m.getName().equals("equals"))
            return self == a[0];
        if (m.getName().equals("hashCode"))
            return System.identityHashCode(self);
        if (m.getName().equals("toString"))
            return "test sound card " + m.getDeclaringClass().getSimpleName();
        if (r == boolean.class)
            return false;
        if (r == int.class)
            return 0;
        if (r == long.class)
            return 0L;
        if (r == float.class)
            return 0f;
        if (r.isArray())
            return Array.newInstance(r.getComponentType(), 0);
        // null for void and object returns.
        return null;
    }
}
