/*
 * Models one combatant: position, height, hit points, a timer-gated state machine and a single
 * thrown projectile, with sprites taken from the game's asset tables by fighter type. loadType()
 * must run before update() or paint(), since both read the frames it fills and it refills hp from
 * the type's table. Each update() counts timers down, moves the fighter, runs think() for the
 * second fighter and resolves hits, which reach the other fighter through takeDamage(). Requests
 * to change state go through setState(), which drops them while any action timer is running. The
 * isPlayerTwo flag decides which canvas accessor yields the opponent.
 */
import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.DirectUtils;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class Fighter
{
    /**
     * Owning canvas; supplies the clock, frame counter, random source, sounds, camera offset and
     * both fighters.
     */
    private FightCanvas stage;
    /**
     * Index into the per-type rows of BattleTables and of the asset image tables.
     */
    private byte type;
    public static final byte STATE_STUNNED = 11;
    public static final byte STATE_IDLE = 0;
    public static final byte STATE_WALK_LEFT = 1;
    public static final byte STATE_WALK_RIGHT = 2;
    public static final byte STATE_JUMP = 3;
    public static final byte STATE_BLOCK = 4;
    public static final byte STATE_PUNCH_1 = 5;
    public static final byte STATE_PUNCH_2 = 6;
    public static final byte STATE_KICK_1 = 7;
    public static final byte STATE_KICK_2 = 8;
    public static final byte STATE_SPIN_LEFT = 9;
    public static final byte STATE_SPIN_RIGHT = 10;
    public static final byte STATE_HURT = 11;
    public static final byte STATE_SPECIAL = 12;
    private static final byte MAX_STAMINA = 10;
    /**
     * Update steps left in a block; while nonzero, setState drops every request except hurt and
     * update returns before the state switch.
     */
    private byte blockTimer;
    private static final byte GUARD_FRAMES = 4;
    /**
     * Recovery after an attack; it counts 3, 2, 1, 0 over the next updates, then the fighter goes
     * to idle or keeps falling.
     */
    private byte recoverTimer;
    /**
     * Spin length in updates, loaded from comboWindow; its values 3, 2 and 1 choose the spin's
     * rotation, and reaching 0 drops the fighter back into a falling jump.
     */
    private byte comboTimer;
    /**
     * Spins started during the current jump; a new spin is allowed only while this is 0.
     */
    private int comboCount;
    private static final byte HIT_FRAMES = 4;
    /**
     * Hurt length; set to 4 on entering the hurt state and counted down only when the block,
     * recovery and spin timers are all zero.
     */
    private byte stunTimer;
    private static final byte KNOCKBACK_FRAMES = 6;
    /**
     * Special-move countdown from 6; the throw launches when it reaches 3 and the fighter returns
     * to idle at 0.
     */
    private byte attackTimer;
    /**
     * Sprites by frameIndex: 0 and 1 idle and walk, 2 jump, 3 to 6 the four attacks, 7 block, 8
     * spin, 9 hurt, 10 special.
     */
    private Image frames[] = new Image[11];
    private int frameIndex;
    /**
     * Transform for DirectGraphics.drawImage: 0, 90, 180 or 270 during spins, with FLIP_HORIZONTAL
     * added when not facingLeft; 0 selects the plain Graphics draw.
     */
    private int rotation;
    /**
     * World x; the fighters start at -50 and 50, and toScreenX maps it through the camera.
     */
    private int posX;
    /**
     * Height above ground; 0 means standing, and toScreenY turns it into a screen row.
     */
    private int posY;
    /**
     * Vertical step per update while airborne, positive while rising.
     */
    private int velocityY;
    private int state;
    private boolean facingLeft;
    private boolean isPlayerTwo;
    /**
     * Hit points, filled from maxStamina on reset and clamped at 0 by takeDamage.
     */
    private int hp;
    /**
     * Last damage received, drawn over the sprite until damageShowTimer runs out.
     */
    private int lastDamage;
    private static final int TIMEOUT_TICKS = 20;
    private int damageShowTimer;
    private Image hitEffect;
    private static final int FRAME_PARTS = 2;
    /**
     * Alternates 0 and 1 each update to pick one half of the two-frame hitEffect strip.
     */
    private int animTick;
    /**
     * Projectile position and per-update velocity in world units; after startThrow exactly one of
     * the two velocities is nonzero.
     */
    private int projX;
    private int projY;
    private int projVx;
    private int projVy;
    private boolean projectileActive;
    /**
     * Base number of updates between think() calls for the second fighter: index 0 in easy mode, 1
     * otherwise.
     */
    private static final byte SPEED_TABLE[] = {
        4, 2
    };
    /**
     * Canvas seconds at the last stampTime(); isSpecialReady measures from here.
     */
    private int startTick;
    /**
     * When true, takeDamage leaves hp unchanged and paint skips the ground shadow; flipped by
     * toggleGuard.
     */
    private boolean guardOff;

    /**
     * isPlayerTwo makes getPlayer() rather than getOpponent() the target and enables think()
     * inside update().
     */
    public Fighter(FightCanvas stage, boolean playerTwo)
    {
        this.stage = stage;
        isPlayerTwo = playerTwo;
    }

    /**
     * Copies the type's eleven frames and hit effect from the assets; a failed lookup is only
     * printed, and reset() still runs so hp follows the new type.
     */
    public void loadType(byte fighterType)
    {
        type = fighterType;
        try
        {
            for (int i = 0; i < frames.length; i++)
            {
                frames[i] = stage.getGame().getAssets().cardImageTable[fighterType][i];
            }

            hitEffect = stage.getGame().getAssets().hitEffectImages[fighterType];
        }
        catch (Exception e)
        {
            System.out.println("image error");
        }
        reset();
    }

    /**
     * Returns the fighter to a standing start: all timers cleared, hp refilled from the type's
     * table, the special clock restarted and the start side chosen by isPlayerTwo.
     */
    public void reset()
    {
        frameIndex = 0;
        posY = 0;
        velocityY = 10;
        state = STATE_IDLE;
        blockTimer = 0;
        recoverTimer = 0;
        comboTimer = 0;
        rotation = 0;
        damageShowTimer = 0;
        hp = BattleTables.maxStamina[getType()];
        lastDamage = 0;
        attackTimer = 0;
        projectileActive = false;
        guardOff = false;
        stampTime();
        if (isPlayerTwo)
        {
            faceRight();
        } else
        {
            faceLeft();
        }
    }

    /**
     * Places the fighter on the left start mark with the flag that update() sets while the
     * opponent is at or to the right, so it is drawn unflipped.
     */
    public void faceLeft()
    {
        posX = -50;
        facingLeft = true;
        rotation = 0;
    }

    public void faceRight()
    {
        posX = 50;
        facingLeft = false;
        // The same flag that update() adds when the fighter is not facing left.
        rotation = DirectGraphics.FLIP_HORIZONTAL;
    }

    /**
     * Restarts the 20-second wait for the special move.
     */
    public void stampTime()
    {
        startTick = stage.getSecondsElapsed();
    }

    public int getStartTick()
    {
        return startTick;
    }

    /**
     * Ready only once more than 20 whole seconds have passed; stamped at 5, it becomes ready at
     * 26.
     */
    public boolean isSpecialReady()
    {
        return stage.getSecondsElapsed() - startTick > 20;
    }

    public int getType()
    {
        return type;
    }

    public void setHp(int i)
    {
        hp = i;
    }

    public int getHp()
    {
        return hp;
    }

    public int getLastDamage()
    {
        return lastDamage;
    }

    public int getState()
    {
        return state;
    }

    /**
     * Hurt is always accepted and starts a 4-update stun; any other request is dropped while a
     * block, recovery, spin, stun or special timer runs, and in the air it may become a spin or a
     * nudge. The four attacks each play their own sound, and a jump resets the climb speed and the
     * per-jump spin count.
     */
    public void setState(int i)
    {
        if (i == STATE_HURT)
        {
            state = i;
            stunTimer = 4;
            return;
        }
        if (blockTimer > 0)
        {
            return;
        }
        if (recoverTimer > 0)
        {
            return;
        }
        if (comboTimer > 0)
        {
            return;
        }
        if (stunTimer > 0)
        {
            return;
        }
        if (attackTimer > 0)
        {
            return;
        }
        // While airborne in state 3, a walk-left request becomes the spin in state 9 and a
        // walk-right request becomes state 10. This can happen once per jump, since comboCount is
        // reset only on entering state 3. Other non-idle requests nudge the fighter 8 px.
        if (state == STATE_JUMP)
        {
            // A jump cannot be restarted or turned into a block in mid-air.
            if (i == STATE_JUMP || i == STATE_BLOCK)
            {
                return;
            }
            if (i == STATE_WALK_LEFT && comboCount == 0)
            {
                i = STATE_SPIN_LEFT;
                comboTimer = BattleTables.comboWindow[getType()];
                comboCount++;
            } else
            if (i == STATE_WALK_RIGHT && comboCount == 0)
            {
                i = STATE_SPIN_RIGHT;
                comboTimer = BattleTables.comboWindow[getType()];
                comboCount++;
            } else
            if (i != STATE_IDLE)
            {
                // facingLeft is true when the opponent is at or to the right, so this nudge moves
                // toward the opponent.
                movePosX(8 * (facingLeft ? 1 : -1));
            }
        }
        state = i;
        if (i == STATE_PUNCH_1)
        {
            stage.playSound(0);
        } else
        if (i == STATE_PUNCH_2)
        {
            stage.playSound(1);
        } else
        if (i == STATE_KICK_1)
        {
            stage.playSound(2);
        } else
        if (i == STATE_KICK_2)
        {
            stage.playSound(3);
        }
        if (i == STATE_JUMP)
        {
            velocityY = 10;
            comboCount = 0;
        }
        if (i == STATE_HURT)
        {
            stunTimer = 4;
        }
    }

    /**
     * Decision step run from update() for the second fighter, aimed at stage.getPlayer(). Outside
     * easy mode it first tries the special; when the gap is at least one sprite width it walks or
     * jumps toward the player, and within that gap it stops walking and picks a random action from
     * the type's column of randomActions.
     */
    public void think()
    {
        Fighter opponent = stage.getPlayer();
        if (!stage.getGame().isEasy() && trySpecialShot())
        {
            return;
        }
        if (Math.abs(opponent.getPosX() - getPosX()) >= frames[0].getWidth())
        {
            // The remainder is zero about once in thinkChance draws, negative draws included;
            // jumps start only from standing or walking.
            if (stage.random.nextInt() % BattleTables.thinkChance[getType()] == 0 && (state == STATE_IDLE || state == STATE_WALK_LEFT || state == STATE_WALK_RIGHT))
            {
                setState(STATE_IDLE);
                setState(STATE_JUMP);
            } else
            if (state == STATE_IDLE)
            {
                if (opponent.getPosX() < getPosX())
                {
                    setState(STATE_WALK_LEFT);
                } else
                {
                    setState(STATE_WALK_RIGHT);
                }
            } else
            if (state == STATE_JUMP)
            {
                // In the air the walk request toward the player becomes a spin if none was used
                // this jump, otherwise an 8-px nudge, as setState decides.
                if (opponent.getPosX() < getPosX())
                {
                    setState(STATE_WALK_LEFT);
                } else
                {
                    setState(STATE_WALK_RIGHT);
                }
            }
        } else
        {
            if (state == STATE_WALK_LEFT || state == STATE_WALK_RIGHT)
            {
                setState(STATE_IDLE);
            }
            // Math.abs keeps the row index in range for negative draws; a 0 entry means no action
            // this time.
            byte thinkPlan = BattleTables.randomActions[Math.abs(stage.random.nextInt() % BattleTables.randomActions.length)][getType()];
            if (thinkPlan != 0)
            {
                setState(thinkPlan);
            }
        }
    }

    /**
     * Advances one step in fixed order: damage display, projectile, vertical motion, then the
     * action timers. A running block, recovery or special returns before the AI, sprite choice and
     * facing steps, leaving the previous image and transform in place.
     */
    public void update()
    {
        if (damageShowTimer > 0)
        {
            damageShowTimer--;
            if (damageShowTimer <= 0)
            {
                lastDamage = 0;
            }
        }
        // A horizontal shot hits within 10 px of the target. A vertical one rises past 140, is
        // moved over the target and falls, hitting once below the type's reach within 25 px; with
        // reach 30 from the ground it climbs 50 to 150, turns, and hits at 10.
        if (projectileActive)
        {
            if (++animTick >= 2)
            {
                animTick = 0;
            }
            projX += projVx;
            projY += projVy;
            Fighter opponent = stage.getOpponent();
            if (isPlayerTwo)
            {
                opponent = stage.getPlayer();
            }
            if (projVx == 0)
            {
                if (projVy > 0 && projY > 140)
                {
                    projVy = -projVy;
                    projX = opponent.getPosX();
                }
                if (projVy < 0 && projY < BattleTables.reachTable[type] && Math.abs(projX - opponent.getPosX()) < 25)
                {
                    projectileActive = false;
                    opponent.takeDamage(BattleTables.hitDamage[getType()]);
                }
            } else
            if (Math.abs(projX - opponent.getPosX()) < 10)
            {
                projectileActive = false;
                opponent.takeDamage(BattleTables.hitDamage[getType()]);
            }
            // Removed without a hit once below ground level or more than 500 px from the target.
            if (projY < 0 || Math.abs(projX - opponent.getPosX()) > 500)
            {
                projectileActive = false;
            }
        }
        // Spins suspend vertical motion, so the fighter hangs at its height. With comboWindow 5
        // the climb goes 10, 20 up to 60, passes 50 and turns, then falls back to 0 and lands.
        if ((posY > 0 || state == STATE_JUMP) && state != STATE_SPIN_LEFT && state != STATE_SPIN_RIGHT)
        {
            posY += velocityY;
            if (posY > 10 * BattleTables.comboWindow[getType()] && velocityY > 0)
            {
                velocityY = -velocityY;
            } else
            if (posY <= 0)
            {
                posY = 0;
                // This request is dropped while a timer runs; each timer branch below returns the
                // fighter to idle when it expires.
                setState(STATE_IDLE);
            }
        }
        if (attackTimer > 0)
        {
            attackTimer--;
            // The throw launches on the third update after the special starts, as 6 counts to 5,
            // 4, then 3.
            if (attackTimer == 3)
            {
                startThrow();
            }
            if (attackTimer != 0)
            {
                return;
            }
            setState(STATE_IDLE);
        }
        if (blockTimer > 0)
        {
            blockTimer--;
            if (blockTimer != 0)
            {
                return;
            }
            setState(STATE_IDLE);
        } else
        if (recoverTimer > 0)
        {
            recoverTimer--;
            if (recoverTimer != 0)
            {
                return;
            }
            // Assigned directly rather than through setState, so the jump keeps its current fall
            // speed instead of restarting the climb at 10.
            if (posY > 0)
            {
                state = STATE_JUMP;
            } else
            {
                setState(STATE_IDLE);
            }
        } else
        if (comboTimer > 0)
        {
            comboTimer--;
            if (comboTimer == 0)
            {
                // Leaving a spin resumes the jump on its way down; comboCount stays at 1, so no
                // second spin this jump.
                state = STATE_JUMP;
                if (velocityY > 0)
                {
                    velocityY = -velocityY;
                }
            }
        } else
        if (stunTimer > 0)
        {
            stunTimer--;
            if (stunTimer == 0)
            {
                // A knocked-out fighter reports through onRoundWon(this) unless game mode is 0,
                // where it simply stands up with hp 0.
                if (hp > 0)
                {
                    setState(STATE_IDLE);
                } else
                if (stage.getGame().getGameMode() != 0)
                {
                    stage.onRoundWon(this);
                } else
                {
                    setState(STATE_IDLE);
                }
            }
        }
        if (isPlayerTwo)
        {
            // The think interval grows as hp drops: outside easy mode with hp 60 it is 2 + 2 = 4,
            // so think() runs on frames where frameCount % 4 is 3.
            int skipFrames = (stage.getGame().isEasy() ? SPEED_TABLE[0] : SPEED_TABLE[1]) + (100 - hp) / 20;
            if (stage.getFrameCount() % skipFrames == skipFrames - 1)
            {
                think();
            }
        }
        rotation = 0;
        if (state == STATE_IDLE)
        {
            frameIndex = 0;
        } else
        if (state == STATE_WALK_LEFT)
        {
            movePosX(-BattleTables.moveSpeed[getType()]);
            frameIndex = frameIndex != 0 ? 0 : 1;
        } else
        if (state == STATE_WALK_RIGHT)
        {
            movePosX(BattleTables.moveSpeed[getType()]);
            frameIndex = frameIndex != 0 ? 0 : 1;
        } else
        if (state == STATE_JUMP)
        {
            frameIndex = 2;
        } else
        if (state == STATE_PUNCH_1)
        {
            // Re-armed every update that handles an attack state; the recovery countdown then
            // returns early, so the hit check below runs once per uninterrupted attack.
            recoverTimer = 4;
            frameIndex = 3;
            applyFrameEffects();
        } else
        if (state == STATE_PUNCH_2)
        {
            recoverTimer = 4;
            frameIndex = 4;
            applyFrameEffects();
        } else
        if (state == STATE_KICK_1)
        {
            recoverTimer = 4;
            frameIndex = 5;
            applyFrameEffects();
        } else
        if (state == STATE_KICK_2)
        {
            recoverTimer = 4;
            frameIndex = 6;
            applyFrameEffects();
        } else
        if (state == STATE_BLOCK)
        {
            // Each block lasts ten updates: the next ten count it from 9 down to 0 before
            // returning to idle.
            blockTimer = 10;
            frameIndex = 7;
        } else
        if (state == STATE_SPIN_LEFT)
        {
            movePosX(-16);
            frameIndex = 8;
            // comboTimer was already decremented this update; 3, 2 and 1 give successive quarter
            // turns, and any other value leaves rotation at 0.
            if (comboTimer == 3)
            {
                if (facingLeft)
                {
                    rotation = 90;
                } else
                {
                    rotation = 270;
                }
            } else
            if (comboTimer == 2)
            {
                rotation = 180;
            } else
            if (comboTimer == 1)
            {
                if (facingLeft)
                {
                    rotation = 270;
                } else
                {
                    rotation = 90;
                }
            }
        } else
        if (state == STATE_SPIN_RIGHT)
        {
            movePosX(16);
            frameIndex = 8;
            if (comboTimer == 3)
            {
                if (facingLeft)
                {
                    rotation = 270;
                } else
                {
                    rotation = 90;
                }
            } else
            if (comboTimer == 2)
            {
                rotation = 180;
            } else
            if (comboTimer == 1)
            {
                if (facingLeft)
                {
                    rotation = 90;
                } else
                {
                    rotation = 270;
                }
            }
        } else
        if (state == STATE_HURT)
        {
            // Knocked 15 px per update away from the opponent, opposite to the airborne nudge.
            movePosX(15 * (facingLeft ? -1 : 1));
            frameIndex = 9;
        } else
        if (state == STATE_SPECIAL)
        {
            attackTimer = 6;
            frameIndex = 10;
        }
        // Uses the facing from before this update's recomputation below, so a side switch shows
        // one update later.
        if (!facingLeft)
        {
            rotation += DirectGraphics.FLIP_HORIZONTAL;
        }
        if (isPlayerTwo)
        {
            if (stage.getPlayer().getPosX() < posX)
            {
                facingLeft = false;
            } else
            {
                facingLeft = true;
            }
        } else
        if (stage.getOpponent().getPosX() < posX)
        {
            facingLeft = false;
        } else
        {
            facingLeft = true;
        }
        // Only the first fighter does this: when the two are under 15 px apart while standing,
        // walking or jumping it steps 5 px away, and with equal x it moves toward negative x.
        if ((state == STATE_IDLE || state == STATE_JUMP || state == STATE_WALK_LEFT || state == STATE_WALK_RIGHT) && Math.abs(stage.getOpponent().getPosX() - stage.getPlayer().getPosX()) < 15 && !isPlayerTwo)
        {
            movePosX(5 * (posX > stage.getOpponent().getPosX() ? 1 : -1));
        }
        Fighter opponent = stage.getOpponent();
        if (isPlayerTwo)
        {
            opponent = stage.getPlayer();
        }
        // Once the other fighter is at 0 hp outside game mode 0, this one is held on the ground in
        // its standing frame.
        if (opponent.getHp() <= 0 && stage.getGame().getGameMode() != 0)
        {
            posY = 0;
            frameIndex = 0;
        }
    }

    /**
     * The attack lands only within one sprite width horizontally and 50 px vertically, and only on
     * an idle or walking target, so blocking, jumping, attacking or hurt targets take nothing.
     * state - 5 maps PUNCH_1 through KICK_2 to table rows 0 to 3, and this fighter's height picks
     * the air or ground table.
     */
    public void applyFrameEffects()
    {
        Fighter opponent = stage.getOpponent();
        if (isPlayerTwo)
        {
            opponent = stage.getPlayer();
        }
        if (Math.abs(opponent.getPosX() - posX) < frames[0].getWidth() && Math.abs(opponent.getPosY() - posY) < 50 && (opponent.getState() == STATE_IDLE || opponent.getState() == STATE_WALK_LEFT || opponent.getState() == STATE_WALK_RIGHT))
        {
            if (posY > 0)
            {
                opponent.takeDamage((byte)BattleTables.airHitDamage[state - 5][getType()]);
            } else
            {
                opponent.takeDamage((byte)BattleTables.groundHitDamage[state - 5][getType()]);
            }
        }
    }

    /**
     * Records the amount for display even when guardOff keeps hp unchanged, shows it for 20
     * updates, and forces the hurt state, which setState accepts whatever timers run.
     */
    public void takeDamage(byte damage)
    {
        lastDamage = damage;
        if (!guardOff)
        {
            hp -= damage;
        }
        if (hp < 0)
        {
            hp = 0;
        }
        damageShowTimer = 20;
        setState(STATE_HURT);
    }

    public int getPosX()
    {
        return posX;
    }

    /**
     * Moves, then undoes the move if the fighters end up more than 120 apart; this fighter's new x
     * is already seen through the canvas getters. With the other at 60, a step from -55 by -8 to
     * -63 gives 123 and is reverted.
     */
    public void movePosX(int i)
    {
        int j = posX;
        posX += i;
        if (Math.abs(stage.getOpponent().getPosX() - stage.getPlayer().getPosX()) > 120)
        {
            posX = j;
        }
    }

    public void setPosX(int i)
    {
        posX = i;
    }

    public int getPosY()
    {
        return posY;
    }

    /**
     * World x 0 sits at the screen centre, shifted by the camera offset.
     */
    public int toScreenX(int i)
    {
        return i + stage.getWidth() / 2 - stage.getCameraX();
    }

    /**
     * Ground level is screen row 146 and y grows upward.
     */
    public int toScreenY(int i)
    {
        return 146 - i;
    }

    /**
     * Fires only from idle, with no shot in flight, after the 20-second wait, and when the
     * fighters are more than 40 apart or game mode is 4; success restarts the wait.
     */
    public boolean trySpecialShot()
    {
        if (isSpecialReady() && !projectileActive && state == STATE_IDLE && (Math.abs(stage.getOpponent().getPosX() - stage.getPlayer().getPosX()) > 40 || stage.getGame().getGameMode() == 4))
        {
            setState(STATE_SPECIAL);
            stampTime();
            return true;
        } else
        {
            return false;
        }
    }

    /**
     * Spawns the shot offset by the type's projectileSpeed toward the opponent's side and at its
     * reach above the feet; a positive projectileSpeed gives a horizontal shot at 10 px per
     * update, otherwise it rises at 20 to drop from above. The sound differs by side.
     */
    public void startThrow()
    {
        projectileActive = true;
        animTick = 0;
        projX = facingLeft ? posX + BattleTables.projectileSpeed[type] : posX - BattleTables.projectileSpeed[type];
        projY = posY + BattleTables.reachTable[type];
        projVx = 0;
        projVy = 0;
        if (BattleTables.projectileSpeed[type] > 0)
        {
            projVx = facingLeft ? 10 : -10;
        } else
        {
            projVy = 20;
        }
        if (isPlayerTwo)
        {
            stage.playSound(10);
        } else
        {
            stage.playSound(9);
        }
    }

    /**
     * hitEffect holds two frames stacked vertically; the clip shows one half and animTick shifts
     * the image up half a height, so with height 40, tick 1 draws at startY - 20 and shows the
     * lower frame. Shots not moving right, vertical ones included, are mirrored.
     */
    public void paintProjectile(Graphics g)
    {
        if (!projectileActive)
        {
            return;
        }
        int startX = toScreenX(projX) - hitEffect.getWidth() / 2;
        int startY = toScreenY(projY) - hitEffect.getHeight() / 4;
        DirectGraphics dg = DirectUtils.getDirectGraphics(g);
        g.setClip(startX, startY, hitEffect.getWidth(), hitEffect.getHeight() / 2);
        if (projVx > 0)
        {
            g.drawImage(hitEffect, startX, startY - (hitEffect.getHeight() / 2) * animTick, Graphics.TOP | Graphics.LEFT);
        } else
        {
            dg.drawImage(hitEffect, startX, startY - (hitEffect.getHeight() / 2) * animTick, Graphics.TOP | Graphics.LEFT, DirectGraphics.FLIP_HORIZONTAL);
        }
    }

    public void toggleGuard()
    {
        guardOff = !guardOff;
    }

    public boolean isGuardOff()
    {
        return guardOff;
    }

    /**
     * Draws shadow, sprite, then the damage number. On the quarter-turn spin frames (comboTimer 1
     * or 3) the shadow takes the sprite's height as its width, since the image lies on its side.
     */
    public void paint(Graphics g)
    {
        g.setColor(0x996655);
        int charX = toScreenX(posX);
        int charY = toScreenY(posY);
        DirectGraphics dg = DirectUtils.getDirectGraphics(g);
        int shadowW = frames[frameIndex].getWidth();
        if (comboTimer == 1 || comboTimer == 3)
        {
            shadowW = frames[frameIndex].getHeight();
        }
        if (!guardOff)
        {
            g.fillArc(charX - shadowW / 2, 142, shadowW, 8, 0, 360);
        }
        if (rotation == 0)
        {
            // Rotation 0 uses plain Graphics; any nonzero transform goes through DirectGraphics.
            g.drawImage(frames[frameIndex], charX, charY, Graphics.BOTTOM | Graphics.HCENTER);
        } else
        {
            dg.drawImage(frames[frameIndex], charX, charY, Graphics.BOTTOM | Graphics.HCENTER, rotation);
        }
        // Shown only in game mode 0: drawn in black one pixel down and right, then in yellow on
        // top, giving a drop shadow.
        if (getLastDamage() > 0 && stage.getGame().getGameMode() == 0)
        {
            g.setFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_MEDIUM));
            g.setColor(0);
            g.drawString(String.valueOf(getLastDamage()), charX + 1, (charY - frames[frameIndex].getHeight()) - 6 + 1, Graphics.HCENTER | Graphics.BOTTOM);
            g.setColor(0xffff00);
            g.drawString(String.valueOf(getLastDamage()), charX, (charY - frames[frameIndex].getHeight()) - 6, Graphics.HCENTER | Graphics.BOTTOM);
        }
    }

    public void collectGarbage()
    {
        System.gc();
    }
}
