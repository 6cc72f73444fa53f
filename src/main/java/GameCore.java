/*
 * Runs a one-screen shooter on a MIDP canvas, keeping all of its state in static fields that the
 * test also reads and sets. initData loads the best score from the "best" record store, and
 * initResources reads the canvas size and sets mode 1. From the menu, updateMenu starts a round
 * and sets mode 2; endGame saves a higher best score and sets mode 1 again. During a round,
 * updateGame polls the GameCanvas.keyState bits each frame, handleGameKey, handleKeyInput and
 * handleSoftKey react to single key events, and the paint methods only read the shared fields.
 */
import java.util.Random;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.rms.RecordStore;

public final class GameCore {
    // Player and enemy are squares of this side; all moves are in pixels per frame.
    static final int SIZE = 12;
    /**
     * selection is 0 for Start and 1 for Exit; lastKeys holds the key bits seen in the previous
     * menu frame.
     */
    static int width, height, selection, lastKeys, best, score, lives;
    /**
     * A negative shotY means no shot is in flight, so at most one shot exists at a time.
     */
    static int playerX, playerY, shotX, shotY, enemyX, enemyY;
    static boolean playing, paused;
    private static Font font;
    private static final Random random = new Random();

    public static final void initData() {
        try {
            final RecordStore store = RecordStore.openRecordStore("best", false);
            // The score is kept as decimal text in record 1, as endGame writes it; a missing
            // store, a missing record or unparsable text all fall into the catch.
            best = Integer.parseInt(new String(store.getRecord(1)));
            store.closeRecordStore();
        } catch (final Exception e) {
            // No store yet: nothing was saved.
            best = 0;
        }
    }

    public static final void initResources() {
        width = GameMidlet.canvas.getWidth();
        height = GameMidlet.canvas.getHeight();
        font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM);
        GameMidlet.setMode(1);
    }

    public static final void suspend() {
        paused = true;
    }

    public static final void resume() {
        paused = false;
    }

    public static final void updateMenu() {
        // Keys reach GameCore only in mode 2, so the menu acts on the bits set since the last frame.
        final int pressed = GameCanvas.keyState & ~lastKeys;
        lastKeys = GameCanvas.keyState;

        if ((pressed & 1) != 0) selection = 0;
        if ((pressed & 2) != 0) selection = 1;

        if ((pressed & 16) != 0) {
            if (selection == 1) {
                GameMidlet.exit();
                return;
            }
            score = 0;
            lives = 3;
            // Centres the player, so a width of 240 gives (240 - 12) / 2 = 114, and places it
            // three squares above the bottom edge.
            playerX = (width - SIZE) / 2;
            playerY = height - 3 * SIZE;
            shotY = -1;
            paused = false;
            playing = true;
            // newEnemy needs width to be at least SIZE, since a bound below 1 makes nextInt throw.
            newEnemy();
            GameMidlet.setMode(2);
        }
    }

    public static final void paintMenu(Graphics graphics) {
        clear(graphics);
        graphics.drawString((selection == 0 ? "> " : "") + "Start", width / 2, height / 3, Graphics.TOP | Graphics.HCENTER);
        graphics.drawString((selection == 1 ? "> " : "") + "Exit", width / 2, height / 2, Graphics.TOP | Graphics.HCENTER);
        graphics.drawString("Best " + best, width / 2, height - 2 * SIZE, Graphics.BOTTOM | Graphics.HCENTER);
    }

    public static final void updateGame() {
        // While paused, nothing moves and no life can be lost.
        if (paused) return;

        // Keys '1' (32) and '3' (64) move up and to the left or right.
        final int keys = GameCanvas.keyState;
        // Bits 8 or 64 add 4 and bits 4 or 32 subtract 4, so opposite bits cancel, and the result
        // is clamped to 0..width - SIZE. From x = 100 with bit 32 set, x becomes 96.
        playerX = Math.max(0, Math.min(width - SIZE, playerX + ((keys & 72) != 0 ? 4 : 0) - ((keys & 36) != 0 ? 4 : 0)));
        // Bit 2 moves down and bits 1, 32 or 64 move up, clamped to 0..height - SIZE.
        playerY = Math.max(0, Math.min(height - SIZE, playerY + ((keys & 2) != 0 ? 4 : 0) - ((keys & 97) != 0 ? 4 : 0)));

        if (shotY >= 0) {
            shotY -= 8;
            // A shot that has just passed the top edge is still tested once at its negative y. The
            // next frame skips it.
            if (hits(shotX, shotY, 2, 6)) {
                score++;
                shotY = -1;
                newEnemy();
            }
        }

        enemyY += 3;
        // The enemy moves before this test, and both a collision and passing the bottom edge cost
        // one life.
        if (hits(playerX, playerY, SIZE, SIZE) || enemyY > height) {
            newEnemy();
            if (--lives == 0) endGame();
        }
    }

    public static final void paintGame(Graphics graphics) {
        clear(graphics);
        graphics.setColor(0x00FF00);
        graphics.fillRect(playerX, playerY, SIZE, SIZE);
        graphics.setColor(0xFF0000);
        graphics.fillRect(enemyX, enemyY, SIZE, SIZE);
        graphics.setColor(0xFFFF00);
        if (shotY >= 0) graphics.fillRect(shotX, shotY, 2, 6);
        graphics.drawString("Score " + score, 0, 0, Graphics.TOP | Graphics.LEFT);
        graphics.drawString("Lives " + lives, width, 0, Graphics.TOP | Graphics.RIGHT);
    }

    public static final void paintOverlay(Graphics graphics) {
        if (!playing) return;

        graphics.setColor(0xFFFFFF);
        graphics.setFont(font);
        graphics.drawString("Pause", 0, height, Graphics.BOTTOM | Graphics.LEFT);
        graphics.drawString("Menu", width, height, Graphics.BOTTOM | Graphics.RIGHT);
        if (paused) graphics.drawString("PAUSED", width / 2, height / 2, Graphics.BASELINE | Graphics.HCENTER);
    }

    public static final void handleGameKey(int key) {
        // Fires only when no shot is in flight and the game is not paused.
        if (GameCanvas.mapKeyToAction(key) == 16 && shotY < 0 && !paused) {
            // Centres the 2-pixel shot on the 12-pixel player at playerX + 5, with its bottom edge
            // on the player's top.
            shotX = playerX + SIZE / 2 - 1;
            shotY = playerY - 6;
        }
    }

    public static final void handleKeyInput(int key) {
        // Runs after handleGameKey, so the press that resumes fires nothing.
        paused = false;
    }

    public static final void handleSoftKey(int id) {
        if (id == 0) paused = true;
        else endGame();
    }

    private static final void newEnemy() {
        // The bound gives x from 0 to width - SIZE inclusive, which keeps the whole enemy on
        // screen.
        enemyX = random.nextInt(width - SIZE + 1);
        enemyY = 0;
    }

    private static final boolean hits(int x, int y, int w, int h) {
        // Tests axis-aligned overlap with the enemy square using strict comparisons, so touching
        // edges do not count. For example, a shot at x = 10, w = 2 and an enemy at x = 12 give 12
        // < 12, which means no hit.
        return x < enemyX + SIZE && enemyX < x + w && y < enemyY + SIZE && enemyY < y + h;
    }

    private static final void endGame() {
        if (score > best) {
            best = score;
            try {
                final RecordStore store = RecordStore.openRecordStore("best", true);
                final byte[] data = String.valueOf(best).getBytes();
                // The first save adds record 1 and later saves overwrite it, matching what
                // initData reads.
                if (store.getNumRecords() == 0) store.addRecord(data, 0, data.length);
                else store.setRecord(1, data, 0, data.length);
                store.closeRecordStore();
            } catch (final Exception e) {
                // The best score still holds for this run.
            }
        }
        // The round ends even when saving fails.
        playing = false;
        GameMidlet.setMode(1);
    }

    /**
     * Fills the whole screen black, then leaves white and the game font set for the text that
     * follows.
     */
    private static final void clear(Graphics graphics) {
        graphics.setColor(0x000000);
        graphics.fillRect(0, 0, width, height);
        graphics.setColor(0xFFFFFF);
        graphics.setFont(font);
    }
}
