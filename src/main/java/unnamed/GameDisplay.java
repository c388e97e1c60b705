package unnamed;

/**
 * The screen that the engine draws on: GameCanvas.
 */
public interface GameDisplay
{
    /**
     * Sleeps for one tick; GameCanvas calls it while waiting to be shown.
     */
    void pause();

    void repaint();

    void serviceRepaints();
}
