/**
 * The fighters' numbers, indexed by fighter type 0..7.
 */
public class BattleTables {
    /**
     * Every table below holds one entry per fighter type, in this order; a new fighter needs a
     * column in each table, including every row of the two-level ones.
     */
    public static final String[] fighterNames = new String[] {
        "Brick", "Viper", "Monk", "Blaze", "Frost", "Tiger", "Raven", "Storm"
    };
    // Each fighter's voice clip, /sounds/<name>.amr.
    public static final String[] soundNames = new String[] {
        "brick", "viper", "monk", "blaze", "frost", "tiger", "raven", "storm"
    };
    // The hp of a fresh fighter.
    public static final int[] maxStamina = new int[] { 100, 100, 100, 100, 100, 100, 100, 100 };
    // Pixels per walking tick.
    public static final int[] moveSpeed = new int[] { 4, 5, 3, 6, 4, 5, 3, 6 };
    // The CPU jumps when a random int % thinkChance is 0.
    public static final int[] thinkChance = new int[] { 12, 10, 16, 8, 14, 10, 18, 9 };
    // A jump peaks at 10 x comboWindow px; the aerial spin lasts comboWindow ticks.
    public static final byte[] comboWindow = new byte[] { 5, 4, 6, 4, 5, 6, 5, 4 };
    // Height above the thrower where a projectile starts, and under which a falling one hits.
    public static final int[] reachTable = new int[] { 40, 45, 35, 50, 40, 45, 38, 42 };
    // Above 0 the projectile flies straight from this far ahead; 0 lobs it onto the opponent.
    public static final int[] projectileSpeed = new int[] { 20, 0, 25, 20, 0, 22, 0, 18 };
    /**
     * Damage of the special shot when it hits. The shot tests expect hp to drop by exactly this,
     * for example 100 - 12 = 88 for type 0.
     */
    public static final byte[] hitDamage = new byte[] { 12, 15, 10, 14, 16, 11, 15, 13 };
    // Damage of attack states 5..8, on the ground and in the air.
    public static final byte[][] groundHitDamage = new byte[][] {
        { 5, 6, 4, 7, 5, 6, 4, 6 },
        { 6, 7, 5, 8, 6, 7, 5, 7 },
        { 8, 9, 7, 10, 8, 9, 7, 9 },
        { 9, 10, 8, 11, 9, 10, 8, 10 }
    };
    /**
     * The rows follow attack states 5..8, as in groundHitDamage. Each entry is 3 above its ground
     * value, for example 5 on the ground and 8 in the air.
     */
    public static final byte[][] airHitDamage = new byte[][] {
        { 8, 9, 7, 10, 8, 9, 7, 9 },
        { 9, 10, 8, 11, 9, 10, 8, 10 },
        { 11, 12, 10, 13, 11, 12, 10, 12 },
        { 12, 13, 11, 14, 12, 13, 11, 13 }
    };
    // The CPU's pick at close range, one row drawn at random; 0 does nothing, else a Fighter state.
    public static final byte[][] randomActions = new byte[][] {
        { 5, 6, 7, 8, 5, 6, 7, 8 },
        { 6, 5, 8, 7, 6, 5, 8, 7 },
        { 0, 0, 4, 0, 4, 0, 0, 4 },
        { 7, 8, 5, 6, 8, 7, 6, 5 },
        { 4, 0, 0, 4, 0, 4, 0, 0 },
        { 3, 5, 6, 3, 7, 3, 8, 6 }
    };
}
