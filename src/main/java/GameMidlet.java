/*
 * Entry point that owns the single canvas and routes per-frame update, drawing and key input to
 * GameCore according to a mode value. Mode 1 runs the menu and mode 2 runs the game. The canvas
 * calls update() and render() from paint() and forwards keys here.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDlet;

public final class GameMidlet extends MIDlet {
    public static GameMidlet midlet;
    public static GameCanvas canvas;
    /**
     * With any value other than 1 or 2, nothing is updated and only the overlay is drawn; keys and
     * soft keys take effect only in mode 2.
     */
    private static int mode;

    public GameMidlet() {
        midlet = this;
    }

    public final void startApp() {
        // The first start loads data and resources before the canvas is shown and its loop starts;
        // later calls, after pauseApp, only show the canvas again and resume it.
        if (canvas == null) {
            canvas = new GameCanvas();
            GameCore.initData();
            GameCore.initResources();
            Display.getDisplay(this).setCurrent(canvas);
            canvas.start();
        } else {
            Display.getDisplay(this).setCurrent(canvas);
            canvas.resume();
        }
    }

    public final void pauseApp() {
        if (canvas != null) {
            canvas.pause();
        }
    }

    public final void destroyApp(boolean unconditional) {
        if (canvas != null) {
            canvas.stop();
        }
    }

    /**
     * Relies on the constructor having set midlet; destroyApp stops the loop before the platform
     * is told the app is finished.
     */
    public static final void exit() {
        GameCore.suspend();
        midlet.destroyApp(false);
        midlet.notifyDestroyed();
    }

    public static final void setMode(int newMode) {
        mode = newMode;
    }

    public static final void render(Graphics graphics) {
        if (mode == 1) GameCore.paintMenu(graphics);
        else if (mode == 2) GameCore.paintGame(graphics);

        GameCore.paintOverlay(graphics);
    }

    public static final void handleKeyPressed(int key) {
        if (mode == 2) {
            GameCore.handleGameKey(key);
            GameCore.handleKeyInput(key);
        }
    }

    public static final void update() {
        if (mode == 1) GameCore.updateMenu();
        else if (mode == 2) GameCore.updateGame();
    }

    public static final void handleSoftKey(int id) {
        if (mode == 2) GameCore.handleSoftKey(id);
    }

}
