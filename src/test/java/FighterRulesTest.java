/*
 * Tests a fighter's rules one tick at a time. A single FightCanvas built once is reused, and
 * before each test a VS CPU fight between the chosen types is started on it. Tests change
 * positions, states and fields such as elapsedSeconds directly. They then call update() a counted
 * number of times and assert on state, position and hp. The expected tick counts, such as 4 for a
 * stun or 7 for the special shot, are part of the rules being fixed.
 */
import static org.junit.Assert.*;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The fighters' rules on a fight screen that is not shown, so that its loop leaves the fighters
 * alone and each update is the test's own.
 */
public class FighterRulesTest {
    static WFightN60 game;
    static FightCanvas stage;
    Fighter player;
    Fighter opponent;

    @BeforeClass
    public static void start() {
        game = Host.startAtMainMenu();
        stage = new FightCanvas(game);
    }

    @Before
    public void fight() {
        game.setGameMode(1);
        game.settings[2] = 1;
        start(0, 1);
    }

    void start(int playerType, int opponentType) {
        stage.startFight(playerType, opponentType);
        player = stage.getPlayer();
        opponent = stage.getOpponent();
        // The fighters are reused from fight to fight; a stun left from an earlier test runs out.
        update(player, 4);
        update(opponent, 4);
    }

    /**
     * Each call is one tick of that fighter alone; the other fighter does not move.
     */
    static void update(Fighter fighter, int times) {
        for (int i = 0; i < times; i++) {
            fighter.update();
        }
    }

    @Test
    public void setStateIsRefusedWhileATimerRunsButAHitAlwaysLands() {
        player.setState(Fighter.STATE_PUNCH_1);
        update(player, 1);
        // One tick into the punch its timer is still running, so the walk is refused.
        player.setState(Fighter.STATE_WALK_RIGHT);
        assertEquals(Fighter.STATE_PUNCH_1, player.getState());
        // A hurt state is accepted even mid-punch. After 8 ticks it has run out and the fighter is
        // idle again.
        player.setState(Fighter.STATE_HURT);
        assertEquals(Fighter.STATE_HURT, player.getState());
        update(player, 8);
        assertEquals(Fighter.STATE_IDLE, player.getState());
        player.setState(Fighter.STATE_WALK_RIGHT);
        assertEquals(Fighter.STATE_WALK_RIGHT, player.getState());
    }

    @Test
    public void aJumpAllowsOneSpinThatEndsBackInTheJump() {
        player.setState(Fighter.STATE_JUMP);
        update(player, 1);
        player.setState(Fighter.STATE_WALK_LEFT);
        // Walking during a jump turns into a spin. It lasts comboWindow[0] = 5 ticks and then
        // returns to the jump.
        assertEquals(Fighter.STATE_SPIN_LEFT, player.getState());
        update(player, BattleTables.comboWindow[0]);
        assertEquals(Fighter.STATE_JUMP, player.getState());
        int x = player.getPosX();
        // A second walk in the same jump is a plain walk, not another spin.
        player.setState(Fighter.STATE_WALK_LEFT);
        assertEquals(Fighter.STATE_WALK_LEFT, player.getState());
        assertEquals(x + 8, player.getPosX());
        // The test expects 20 ticks to bring fighter 0 down from a jump that peaks at 10 x 5 = 50
        // px.
        update(player, 20);
        assertEquals(0, player.getPosY());
    }

    @Test
    public void aCloseAttackHitsAnIdleOpponentButNotABlockingOne() {
        // A gap of 20 px is within reach of a ground attack.
        opponent.setPosX(player.getPosX() + 20);
        opponent.setState(Fighter.STATE_BLOCK);
        player.setState(Fighter.STATE_KICK_2);
        update(player, 1);
        assertEquals(100, opponent.getHp());

        // The kick's timer has to run out first, or setState would refuse the punch.
        update(player, 4);
        opponent.setState(Fighter.STATE_IDLE);
        player.setState(Fighter.STATE_PUNCH_2);
        update(player, 1);
        // Rows of groundHitDamage are states 5 to 8 and columns are the attacker's type, so punch
        // 2 by type 0 costs 6 hp: 100 - 6 = 94.
        assertEquals(100 - BattleTables.groundHitDamage[1][0], opponent.getHp());
        assertEquals(Fighter.STATE_STUNNED, opponent.getState());
    }

    @Test
    public void takeDamageStunsAndAKnockOutWinsTheRoundForTheOtherSide() {
        opponent.takeDamage((byte) 30);
        assertEquals(70, opponent.getHp());
        assertEquals(30, opponent.getLastDamage());
        update(opponent, 4);
        assertEquals(Fighter.STATE_IDLE, opponent.getState());
        // 90 damage against 70 hp leaves 0, not -20.
        opponent.takeDamage((byte) 90);
        assertEquals(0, opponent.getHp());
        // Once the stun has run out, the knockout credits the player's side, index 0.
        update(opponent, 4);
        assertEquals(1, ((int[]) Host.get(stage, "roundsWon"))[0]);
        // Three rounds: one win is not the match, two are.
        assertFalse(stage.isMatchWon());
        // onRoundWon takes the fighter that lost the round, so this is the player's second win.
        stage.onRoundWon(opponent);
        assertTrue(stage.isMatchWon());
    }

    @Test
    public void survivalWinGivesAQuarterBackUpToDoubleHp() {
        game.setGameMode(3);
        player.setHp(100);
        stage.onRoundWon(opponent);
        // Each Survival win gives the player 25 hp: 100 + 25 = 125. From 190 the result would be
        // 215, which is capped at 200. A lost round leaves hp as it is.
        assertEquals(125, player.getHp());
        player.setHp(190);
        stage.onRoundWon(opponent);
        assertEquals(200, player.getHp());
        stage.onRoundWon(player);
        assertEquals(200, player.getHp());
    }

    @Test
    public void theChargedShotNeedsTwentySecondsAndAGap() {
        // At 0 elapsed seconds the 20 s charge is not full.
        assertFalse(player.trySpecialShot());
        Host.set(stage, "elapsedSeconds", 21);
        opponent.setPosX(player.getPosX() + 30);
        // 30 px is too close to fire; 100 px is far enough.
        assertFalse(player.trySpecialShot());
        opponent.setPosX(player.getPosX() + 100);
        assertTrue(player.trySpecialShot());
        assertEquals(Fighter.STATE_SPECIAL, player.getState());
        update(player, 7);
        assertEquals(Fighter.STATE_IDLE, player.getState());
        // The charge is spent by the shot, so a second try fails.
        assertFalse(player.trySpecialShot());
    }

    @Test
    public void theStraightShotAndTheLobbedShotHitTheOpponent() {
        // Type 0 has speed 20 and flies straight; type 1 has speed 0 and is lobbed. Both aim at
        // type 2 and must land within 40 ticks. They cost hitDamage 12 and 15, leaving 88 and 85
        // hp.
        for (int type = 0; type < 2; type++) {
            start(type, 2);
            assertEquals(type == 0, BattleTables.projectileSpeed[type] > 0);
            Host.set(stage, "elapsedSeconds", 21);
            assertTrue(player.trySpecialShot());
            for (int i = 0; i < 40 && opponent.getHp() == 100; i++) {
                player.update();
            }
            assertEquals(100 - BattleTables.hitDamage[type], opponent.getHp());
        }
    }
}
