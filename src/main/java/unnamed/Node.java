package unnamed;

/**
 * A tile in PathFinder's open and closed lists: a list head has no tile, the others link back
 * to the tile they were reached from.
 */
public final class Node {
    public int posX;
    public int posY;
    public Node parent;
    public Node next;
    // steps from the start plus the tile distance to PathFinder's target
    public int cost;
    private int steps;

    public Node() {
    }

    public Node(final int posX, final int posY, final Node parent) {
        this.posX = posX;
        this.posY = posY;
        this.parent = parent;
        steps = parent == null ? 0 : parent.steps + 1;
        // Read when the node is made, so PathFinder's target must be set first; e.g. 3 steps at
        // (2,5), target (6,2): 3 + 4 + 3 = 10.
        cost = steps + Math.abs(posX - PathFinder.targetX) + Math.abs(posY - PathFinder.targetY);
    }
}
