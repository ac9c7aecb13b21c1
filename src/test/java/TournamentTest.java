/*
 * Drives tournament mode 2 on one game instance that is started once at the main menu with
 * settings[2] cleared and then shared by both tests. Each test enters the mode from the menu and
 * ends back at main menu 0, which lets the other test start there. The first test checks the
 * opponent order and the victory banner. The second spends every continue and then expects the run
 * to end.
 */
import static org.junit.Assert.*;

import org.junit.BeforeClass;
import org.junit.Test;

public class TournamentTest {
    static WFightN60 game;

    @BeforeClass
    public static void start() {
        game = Host.startAtMainMenu();
        game.settings[2] = 0;
    }

    @Test
    public void aWinBringsTheNextOpponentSkippingTheOwnTypeAndBeatingAllShowsTheVictory() {
        Host.chooseMode(2);
        Host.await(SelectionCanvas.class);
        // Fighter 1 picks alone and meets fighter 0 first.
        Host.press(Host.RIGHT, Host.FIRE);
        FightCanvas fight = Host.awaitFight();
        assertEquals(1, fight.getPlayer().getType());
        assertEquals(0, fight.getOpponent().getType());
        fight.getOpponent().takeDamage((byte) 100);
        // Opponent 2 comes after opponent 0 because type 1 is the player's own and is passed over.
        Host.await(() -> fight.getOpponent().getType() == 2, "the next opponent past the player's own type");
        Host.awaitFight();
        Host.endFight();

        // The last opponent before the player's own type 7: beating it ends the tournament.
        game.setGameMode(2);
        game.startFight(7, 6);
        Host.awaitFight();
        fight.getOpponent().takeDamage((byte) 100);
        Host.await(() -> (Boolean) Host.get(fight, "tournamentVictory"), "the victory banner");
        Host.awaitMenu(0);
    }

    @Test
    public void aLossOffersThreeContinuesThenEndsAtTheMainMenu() {
        Host.chooseMode(2);
        Host.await(SelectionCanvas.class);
        Host.press(Host.FIRE);
        FightCanvas fight = Host.awaitFight();
        // The counter gives 2, 1 and 0 continues left. Each loss must show the prompt with that
        // count. After '5' is pressed, the rematch is against opponent 1 again with the player
        // back at 100 hp.
        for (int continues = 2; continues >= 0; continues--) {
            fight.getPlayer().takeDamage((byte) 100);
            // The loop counter changes, so it is copied into a final local that the lambda can
            // capture.
            final int left = continues;
            // The prompt shows before its continue is spent.
            Host.await(() -> (Boolean) Host.get(fight, "continuePromptVisible") && game.getContinuesLeft() == left,
                "Press Any Key To Continue with " + left + " continues left");
            Host.press('5');
            Host.awaitFight();
            assertEquals(1, fight.getOpponent().getType());
            assertEquals(100, fight.getPlayer().getHp());
        }
        // This loss comes with no continues left, so it must lead straight back to the menu with
        // no prompt.
        fight.getPlayer().takeDamage((byte) 100);
        Host.awaitMenu(0);
        assertFalse((Boolean) Host.get(fight, "continuePromptVisible"));
    }
}
