/*
 * Launches the game, dismisses the splash canvas with fire and, once the main menu shows, expects
 * the assets loaded with progress at 40 and only the first image of card row 7.
 */
import static org.junit.Assert.*;

import org.junit.Test;

public class StartTest {
    @Test
    public void logoThenSplashLoadsAssetsThenMainMenu() {
        WFightN60 game = Host.start();
        Host.await(WFightN60.SplashCanvas.class);
        Host.press(Host.FIRE);
        Host.await(WFightN60.MenuCanvas.class);
        assertTrue(game.getAssets().loaded);
        assertEquals(40, game.getAssets().progress);
        assertNotNull(game.getAssets().cardImageTable[7][0]);
        assertNull(game.getAssets().cardImageTable[7][1]);
    }
}
