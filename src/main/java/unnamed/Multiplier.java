/*
 * Listener that stores each value passed to onChange so that toString can report it with an x
 * marker.
 */
package unnamed;

public final class Multiplier
    implements ChangeListener
{

    public int value;

    public final void onChange(int newValue)
    {
        value = newValue;
    }

    public final String toString()
    {
        return (new StringBuffer()).append((String)null).append("x").append(String.valueOf(value)).toString();
    }
}
