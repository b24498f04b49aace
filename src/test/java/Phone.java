import java.io.File;
import java.lang.reflect.Field;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;
import org.microemu.device.DeviceFactory;
import org.microemu.device.j2se.J2SEDeviceDisplay;

// Runs the game in MicroEmulator without a window and works its keypad.
// Frames are painted one after another on the emulator's event thread,
// so the game runs faster than its 60 ms timer alone would run it.
final class Phone {
    /**
     * MIDP key codes of the digit keys equal their characters, so '2' is KEY_NUM2.
     */
    static final int UP = '2', LEFT = '4', FIRE = '5', RIGHT = '6', DOWN = '8', STAR = '*', POUND = '#';
    /**
     * Both pairs are menu positions, and 1 means one DOWN in startRound.
     */
    static final int SNIPER_SHOT = 0, RAPID_FIRE = 1, QUICK_PLAY = 0, TOURNAMENT = 1;

    // starts the game on a phone whose record store is empty
    static void startNew() {
        // MicroEmulator keeps its file record store here, so deleting it clears saved scores and
        // the try count.
        delete(new File(System.getProperty("user.home"), ".microemulator"));
        restart();
    }

    // starts the game again, keeping the record store
    static void restart() {
        // ends the game before, whose timer goes on after an Exit, as the emulator calls no destroyApp then
        if (ShootGameMIDlet.instance != null) {
            ShootGameMIDlet.instance.destroyApp(true);
        }
        // --usesystemclassloader loads the game with the tests' own classes, so static fields such
        // as ShootGameMIDlet.gameScreen are the game's. --rms file keeps records across restart,
        // and 240 × 320 is the screen that lit() coordinates assume.
        Headless.main(new String[] {"--usesystemclassloader", "--rms", "file", "--resizableDevice", "240", "320",
                "ShootGameMIDlet"});
    }

    // starts a new phone and goes through the splash into the main menu
    static void toMenu() {
        startNew();
        waitFor("splash", () -> ShootGameMIDlet.gameScreen.state == 1);
        press(FIRE);
        waitFor("main menu", () -> ShootGameMIDlet.gameScreen.state == 2);
    }

    // from the main menu: Start Game, the game type, the mode, the name AB and the first army
    static void startRound(int gameType, int mode) {
        startRound(gameType, mode, 0);
    }

    static void startRound(int gameType, int mode, int army) {
        press(FIRE);
        if (gameType == RAPID_FIRE) {
            press(DOWN);
        }
        press(FIRE);
        if (mode == TOURNAMENT) {
            press(DOWN);
        }
        // FIRE takes the mode, then FIRE types A, RIGHT and FIRE type B, and the two DOWNs reach
        // the army row.
        press(FIRE, FIRE, RIGHT, FIRE, DOWN, DOWN);
        for (int i = 0; i < army; i++) {
            press(RIGHT);
        }
        // DOWN then FIRE is OK.
        press(DOWN, FIRE);
        waitFor("the round", () -> ShootGameMIDlet.state == 2 && (boolean) field(canvas(), "aiming"));
    }

    static ShootGameCanvas canvas() {
        return ShootGameMIDlet.gameCanvas;
    }

    // Rapid Fire: raises the sight to the targets' height, fires when the next target's centre
    // is under it and gives that target's score
    static int fireHit() {
        display().keyPressed(UP);
        waitFor("the sight raised", () -> (int) field(canvas(), "cursorY") <= -18);
        display().keyReleased(UP);
        waitFor("a target under the sight", () -> !(boolean) field(canvas(), "triggerLocked")
                && Math.abs(targetX() + 7 - 120 - (int) field(canvas(), "cursorX")) <= 7);
        // The index is read before FIRE so the score is the one of the target shot at.
        int target = (int) field(canvas(), "targetIndex");
        press(FIRE);
        return Integer.parseInt(((String[]) field(canvas(), "rapidScores"))[target]);
    }

    // Rapid Fire: lowers the sight below the targets' centres and fires as soon as it is over the next one
    static int fireMiss() {
        display().keyPressed(DOWN);
        waitFor("the sight lowered", () -> (int) field(canvas(), "cursorY") >= 30);
        // Waiting for the lock and then its end fires just as the sight comes onto a target, and
        // DOWN stays held until after the shot.
        waitFor("the sight between targets", () -> (boolean) field(canvas(), "triggerLocked"));
        waitFor("the sight over a target", () -> !(boolean) field(canvas(), "triggerLocked"));
        int target = (int) field(canvas(), "targetIndex");
        press(FIRE);
        display().keyReleased(DOWN);
        return Integer.parseInt(((String[]) field(canvas(), "rapidScores"))[target]);
    }

    static int targetX() {
        // Targets stand 150 pixels apart, the first at -30, and scrollX moves them.
        return -30 - (int) field(canvas(), "targetIndex") * 150 + (int) field(canvas(), "scrollX");
    }

    // waits for the end of the round and gives the last target's index
    static int waitForScorecard() {
        int last = 0;
        while (ShootGameMIDlet.state != 1) {
            // The largest index seen while the round runs is the last target.
            last = Math.max(last, (int) field(canvas(), "targetIndex"));
            frames(1);
        }
        waitFor("the scorecard", () -> ShootGameMIDlet.gameScreen.state == 14 && !ShootGameMIDlet.gameScreen.startingGame);
        // One more frame lets the scorecard be painted.
        frames(1);
        return last;
    }

    static DisplayAccess display() {
        return MIDletBridge.getMIDletAccess().getDisplayAccess();
    }

    static void frames(int count) {
        for (int i = 0; i < count; i++) {
            display().repaint();
            betweenPaints(() -> { });
        }
    }

    // runs on the emulator's event thread, after the paints asked for so far
    static void betweenPaints(Runnable action) {
        CountDownLatch done = new CountDownLatch(1);
        // callSerially runs after the repaints asked for before it, so returning means those
        // frames are painted.
        display().getDisplay().callSerially(() -> {
            action.run();
            done.countDown();
        });
        try {
            // A 10-second limit turns a stopped event thread into a failure instead of a hang.
            if (!done.await(10, TimeUnit.SECONDS)) {
                throw new AssertionError("the game stopped painting");
            }
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }

    static void press(int key) {
        display().keyPressed(key);
        display().keyReleased(key);
        // Two frames let the game act on the key before the next one comes.
        frames(2);
    }

    static void press(int... keys) {
        for (int i = 0; i < keys.length; i++) {
            press(keys[i]);
        }
    }

    // holds a key down for some frames
    static void hold(int key, int count) {
        display().keyPressed(key);
        frames(count);
        display().keyReleased(key);
        frames(1);
    }

    interface Check {
        boolean done();
    }

    static void waitFor(String what, Check check) {
        for (int i = 0; i < 5000; i++) {
            if (check.done()) {
                return;
            }
            frames(1);
        }
        throw new AssertionError("never reached: " + what);
    }

    // waits, without painting, until the emulator has left the game; an Exit stops its event thread
    static boolean ended(ShootGameMIDlet game) throws InterruptedException {
        // This waits up to 100 × 50 ms, 5 seconds.
        for (int i = 0; i < 100 && MIDletBridge.getCurrentMIDlet() == game; i++) {
            Thread.sleep(50);
        }
        return MIDletBridge.getCurrentMIDlet() != game;
    }

    // how many pixels in a rectangle of the screen are brighter than the game's grey bars
    static int lit(int x, int y, int width, int height) {
        int[] pixels = new int[width * height];
        // The read runs on the event thread, so the image is not caught mid-paint.
        betweenPaints(() -> ((J2SEDeviceDisplay) DeviceFactory.getDevice().getDeviceDisplay()).getDisplayImage()
                .getRGB(pixels, 0, width, x, y, width, height));
        int count = 0;
        for (int i = 0; i < pixels.length; i++) {
            if ((pixels[i] >> 16 & 0xFF) > 0x90 || (pixels[i] >> 8 & 0xFF) > 0x90 || (pixels[i] & 0xFF) > 0x90) {
                count++;
            }
        }
        return count;
    }

    // reads a private field of the game's code
    static Object field(Object owner, String name) {
        try {
            // getDeclaredField finds only fields declared by the owner's own class.
            Field field = owner.getClass().getDeclaredField(name);
            field.setAccessible(true);
            return field.get(owner);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    private static void delete(File file) {
        File[] children = file.listFiles();
        // listFiles gives null for a plain or missing file, which ends the recursion.
        for (int i = 0; children != null && i < children.length; i++) {
            delete(children[i]);
        }
        file.delete();
    }
}
