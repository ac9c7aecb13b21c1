/*
 * Drives the main menu, Help and About through key presses on one shared game. Each test starts on
 * the main menu and backs out to it, so the next test can start from there.
 */
import static org.junit.Assert.*;

import org.junit.BeforeClass;
import org.junit.Test;

public class MenuTest {
    static WFightN60 game;

    @BeforeClass
    public static void start() {
        game = Host.startAtMainMenu();
    }

    @Test
    public void mainMenuWrapsAndSelectBlinksThenOpensTheModeMenuWhoseBackReturns() {
        Host.awaitMenu(0);
        WFightN60.MenuCanvas menu = (WFightN60.MenuCanvas) Host.current();
        int first = (Integer) Host.get(menu, "selectedItem");
        // Five Up presses bring the cursor back to where it started, because Up wraps around the
        // menu.
        for (int i = 0; i < 5; i++) {
            Host.press(Host.UP);
        }
        assertEquals(first, Host.get(menu, "selectedItem"));
        Host.choose(0, WFightN60.menuStart);
        // Just after Select the menu is inactive while the choice blinks; only then does the mode
        // menu appear.
        assertFalse((Boolean) Host.get(menu, "active"));
        Host.awaitMenu(2);
        // The mode menu lists five modes; FightTest and HelpModeTest choose them by index 0 to 4.
        assertEquals(5, ((String[][]) Host.get(menu, "menuItems"))[2].length);
        Host.press(Host.SOFT2);
        Host.awaitMenu(0);
    }

    @Test
    public void helpShowsATopicPageAndBacksOutToTheListThenTheMainMenu() {
        Host.choose(0, WFightN60.menuHelp);
        WFightN60.HelpCanvas help = Host.await(WFightN60.HelpCanvas.class);
        assertEquals(0, Host.get(help, "pageState"));
        // From the first topic, Up wraps to the last one.
        Host.press(Host.UP);
        assertEquals(Dialogue.helpTopics.length - 1, Host.get(help, "selectedRow"));
        Host.press(Host.FIRE);
        assertEquals(1, Host.get(help, "pageState"));
        // The last topic has its page for the media API's key layout, which the host has.
        assertEquals(1, game.getMediaAvailable());
        Host.press(Host.SOFT2);
        assertEquals(0, Host.get(help, "pageState"));
        // One Back only returns from a page to the topic list. The wait shows that the screen
        // stays on Help rather than going on to the menu.
        Host.pause(300);
        assertSame(help, Host.current());
        Host.press(Host.SOFT2);
        Host.awaitMenu(0);
    }

    @Test
    public void aboutShowsItsLinesAndBackReturnsToTheMainMenu() {
        Host.choose(0, WFightN60.menuAbout);
        WFightN60.HelpCanvas about = Host.await(WFightN60.HelpCanvas.class);
        assertEquals(WFightN60.HelpCanvas.modeAbout, Host.get(about, "mode"));
        // Fire does nothing on About; only Back leaves it.
        Host.press(Host.FIRE);
        Host.pause(300);
        assertSame(about, Host.current());
        Host.press(Host.SOFT2);
        Host.awaitMenu(0);
    }
}
