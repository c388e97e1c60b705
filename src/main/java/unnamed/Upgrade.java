/*
 * Plain holder for an upgrade's index, amount, label, cost and duration.
 */
package unnamed;

public final class Upgrade
{

    public int index;
    public int amount;
    public String label;
    public int cost;
    public int duration;

    public Upgrade()
    {
    }
}
