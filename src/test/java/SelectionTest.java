import static org.junit.Assert.*;

import org.junit.BeforeClass;
import org.junit.Test;

public class SelectionTest {
    @BeforeClass
    public static void start() {
        Host.startAtMainMenu();
    }

    @Test
    public void vsCpuPicksThePlayerThenTheOpponentPastTheTakenSlot() {
        Host.chooseMode(1);
        SelectionCanvas select = Host.await(SelectionCanvas.class);
        // The player takes slot 2 and the cursor moves over to slot 3.
        Host.press(Host.DOWN, Host.FIRE);
        // Slot 2 is closed now: left stays on slot 3.
        Host.press(Host.LEFT);
        // Slots run two per row, slot = 2 * row + col, and the slot is the fighter type.
        assertEquals(1, Host.get(select, "cursorCol"));
        // From slot 0, down skips the closed slot 2 and lands on slot 4.
        Host.press(Host.UP, Host.LEFT, Host.DOWN);
        // Row 2, col 0 is slot 4, which becomes the opponent's type.
        assertEquals(2, Host.get(select, "cursorRow"));
        assertEquals(0, Host.get(select, "cursorCol"));
        Host.press(Host.FIRE);
        FightCanvas fight = Host.await(FightCanvas.class);
        assertEquals(2, fight.getPlayer().getType());
        assertEquals(4, fight.getOpponent().getType());
        Host.press(Host.SOFT1);
        Host.choose(1, 1);
        Host.awaitMenu(2);
        // Game select item 1 is VS CPU again, to check that Back on selection returns to the mode
        // menu.
        Host.choose(2, 1);
        Host.await(SelectionCanvas.class);
        Host.press(Host.SOFT2);
        Host.awaitMenu(2);
    }
}
