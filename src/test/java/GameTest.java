/*
 * Each test drives GameCore through canvas key events and hand-called paint frames, then checks
 * its static fields. One MIDlet serves every test, so state carries over in name order. test1
 * expects the menu left by startup and test2 starts the round, while later tests reset with
 * newGame.
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.Image;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** Plays the MIDlet in MicroEmulator's headless runner, one frame at a time; Exit runs last. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class GameTest {
    private static Image screen;

    @BeforeClass
    public static void start() throws Exception {
        org.microemu.app.Headless.main(new String[] {"--usesystemclassloader", "GameMidlet"});
        while (GameCore.width == 0) Thread.sleep(10);
        // The 1x1 image only supplies a Graphics for paint; what gets drawn is never checked.
        screen = Image.createImage(1, 1);
        holdLoop();
    }

    // Stops the loop as the phone does, and lets a frame in flight end.
    private static void holdLoop() throws Exception {
        GameMidlet.midlet.pauseApp();
        Thread.sleep(200);
    }

    private static void frame() {
        // Each paint call advances the game by one frame, as the enemyY checks show.
        GameMidlet.canvas.paint(screen.getGraphics());
    }

    private static void press(int keyCode) {
        // The key stays down for exactly one frame, so the menu's edge detection sees a single
        // press.
        GameMidlet.canvas.keyPressed(keyCode);
        frame();
        GameMidlet.canvas.keyReleased(keyCode);
    }

    private static void newGame() {
        // The right soft key ends any running round, then Start is selected and begun.
        press(-7);
        press(-1);
        press(-5);
    }

    @Test
    public void test1StartShowsMenu() {
        assertFalse(GameCore.playing);
        press(-2);
        assertEquals(1, GameCore.selection);
        press(-1);
        assertEquals(0, GameCore.selection);
    }

    @Test
    public void test2StartBeginsGame() {
        press(-5);
        assertTrue(GameCore.playing);
        assertEquals(3, GameCore.lives);
        // The frame that starts the round leaves enemyY at 0 from newEnemy, so one more frame
        // makes it 3.
        frame();
        assertEquals(3, GameCore.enemyY);
    }

    @Test
    public void test3Moving() {
        newGame();
        final int x = GameCore.playerX, y = GameCore.playerY;
        press(-3);
        assertEquals(x - 4, GameCore.playerX);
        // Key code 51 is '3', which moves 4 right and 4 up, undoing the earlier step left.
        press(51);
        assertEquals(x, GameCore.playerX);
        assertEquals(y - 4, GameCore.playerY);
    }

    @Test
    public void test4ShotThatHitsScores() {
        newGame();
        // Places the enemy 60 pixels straight above the player, so the shot at playerX + 5 lies
        // within its 12-pixel span.
        GameCore.enemyX = GameCore.playerX;
        GameCore.enemyY = GameCore.playerY - 60;
        press(-5);
        // The shot rises 8 and the enemy falls 3 each frame, closing the gap by 11 per frame, so
        // the hit lands within these frames and resets shotY to -1.
        for (int i = 0; i < 5; i++) frame();
        assertEquals(1, GameCore.score);
        assertTrue(GameCore.shotY < 0);
    }

    @Test
    public void test5LastLifeSavesBestAndReturnsToMenu() {
        newGame();
        GameCore.score = 5;
        GameCore.best = 2;
        GameCore.lives = 1;
        GameCore.enemyX = GameCore.playerX;
        // Overlapping enemy and player makes the next frame cost the last life and run endGame
        // with a score above best.
        GameCore.enemyY = GameCore.playerY;
        frame();
        assertFalse(GameCore.playing);
        // Rereading the record store means a best of 5 proves that endGame saved it.
        GameCore.initData();
        assertEquals(5, GameCore.best);
    }

    @Test
    public void test6LeftSoftKeyPausesAndKeyResumes() {
        newGame();
        // The key is held without release. The left soft key pauses, so the frame leaves the enemy
        // where newGame placed it.
        GameMidlet.canvas.keyPressed(-6);
        frame();
        assertEquals(0, GameCore.enemyY);
        press(-5);
        assertFalse(GameCore.paused);
        // The key that resumes fires nothing, because handleGameKey still saw the pause.
        assertTrue(GameCore.shotY < 0);
    }

    @Test
    public void test7HideAndShowSuspendAndResume() throws Exception {
        GameMidlet.canvas.hideNotify();
        assertTrue(GameCore.paused);
        GameMidlet.canvas.showNotify();
        assertFalse(GameCore.paused);
        // Stops the loop again so later tests keep driving frames by hand.
        holdLoop();
    }

    @Test
    public void test8RightSoftKeyReturnsToMenu() {
        newGame();
        GameMidlet.canvas.keyPressed(-7);
        // The soft key ends the round on the key event alone, without a frame.
        assertFalse(GameCore.playing);
        press(-2);
        assertEquals(1, GameCore.selection);
    }

    @Test
    public void test9ExitEndsMidlet() {
        press(-2);
        press(-5);
        // Choosing Exit removes the MIDlet's context from the emulator, so this test has to stay
        // last in name order.
        assertNull(org.microemu.MIDletBridge.getMIDletContext(GameMidlet.midlet));
    }
}
