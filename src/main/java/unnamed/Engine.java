/*
 * Callbacks that GameCanvas drives: update then a repaint each tick, with keys, touches and
 * show/hide passed on from the canvas.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * What the canvas drives: GameMain, through BaseScreen.
 */
public interface Engine
{
    void paint(Graphics g);

    /**
     * Runs once per loop tick, before the canvas repaints.
     */
    void update();

    void keyPressed(int keyCode);

    void keyReleased(int keyCode);

    void pointerPressed(int x, int y);

    void pointerReleased(int x, int y);

    void onShow();

    void onHide();

    void setView(GameDisplay display);
}
