import static org.junit.Assert.fail;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Starts the game once per test JVM in MicroEmulator's headless host, presses keys through the
 * host and waits for what the game shows.
 */
public class Host {
    static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, SOFT1 = -6, SOFT2 = -7;
    static WFightN60 game;

    static WFightN60 start() {
        if (game == null) {
            Headless.main(new String[] {"--usesystemclassloader", "--rms", "memory", "WFightN60"});
            game = (WFightN60) MIDletBridge.getCurrentMIDlet();
        }
        return game;
    }

    /** Starts the game and waits for the main menu, skipping the logo with a key. */
    static WFightN60 startAtMainMenu() {
        start();
        await(WFightN60.SplashCanvas.class);
        press(FIRE);
        await(WFightN60.MenuCanvas.class);
        return game;
    }

    static Displayable current() {
        return Display.getDisplay(game).getCurrent();
    }

    static void press(int... keys) {
        for (int key : keys) {
            MIDletBridge.getMIDletAccess(game).getDisplayAccess().keyPressed(key);
            MIDletBridge.getMIDletAccess(game).getDisplayAccess().keyReleased(key);
            pause(50);
        }
    }

    static <T> T await(Class<T> type) {
        await(() -> type.isInstance(current()), "screen " + type.getName());
        return type.cast(current());
    }

    interface Condition {
        boolean holds();
    }

    static void await(Condition condition, String what) {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.holds()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for " + what + ", showing " + current());
            }
            pause(20);
        }
    }

    /** Reads a private field of the game's own classes, for state that no screen shows. */
    static Object get(Object owner, String name) {
        try {
            java.lang.reflect.Field field = owner.getClass().getDeclaredField(name);
            field.setAccessible(true);
            return field.get(owner);
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
    }

    static void set(Object owner, String name, Object value) {
        try {
            java.lang.reflect.Field field = owner.getClass().getDeclaredField(name);
            field.setAccessible(true);
            field.set(owner, value);
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
    }

    static void pause(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
    }
}
