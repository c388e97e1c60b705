package unnamed;

/**
 * Told a new value: a script variable (Setting) or a multiplier.
 */
public interface ChangeListener {
    /**
     * CHOOSE calls it with 0 on the variable "choice".
     */
    void onChange(int value);
}
