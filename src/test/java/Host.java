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
    /**
     * Host key codes for the arrows, fire and soft keys. Digits, '*' and '#' are sent as their
     * characters.
     */
    static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, SOFT1 = -6, SOFT2 = -7;
    static WFightN60 game;

    static WFightN60 start() {
        // The MIDlet starts once per JVM, and every test class shares it. A test begins on
        // whatever screen the previous test left.
        if (game == null) {
            // An in-memory record store means each JVM starts with no saved settings.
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

    /** Waits for the menu screen to show the kind of menu (0 main, 1 pause, 2 game select). */
    static WFightN60.MenuCanvas awaitMenu(int kind) {
        // active is false while a chosen item is still blinking, so this waits until the menu
        // takes keys again.
        await(() -> current() instanceof WFightN60.MenuCanvas
            && ((Byte) get(current(), "menuKind")) == kind
            && (Boolean) get(current(), "active"), "menu kind " + kind);
        return (WFightN60.MenuCanvas) current();
    }

    /** Moves the cursor of the menu of that kind down to the item and selects it. */
    static void choose(int kind, int item) {
        awaitMenu(kind);
        // Down wraps past the last item, so any item is reached. The item must exist in that menu,
        // or this loop never ends.
        while ((Integer) get(current(), "selectedItem") != item) {
            press(DOWN);
        }
        press(FIRE);
    }

    /** From the main menu, opens the game-mode menu and picks the mode. */
    static void chooseMode(int mode) {
        await(() -> current() instanceof WFightN60.MenuCanvas && (Boolean) get(current(), "active"), "a menu");
        // From the pause or game select menu, this goes straight to the mode list.
        if ((Byte) get(current(), "menuKind") == 0) {
            choose(0, WFightN60.menuStart);
        }
        choose(2, mode);
    }

    /** Waits for the fight to show and its opening banner to end. */
    static FightCanvas awaitFight() {
        FightCanvas fight = await(FightCanvas.class);
        // The opening banner runs while countdownTimer is above 0.
        await(() -> (Integer) get(fight, "countdownTimer") == 0 && !(Boolean) get(fight, "gamePaused"),
            "the round to start");
        return fight;
    }

    static Displayable current() {
        return Display.getDisplay(game).getCurrent();
    }

    static void press(int... keys) {
        for (int key : keys) {
            key(key, true);
            key(key, false);
        }
        // Key events are queued; a call queued after them runs once they are handled.
        java.util.concurrent.CountDownLatch handled = new java.util.concurrent.CountDownLatch(1);
        Display.getDisplay(game).callSerially(handled::countDown);
        await(() -> handled.getCount() == 0, "the keys to be handled");
    }

    /** Presses or releases a key, as holding it down in the host does. */
    static void key(int key, boolean down) {
        if (down) {
            MIDletBridge.getMIDletAccess(game).getDisplayAccess().keyPressed(key);
        } else {
            MIDletBridge.getMIDletAccess(game).getDisplayAccess().keyReleased(key);
        }
    }

    /** Leaves a fight through the pause menu's End Game. */
    static void endFight() {
        press(SOFT1);
        // Pause menu item 1 is End Game, which leads to the game select menu.
        choose(1, 1);
        awaitMenu(2);
    }

    static <T> T await(Class<T> type) {
        await(() -> type.isInstance(current()), "screen " + type.getName());
        return type.cast(current());
    }

    interface Condition {
        boolean holds();
    }

    static void await(Condition condition, String what) {
        // Each wait gets 15 s. The failure message names the screen being shown.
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
            // getDeclaredField looks only at the object's own class, so the field must be declared
            // there and not in a superclass.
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
