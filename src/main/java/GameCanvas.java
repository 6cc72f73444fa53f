/*
 * Runs a fixed-rate game loop on its own thread and keeps held keys in a shared bit mask. start()
 * launches run(), which calls repaint() and then blocks in serviceRepaints(), so paint() advances
 * GameMidlet once and draws it once per frame. pause(), resume() and stop() change fields that the
 * loop checks, and they wake it through notify() on this object's monitor. Key presses set bits
 * and releases clear them, while soft keys are sent straight to GameMidlet.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public final class GameCanvas extends Canvas implements Runnable {

    /**
     * Bit mask of actions held right now, built from mapKeyToAction values; for example, holding
     * LEFT and FIRE gives 4 | 16 = 20.
     */
    public static int keyState;
    /**
     * The loop runs only while this field equals its own thread, so setting it to null or to a
     * newer thread ends that loop.
     */
    private static volatile Thread thread;
    private static volatile boolean paused;

    public GameCanvas() {
        setFullScreenMode(true);
    }

    public final synchronized void start() {
        Thread t = new Thread(this);
        thread = t;
        t.start();
    }

    public final synchronized void stop() {
        // Clearing the field ends run() at its next check, and notify() wakes it if it is waiting.
        thread = null;
        notify();
    }

    public final synchronized void pause() {
        paused = true;
    }

    public final synchronized void resume() {
        paused = false;
        notify();
    }

    public final synchronized void paint(final Graphics graphics) {
        GameMidlet.update();
        GameMidlet.render(graphics);
    }

    public final void run() {
        final Thread self = Thread.currentThread();

        while (self == thread) {
            while (paused && self == thread) {
                try {
                    synchronized (this) {
                        // Checked again under the lock, so a resume() or stop() that came after
                        // the check above is not missed.
                        if (paused && self == thread) wait();
                    }
                } catch (final Exception e) {
                }
            }

            if (!paused) {
                final long start = System.currentTimeMillis();
                repaint();
                serviceRepaints();
                final long elapsed = System.currentTimeMillis() - start;

                // Pads each frame to 83 ms: a frame that took 30 ms then waits 53 ms, while a
                // slower one only yields.
                if (elapsed < 83L) {
                    try {
                        synchronized (this) {
                            wait(83L - elapsed);
                        }
                    } catch (final Exception e) {
                    }
                } else {
                    Thread.yield();
                }
            }
        }
    }

    /**
     * Returns one distinct bit per action, or 0 for a key with no action, so a press and its
     * release set and clear the same bit.
     */
    public static final int mapKeyToAction(int keyCode) {
        // Navigation keys come from the device's game action mapping
        int gameAction = GameMidlet.canvas.getGameAction(keyCode);
        
        if (gameAction == Canvas.UP) return 1;
        if (gameAction == Canvas.DOWN) return 2;
        if (gameAction == Canvas.LEFT) return 4;
        if (gameAction == Canvas.RIGHT) return 8;
        if (gameAction == Canvas.FIRE) return 16;

        // Number keys '1' and '3' by their raw key codes
        if (keyCode == Canvas.KEY_NUM1) {
            return 32;
        }
        if (keyCode == Canvas.KEY_NUM3) {
            return 64;
        }

        return 0;
    }

    private static final int normalizeKey(final int key) {
        return key;
    }

    public final synchronized void keyPressed(final int keyCode) {
        final int mappedKey = normalizeKey(keyCode);

        // Cek Soft Key (Kiri/Kanan)
        if (mappedKey == -6) {
            GameMidlet.handleSoftKey(0);
            return;
        }

        if (mappedKey == -7) {
            GameMidlet.handleSoftKey(1);
            return;
        }

        // Cek Tombol Gerak & Game
        keyState |= mapKeyToAction(mappedKey);
        GameMidlet.handleKeyPressed(mappedKey);
    }

    public final void keyReleased(final int keyCode) {
        // Clears only this key's bit and leaves the bits of other held keys set.
        keyState &= ~mapKeyToAction(keyCode);
    }

    /**
     * Called when the canvas leaves the screen, so frames stop and the game is suspended together.
     */
    public final void hideNotify() {
        pause();
        GameCore.suspend();
    }

    public final void showNotify() {
        resume();
        GameCore.resume();
    }
}
