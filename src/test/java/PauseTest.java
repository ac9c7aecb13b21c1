/*
 * Pauses a VS CPU fight with the soft keys and uses the pause menu to continue, end the game and
 * exit. It checks that paused time is left out of the clock. It also checks that continuing after
 * a finished match leaves no FightCanvas.run loop running.
 */
import static org.junit.Assert.*;

import org.junit.Test;
import org.microemu.MIDletBridge;

public class PauseTest {
    @Test
    public void softKeyPausesAndTheMenuContinuesEndsTheGameOrExits() {
        WFightN60 game = Host.startAtMainMenu();
        FightCanvas fight = FightTest.fight(1);
        Host.press(Host.SOFT1);
        Host.awaitMenu(1);
        int seconds = fight.getSecondsElapsed();
        Host.pause(2200);
        Host.choose(1, 0);
        Host.await(() -> Host.current() == fight && !(Boolean) Host.get(fight, "gamePaused"), "the fight to resume");
        // The paused time is not counted.
        assertTrue(fight.getSecondsElapsed() < seconds + 2);

        // The other soft key pauses too, and a second press, Back, resumes the fight.
        Host.press(Host.SOFT2);
        Host.awaitMenu(1);
        Host.press(Host.SOFT2);
        Host.await(() -> Host.current() == fight, "Back to resume the fight");

        Host.endFight();
        // A pause in the wait after the match leaves one game loop, which ends at the menu.
        game.settings[2] = 0;
        FightTest.fight(1).getOpponent().takeDamage((byte) 100);
        Host.await(() -> (Boolean) Host.get(fight, "gameRunning"), "the match to end");
        Host.press(Host.SOFT1);
        Host.choose(1, 0);
        Host.awaitMenu(2);
        // The check looks through every thread's stack for FightCanvas.run.
        Host.await(() -> Thread.getAllStackTraces().values().stream().noneMatch(stack -> java.util.Arrays.stream(stack)
            .anyMatch(frame -> frame.getClassName().equals("FightCanvas") && frame.getMethodName().equals("run"))),
            "the game loop to end");

        FightTest.fight(1);
        Host.press(Host.SOFT1);
        Host.choose(1, 2);
        Host.await(() -> MIDletBridge.getCurrentMIDlet() != game, "the MIDlet to end");
    }
}
