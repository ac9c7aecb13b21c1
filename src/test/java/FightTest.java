/*
 * Plays whole fights through the headless host, all on one game started once for the class. Each
 * test opens a mode through the menus, confirms fighters 0 and 1 with two Fire presses and waits
 * until the round has started. It then checks movement, hits, knockouts, round counting, the
 * clock, Training and sound. Settings are written straight into game.settings and are not
 * restored, so a value set in one test stays in force for the tests run after it.
 */
import static org.junit.Assert.*;

import com.nokia.mid.sound.Sound;

import org.junit.BeforeClass;
import org.junit.Test;

public class FightTest {
    static WFightN60 game;

    @BeforeClass
    public static void start() {
        game = Host.startAtMainMenu();
    }

    /** Starts a fight of fighter 0 against fighter 1 in the mode. */
    static FightCanvas fight(int mode) {
        // chooseMode works both from the main menu and from the mode menu that endFight leaves on
        // screen, so tests can run in any order.
        Host.chooseMode(mode);
        Host.await(SelectionCanvas.class);
        // The first Fire takes slot 0 for the player. The cursor then moves past the taken slot,
        // so the second Fire takes slot 1 for the opponent.
        Host.press(Host.FIRE, Host.FIRE);
        return Host.awaitFight();
    }

    @Test
    public void vsCpuFightMovesHitsKnocksOutAndEndsAfterTheRoundsSetting() {
        // Index 2 of settings is the rounds choice, which cycles through 0, 1 and 2. PauseTest
        // uses 0 to get a single round.
        game.settings[2] = 1;
        FightCanvas fight = fight(1);
        Fighter player = fight.getPlayer();
        Fighter opponent = fight.getOpponent();
        assertEquals("Round 1", Host.get(fight, "roundCallText"));

        int x = player.getPosX();
        Host.key(Host.RIGHT, true);
        Host.await(() -> player.getPosX() > x, "the player to walk right");
        Host.key(Host.RIGHT, false);
        // Releasing the key must end the walk; the fighter does not keep walking on its own.
        Host.await(() -> player.getState() == Fighter.STATE_IDLE, "the walk to stop on release");

        Host.await(() -> opponent.getPosX() < 50, "the CPU to approach");
        // The punch key is pressed again on every poll, since the CPU may be out of reach or
        // blocking at first. '9' is a punch in the media-API layout that the host has.
        Host.await(() -> {
            Host.press('9');
            return opponent.getHp() < 100;
        }, "a punch to land");
        Host.await(() -> fight.getSecondsElapsed() >= 1, "the clock to run");

        // Three rounds: the first knockout starts round 2, the second wins the match.
        opponent.takeDamage((byte) opponent.getHp());
        Host.await(() -> "Round 2".equals(Host.get(fight, "roundCallText")), "round 2");
        assertEquals(1, ((int[]) Host.get(fight, "roundsWon"))[0]);
        assertFalse(fight.isMatchWon());
        Host.awaitFight();
        // The same Fighter object carries into round 2, so its hp must be back to a full 100.
        assertEquals(100, opponent.getHp());
        opponent.takeDamage((byte) 100);
        Host.awaitMenu(2);
        assertTrue(fight.isMatchWon());
    }

    @Test
    public void clockEndsTheRoundWithoutAWinnerOnlyUnderATimeLimit() {
        // Index 3 is the time limit, and 0 is 50 s. Moving roundStartTime back 50,000 ms makes the
        // clock read 50 s straight away, so the test does not have to wait.
        game.settings[3] = 0;
        FightCanvas fight = fight(1);
        Host.set(fight, "roundStartTime", System.currentTimeMillis() - 50000);
        Host.await(() -> "TIME!".equals(Host.get(fight, "roundCallText")), "time up after 50 s");
        Host.await(() -> ((String) Host.get(fight, "roundCallText")).startsWith("Round "), "the next round");
        // A round lost to time is fought again with no winner, so neither side's count rises.
        assertArrayEquals(new int[] {0, 0}, (int[]) Host.get(fight, "roundsWon"));

        Host.awaitFight();
        // Time setting 2 is no limit: the clock may pass 200 s and timeOut must stay false. The
        // 200 ms pause gives the loop time to react if it did not.
        game.settings[3] = 2;
        Host.set(fight, "roundStartTime", System.currentTimeMillis() - 200000);
        Host.await(() -> fight.getSecondsElapsed() >= 200, "the clock to pass 200 s");
        Host.pause(200);
        assertFalse((Boolean) Host.get(fight, "timeOut"));
        Host.endFight();
    }

    @Test
    public void trainingHasNoKnockOutAndKeepsTheDamageShown() {
        FightCanvas fight = fight(0);
        // Training opens with this banner in place of a round number.
        assertEquals("GO!!!", Host.get(fight, "roundCallText"));
        Fighter opponent = fight.getOpponent();
        opponent.takeDamage((byte) 100);
        Host.await(() -> opponent.getState() != Fighter.STATE_STUNNED, "the stun to end");
        // The stun has already ended; the extra wait gives the loop time to start a knockout if
        // one were going to happen. Instead, hp 0 and the last hit of 100 must stay visible.
        Host.pause(300);
        assertSame(fight, Host.current());
        assertArrayEquals(new int[] {0, 0}, (int[]) Host.get(fight, "roundsWon"));
        assertEquals(0, opponent.getHp());
        assertEquals(100, opponent.getLastDamage());
        Host.endFight();
    }

    @Test
    public void starTogglesSoundAndEffectsAndVoicesPlayThroughTheSoundPlayer() {
        // In the Nokia Sound API, state 0 is SOUND_PLAYING and 1 is SOUND_STOPPED. The game's
        // sound player is playing on the main menu.
        assertEquals(0, ((Sound) Host.get(game, "soundPlayer")).getState());
        FightCanvas fight = fight(1);
        Sound[] effects = (Sound[]) Host.get(fight, "soundEffects");
        Host.press('*');
        assertFalse(game.isSoundOn());
        // With sound off, playSound leaves effect 7 stopped (state 1). After '*' turns sound back
        // on, the same call starts it (state 0).
        fight.playSound(7);
        assertEquals(1, effects[7].getState());
        Host.press('*');
        assertTrue(game.isSoundOn());
        fight.playSound(7);
        assertEquals(0, effects[7].getState());
        // The voice slots hold the two fighters' clips; playing one stops the effect.
        assertSame(((Sound[]) Host.get(fight, "fighterVoiceSounds"))[1], effects[10]);
        fight.playSound(10);
        assertEquals(0, effects[10].getState());
        assertEquals(1, effects[7].getState());
        Host.endFight();
    }
}
