/*
 * Runs Help Mode, item 4 of the mode menu, with fighter 0 and the media-API key layout. The test
 * checks that a move whose stage has not been reached does nothing. For each stage it presses that
 * stage's keys and waits for trainingHintIndex to move on.
 */
import static org.junit.Assert.*;

import org.junit.Test;

public class HelpModeTest {
    @Test
    public void eachHintStageUnlocksItsMovesAndMovesOnOnceTheyAreTried() {
        WFightN60 game = Host.startAtMainMenu();
        Host.chooseMode(4);
        FightCanvas fight = Host.await(FightCanvas.class);
        Host.await(() -> fight.getPlayer() != null && fight.getFrameCount() > 0, "the training to run");
        assertEquals(0, fight.getPlayer().getType());
        assertEquals(1, game.getMediaAvailable());
        // Stage 0 asks to walk both ways; the jump is still locked.
        Host.press('0');
        Host.pause(100);
        assertNotEquals(Fighter.STATE_JUMP, fight.getPlayer().getState());
        // One row per stage, in the order of Dialogue.lines[1]. Stage 0 needs both walking
        // directions.
        int[][] stageKeys = {{Host.LEFT, Host.RIGHT}, {'0'}, {'5'}, {'9', '2'}, {'7', '4'}, {'#'}};
        for (int stage = 0; stage < stageKeys.length; stage++) {
            assertEquals(stage, Host.get(fight, "trainingHintIndex"));
            Host.press(stageKeys[stage]);
            int next = stage + 1;
            Host.await(() -> (Integer) Host.get(fight, "trainingHintIndex") == next, "hint stage " + next);
        }
        // Six move stages plus the closing hint.
        assertEquals(7, Dialogue.lines[1].length);
        Host.endFight();
    }
}
