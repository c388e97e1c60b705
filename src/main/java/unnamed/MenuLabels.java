package unnamed;

/**
 * Fixed label strings, read by index.
 */
public abstract interface MenuLabels
{

    public static final String labels[] = {
        "input", "fightResult", "choice"
    };

}
