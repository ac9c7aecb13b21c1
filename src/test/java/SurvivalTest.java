/*
 * Plays mode 3 with settings[2] cleared and the first fighter chosen, checking the player's hp
 * across matches and that an unanswered continue prompt ends the run at main menu 0.
 */
import static org.junit.Assert.*;

import org.junit.Test;

public class SurvivalTest {
    @Test
    public void hpStartsDoubledGainsAQuarterPerRoundAndCarriesIntoTheNextMatch() {
        WFightN60 game = Host.startAtMainMenu();
        game.settings[2] = 0;
        Host.chooseMode(3);
        Host.await(SelectionCanvas.class);
        Host.press(Host.FIRE);
        FightCanvas fight = Host.awaitFight();
        assertEquals(200, fight.getPlayer().getHp());
        fight.getPlayer().setHp(150);
        fight.getOpponent().takeDamage((byte) 100);
        Host.await(() -> fight.getOpponent().getType() == 2, "the next opponent");
        Host.awaitFight();
        // 175 is the 150 set before the knockout plus 25, so the gain is added to the hp the
        // player ended the match with.
        assertEquals(175, fight.getPlayer().getHp());

        // A loss offers a continue for 10 seconds; left alone, the run ends.
        fight.getPlayer().takeDamage((byte) 100);
        // Together the two hits remove the whole 175 hp carried into this match.
        fight.getPlayer().takeDamage((byte) 75);
        Host.await(() -> (Boolean) Host.get(fight, "continuePromptVisible"), "the continue prompt");
        long shown = System.currentTimeMillis();
        Host.awaitMenu(0);
        // Only the lower bound is checked, and it is 9000 ms rather than the full 10 seconds.
        assertTrue(System.currentTimeMillis() - shown >= 9000);
    }
}
