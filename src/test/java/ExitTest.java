/*
 * Checks that Up then Fire on the main menu ends the game, so that the host stops reporting it as
 * current MIDlet.
 */
import static org.junit.Assert.*;

import org.junit.Test;
import org.microemu.MIDletBridge;

public class ExitTest {
    @Test
    public void exitEndsTheMidlet() {
        WFightN60 game = Host.startAtMainMenu();
        Host.press(Host.UP, Host.FIRE);
        Host.await(() -> MIDletBridge.getCurrentMIDlet() != game, "the MIDlet to end");
    }
}
