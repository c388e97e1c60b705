/*
 * Holds one shared array of three variable name strings.
 */
package unnamed;

public abstract interface MenuLabels
{

    public static final String variableNames[] = {
        "input", "fightResult", "choice"
    };

}
