/*
 * Runs the fight screen on a Nokia full-screen canvas. The constructor loads the HUD images and
 * sound clips once; startFight then picks a random stage, loads both Fighter objects and calls
 * startRound, whose resumeGame starts the game thread. Every 75 ms that thread's run loop updates
 * the fighters, advances either updateRound or updateTraining, and repaints synchronously, while
 * keyPressed turns keys into Fighter states on the UI thread. Round results arrive through
 * onRoundWon, and countdownTimer drives the banners and pauses. Once gameRunning becomes true the
 * loop ends, and the game mode picks the next screen or a continue prompt run by CountdownThread,
 * which shares elapsedSeconds and roundStartTime with the loop and the painter.
 */
import com.nokia.mid.sound.Sound;
import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.DirectUtils;
import com.nokia.mid.ui.FullCanvas;

import java.io.InputStream;
import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class FightCanvas extends FullCanvas implements Runnable {
    /**
     * Host application that supplies the game mode, time and rounds settings, shared image assets,
     * the sound switch, continues and menu navigation.
     */
    private WFightN60 mainApp;
    private Thread gameThread;
    /**
     * The run loop keeps going only while this is false. startFight sets it true before dropping
     * the thread reference, so an older loop that is still running exits.
     */
    private boolean gameRunning;
    /**
     * While set, fighter updates are skipped, but the loop still runs round logic and repaints.
     */
    private boolean gamePaused;
    /**
     * Base time for elapsedSeconds. resumeGame moves it forward by the length of each pause, so
     * paused time is not counted.
     */
    private long roundStartTime;
    private long lastPauseTime;
    /**
     * Milliseconds slept between frames by both the game loop and CountdownThread.
     */
    private static final int FRAME_DELAY = 75;
    private Image clockImage;
    private Image digitImage;
    private Image hudImage;
    private Image messageImage;
    private Image floorImage;
    /**
     * Index 0 is the near layer, which scrolls with the camera; index 1 is the far layer, drawn
     * fixed at the centre. startFight replaces the array with the chosen stage's pair.
     */
    private Image[] arenaImages = new Image[2];
    /**
     * Extra upward lift of the far layer for each stage index; only stage 0 is lifted, by 22 px.
     */
    private static final int[] stageOffsets = new int[] { 22, 0, 0, 0 };
    private int currentArenaIndex;
    private Fighter player;
    private Fighter opponent;
    private int cameraX;
    /**
     * Frames run since startRound. Its parity makes the special-ready indicator blink.
     */
    private long frameCount;
    public Random random;
    /**
     * Frames left in the current banner. startCountdown sets it to 20, and the run loop pauses the
     * fight while it is above zero.
     */
    private int countdownTimer;
    private static final int UI_MARGIN = 20;
    private String roundCallText;
    private boolean roundEnded;
    private boolean timeOut;
    private Image thumbsUpImage;
    /**
     * Whole seconds since the round started. While the continue prompt is shown, CountdownThread
     * reuses it for the seconds left.
     */
    private int elapsedSeconds;
    private int currentRound;
    /**
     * Round wins: slot 0 for the player, slot 1 for the opponent.
     */
    private int[] roundsWon = new int[2];
    /**
     * Set by quitGame so that, in modes 2 and 3, the end of run goes back to the mode menu instead
     * of the next match or a continue prompt.
     */
    private boolean returnToMenu;
    public static final int PLAYER_ACTION_IDLE = 0;
    public static final int PLAYER_ACTION_WALK_LEFT = 1;
    public static final int PLAYER_ACTION_WALK_RIGHT = 2;
    public static final int PLAYER_ACTION_JUMP = 3;
    public static final int PLAYER_ACTION_BLOCK = 4;
    public static final int PLAYER_ACTION_PUNCH_1 = 5;
    public static final int PLAYER_ACTION_PUNCH_2 = 6;
    public static final int PLAYER_ACTION_KICK_1 = 7;
    public static final int PLAYER_ACTION_KICK_2 = 8;
    public static final int PLAYER_ACTION_SPIN_LEFT = 9;
    public static final int PLAYER_ACTION_SPIN_RIGHT = 10;
    /**
     * Size in bytes of the buffer each sound clip is read into.
     */
    public static final int SAMPLE_BUFFER_SIZE = 5000;
    public static final int PLAYER_ACTION_HURT = 11;
    /**
     * Clip i is loaded into soundEffects[i]. playSound uses indexes 4 to 8 for the round and match
     * results and the gong.
     */
    private static final String[] SOUND_FILE_NAMES = new String[] {
        "hit_hand1.amr", "hit_hand2.amr", "hit_leg1.amr", "hit_leg2.amr", "die_raund.amr",
        "die_game.amr", "win_raund.amr", "win_game.amr", "gong.amr"
    };
    /**
     * Slots 0 to 8 hold the clips named above. Slots 9 and 10 are filled by startFight with the
     * voices of the two chosen fighter types.
     */
    private Sound[] soundEffects = new Sound[11];
    /**
     * One voice clip per fighter type, named by BattleTables.soundNames.
     */
    private Sound[] fighterVoiceSounds = new Sound[8];
    /**
     * Current training stage from 0 upward. It selects the hint lines drawn by paint and the moves
     * keyPressed allows in mode 4.
     */
    private int trainingHintIndex;
    /**
     * Each training flag is set when its move is tried. updateTraining checks the flags for the
     * current stage.
     */
    private boolean trainingProgressWalkLeft;
    private boolean trainingProgressWalkRight;
    private boolean trainingProgressJump;
    private boolean trainingProgressBlock;
    private boolean trainingProgressPunch1;
    private boolean trainingProgressPunch2;
    private boolean trainingProgressKick1;
    private boolean trainingProgressKick2;
    private boolean trainingProgressSpecial;
    /**
     * Frames left before the training stage advances; zero while the current stage still waits for
     * its moves.
     */
    private int trainingTransitionCounter;
    /**
     * Number of frames a finished training stage stays on screen before the next hint.
     */
    private static final int TRAINING_STAGE_DURATION = 50;
    private boolean continuePromptVisible;
    private CountdownThread continuePromptThread;
    private long matchStartMemory;
    /**
     * Set at the end of a mode 2 match when no opponent type is left. paint then shows only the
     * congratulation text in place of the fight HUD.
     */
    private boolean tournamentVictory;
    private boolean survivalVictory;

    /**
     * All images and clips load inside one try, so an exception stops the remaining loads and
     * leaves them null. The digit sheet and the Random are set after the catch either way.
     */
    public FightCanvas(WFightN60 mainApp) {
        this.mainApp = mainApp;

        try {
            System.out.println(" ");
            this.clockImage = Image.createImage("/images/time.png");
            this.hudImage = Image.createImage("/images/panel.png");
            this.messageImage = Image.createImage("/images/message.png");
            System.out.println(" ");
            this.thumbsUpImage = Image.createImage("/images/super_ind.png");
            this.floorImage = Image.createImage("/images/arena.png");
            InputStream is = null;
            System.out.println(" ");

            // Each clip is read with a single read call into a fresh SAMPLE_BUFFER_SIZE buffer,
            // and the whole buffer is handed to Sound.
            for(int i = 0; i < SOUND_FILE_NAMES.length; ++i) {
                byte[] data = new byte[SAMPLE_BUFFER_SIZE];
                is = this.getClass().getResourceAsStream("/sounds/" + SOUND_FILE_NAMES[i]);
                is.read(data, 0, data.length);
                is.close();
                this.soundEffects[i] = new Sound(data, 5);
                data = null;
                is = null;
            }

            // Loads one voice per slot (8), named from BattleTables.soundNames with ".amr" added.
            for(int i = 0; i < this.fighterVoiceSounds.length; ++i) {
                byte[] data = new byte[SAMPLE_BUFFER_SIZE];
                is = this.getClass().getResourceAsStream("/sounds/" + BattleTables.soundNames[i] + ".amr");
                is.read(data, 0, data.length);
                is.close();
                this.fighterVoiceSounds[i] = new Sound(data, 5);
                data = null;
                is = null;
            }

            // Asks for a collection once the temporary buffers are dropped, before the canvas is
            // used.
            System.gc();
            System.out.println(" ");
        } catch (Exception e) {
            System.out.println(e);
        }

        // The digit sheet is taken from the shared assets, not loaded here.
        this.digitImage = mainApp.getAssets().digitsImage;
        this.random = new Random();
    }

    /**
     * Draws back to front: background fill, bottom HUD panel, floor, stage layers, fighters and
     * projectiles, stamina bars, then panel rows, round markers, energy bars, timer, banner,
     * training hint, continue prompt and victory text.
     */
    protected void paint(Graphics g) {
        g.setClip(0, 0, this.getWidth(), this.getHeight());
        g.setColor(3394798);
        g.fillRect(0, 0, this.getWidth(), this.getHeight());
        g.drawImage(this.hudImage, 0, this.getHeight(), Graphics.BOTTOM | Graphics.LEFT);

        int i;
        // Draws width/tileWidth + 3 floor tiles, starting one tile left of the screen and shifted
        // by cameraX % tileWidth. Example: width 176, tile 32, cameraX 40 gives 8 tiles at x =
        // -40, -8, … . A negative remainder moves them right, which the spare tiles cover.
        for(i = 0; i < this.getWidth() / this.floorImage.getWidth() + 3; ++i) {
            g.drawImage(this.floorImage, (i - 1) * this.floorImage.getWidth() - this.getCameraX() % this.floorImage.getWidth(), this.getHeight() - this.hudImage.getHeight(), Graphics.BOTTOM | Graphics.LEFT);
        }

        // The far stage layer stays centred and does not scroll; it sits on top of the floor,
        // raised by the stage's offset.
        g.drawImage(this.arenaImages[1], this.getWidth() / 2, this.getHeight() - this.hudImage.getHeight() - this.floorImage.getHeight() - stageOffsets[this.currentArenaIndex], Graphics.BOTTOM | Graphics.HCENTER);
        // The near layer moves left by cameraX % width, so it repeats every screen width of camera
        // travel.
        g.drawImage(this.arenaImages[0], this.getWidth() / 2 - this.getCameraX() % this.getWidth(), this.getHeight() - this.hudImage.getHeight() - this.floorImage.getHeight(), Graphics.BOTTOM | Graphics.HCENTER);
        // A second copy of the near layer fills the side the first copy scrolled away from; the
        // remainder keeps the sign of cameraX, so the side depends on it.
        if (this.getCameraX() > 0) {
            g.drawImage(this.arenaImages[0], this.getWidth() * 3 / 2 - this.getCameraX() % this.getWidth(), this.getHeight() - this.hudImage.getHeight() - this.floorImage.getHeight(), Graphics.BOTTOM | Graphics.HCENTER);
        } else if (this.getCameraX() < 0) {
            g.drawImage(this.arenaImages[0], -this.getWidth() / 2 - this.getCameraX() % this.getWidth(), this.getHeight() - this.hudImage.getHeight() - this.floorImage.getHeight(), Graphics.BOTTOM | Graphics.HCENTER);
        }

        // The opponent is drawn before the player, so the player appears on top, and projectiles
        // come after both bodies. Mode 4 has no opponent on screen.
        try {
            if (this.mainApp.getGameMode() != 4) {
                this.opponent.paint(g);
            }

            this.player.paint(g);
            if (this.mainApp.getGameMode() != 4) {
                this.opponent.paintProjectile(g);
            }

            this.player.paintProjectile(g);
        } catch (Exception e) {
            System.out.println(e);
        }

        g.setClip(0, 0, this.getWidth(), this.getHeight());
        // Stamina bars and the clock are shown only in fight modes other than 0 and 4, and not on
        // the victory screen.
        if (this.getGame().getGameMode() != 0 && this.mainApp.getGameMode() != 4 && !this.tournamentVictory && !this.survivalVictory) {
            if (this.getGame().getGameMode() == 3) {
                // Mode 3 starts the player at twice the maximum stamina. Above the maximum, the
                // top bar is drawn full and a thinner second bar shows the excess.
                int hp = this.player.getHp();
                if (hp > BattleTables.maxStamina[this.player.getType()]) {
                    i = 70;
                    g.setColor(16776960);
                    g.fillRoundRect(this.getWidth() / 2 - i, 6, i, 4, 4, 4);
                    g.setColor(16777215);
                    g.drawRoundRect(this.getWidth() / 2 - i, 6, i, 4, 4, 4);
                    // Example: maximum 100 and hp 150 give a full top bar of 70 px and a second
                    // bar of 15 + 55*50/100 = 42 px, both growing left from the centre.
                    i = 15 + 55 * (hp - BattleTables.maxStamina[this.player.getType()]) / BattleTables.maxStamina[this.player.getType()];
                    g.setColor(16776960);
                    g.fillRoundRect(this.getWidth() / 2 - i, 12, i, 4, 4, 4);
                    g.setColor(16777215);
                    g.drawRoundRect(this.getWidth() / 2 - i, 12, i, 4, 4, 4);
                } else {
                    // Bar width runs from 15 px at zero stamina to 70 px at the maximum; hp 50 of
                    // 100 gives 42 px.
                    i = 15 + 55 * hp / BattleTables.maxStamina[this.player.getType()];
                    g.setColor(16776960);
                    g.fillRoundRect(this.getWidth() / 2 - i, 6, i, 4, 4, 4);
                    g.setColor(16777215);
                    g.drawRoundRect(this.getWidth() / 2 - i, 6, i, 4, 4, 4);
                }
            } else {
                i = 15 + 55 * this.player.getHp() / BattleTables.maxStamina[this.player.getType()];
                g.setColor(16776960);
                g.fillRoundRect(this.getWidth() / 2 - i, 6, i, 10, 4, 4);
                g.setColor(16777215);
                g.drawRoundRect(this.getWidth() / 2 - i, 6, i, 10, 4, 4);
            }

            // The opponent's bar uses the same 15 to 70 px scale but grows right from the centre.
            i = 15 + 55 * this.opponent.getHp() / BattleTables.maxStamina[this.opponent.getType()];
            g.setColor(16776960);
            g.fillRoundRect(this.getWidth() / 2, 6, i, 10, 4, 4);
            g.setColor(16777215);
            g.drawRoundRect(this.getWidth() / 2, 6, i, 10, 4, 4);
            g.drawImage(this.clockImage, this.getWidth() / 2, 4, Graphics.TOP | Graphics.HCENTER);
        }

        // The sheet holds 8 equal rows, one per fighter type. Each use clips to one row and shifts
        // the image up by type times the row height.
        Image healthBarSheet = this.mainApp.getAssets().healthBarImage;
        int tempHp;
        if (!this.tournamentVictory && !this.survivalVictory) {
            // Draws the player's row at (20, 20), and the opponent's in the mirrored spot on the
            // right except in training.
            g.setClip(20, 20, healthBarSheet.getWidth(), healthBarSheet.getHeight() / 8);
            g.drawImage(healthBarSheet, 20, 20 - healthBarSheet.getHeight() / 8 * this.player.getType(), Graphics.TOP | Graphics.LEFT);
            if (this.mainApp.getGameMode() != 4) {
                g.setClip(this.getWidth() - healthBarSheet.getWidth() - 20, 20, healthBarSheet.getWidth(), healthBarSheet.getHeight() / 8);
                g.drawImage(healthBarSheet, this.getWidth() - healthBarSheet.getWidth() - 20, 20 - healthBarSheet.getHeight() / 8 * this.opponent.getType(), Graphics.TOP | Graphics.LEFT);
            }
        }

        g.setClip(0, 0, this.getWidth(), this.getHeight());
        if (!this.tournamentVictory && !this.survivalVictory) {
            // Indicator is revealed gradually, then blinks once the flag is set
            if (!this.player.isSpecialReady()) {
                // Before the special is ready, the indicator is clipped to a height that grows
                // over 20 seconds past the fighter's start tick. Once ready it is shown whole on
                // odd frames only.
                g.setClip(0, 36, this.getWidth(), this.thumbsUpImage.getHeight() * (this.elapsedSeconds - this.player.getStartTick()) / 20);
            }

            if (!this.player.isSpecialReady() || this.player.isSpecialReady() && this.frameCount % 2L == 1L) {
                g.drawImage(this.thumbsUpImage, 20 + healthBarSheet.getWidth() / 2, 36, Graphics.TOP | Graphics.HCENTER);
            }
        }

        // Draws a second pair of rows from the same sheet in the bottom panel: the player's at the
        // left and the opponent's at the right, 20 px lower.
        g.setClip(42, this.getHeight() - 36, healthBarSheet.getWidth(), healthBarSheet.getHeight() / 8);
        g.drawImage(healthBarSheet, 42, this.getHeight() - 36 - healthBarSheet.getHeight() / 8 * this.player.getType(), Graphics.TOP | Graphics.LEFT);
        g.setClip(this.getWidth() - healthBarSheet.getWidth() - 42, this.getHeight() - 16, healthBarSheet.getWidth(), healthBarSheet.getHeight() / 8);
        g.drawImage(healthBarSheet, this.getWidth() - healthBarSheet.getWidth() - 42, this.getHeight() - 16 - healthBarSheet.getHeight() / 8 * this.opponent.getType(), Graphics.TOP | Graphics.LEFT);
        g.setClip(0, 0, this.getWidth(), this.getHeight());
        // Up to three thumbs-up markers per side show round wins: the player's row at a quarter of
        // the panel height from the bottom, the opponent's at three quarters, right-aligned.
        if (this.roundsWon[0] > 0) {
            g.drawImage(this.thumbsUpImage, 42, this.getHeight() - this.hudImage.getHeight() / 4, Graphics.VCENTER | Graphics.LEFT);
        }

        if (this.roundsWon[0] > 1) {
            g.drawImage(this.thumbsUpImage, 42 + this.thumbsUpImage.getWidth(), this.getHeight() - this.hudImage.getHeight() / 4, Graphics.VCENTER | Graphics.LEFT);
        }

        if (this.roundsWon[0] > 2) {
            g.drawImage(this.thumbsUpImage, 42 + this.thumbsUpImage.getWidth() * 2, this.getHeight() - this.hudImage.getHeight() / 4, Graphics.VCENTER | Graphics.LEFT);
        }

        if (this.roundsWon[1] > 0) {
            g.drawImage(this.thumbsUpImage, this.getWidth() - 42, this.getHeight() - this.hudImage.getHeight() * 3 / 4, Graphics.VCENTER | Graphics.RIGHT);
        }

        if (this.roundsWon[1] > 1) {
            g.drawImage(this.thumbsUpImage, this.getWidth() - 42 - this.thumbsUpImage.getWidth(), this.getHeight() - this.hudImage.getHeight() * 3 / 4, Graphics.VCENTER | Graphics.RIGHT);
        }

        if (this.roundsWon[1] > 2) {
            g.drawImage(this.thumbsUpImage, this.getWidth() - 42 - this.thumbsUpImage.getWidth() * 2, this.getHeight() - this.hudImage.getHeight() * 3 / 4, Graphics.VCENTER | Graphics.RIGHT);
        }

        // The energy sheet also holds 8 rows, chosen by fighter type in the same way.
        Image energyBarSheet = this.mainApp.getAssets().energyBarImage;
        g.setClip(6, this.getHeight() - 33, energyBarSheet.getWidth(), energyBarSheet.getHeight() / 8);
        g.drawImage(energyBarSheet, 6, this.getHeight() - 33 - energyBarSheet.getHeight() / 8 * this.player.getType(), Graphics.TOP | Graphics.LEFT);
        DirectGraphics dg = DirectUtils.getDirectGraphics(g);
        g.setClip(this.getWidth() - energyBarSheet.getWidth() - 6, this.getHeight() - 33, energyBarSheet.getWidth(), energyBarSheet.getHeight() / 8);
        // FLIP_HORIZONTAL mirrors the opponent's energy bar horizontally so it faces the player's.
        dg.drawImage(energyBarSheet, this.getWidth() - energyBarSheet.getWidth() - 6, this.getHeight() - 33 - energyBarSheet.getHeight() / 8 * this.opponent.getType(), Graphics.TOP | Graphics.LEFT, DirectGraphics.FLIP_HORIZONTAL);
        // The timer shows only while no banner runs and in the same modes as the stamina bars.
        // Time setting 2 shows the KO image instead of digits.
        if (this.countdownTimer == 0 && this.getGame().getGameMode() != 0 && this.mainApp.getGameMode() != 4 && !this.continuePromptVisible && !this.tournamentVictory && !this.survivalVictory) {
            if (this.mainApp.getTimeSetting() == 2) {
                g.setClip(0, 0, this.getWidth(), this.getHeight());
                g.drawImage(this.mainApp.getAssets().koImage, this.getWidth() / 2, 25, Graphics.TOP | Graphics.HCENTER);
            } else {
                // Seconds are capped at 99 so they fit two digits.
                tempHp = this.elapsedSeconds;
                if (tempHp > 99) {
                    tempHp = 99;
                }

                // The digit sheet is ten equal cells, 0 to 9, from left to right. The tens cell is
                // clipped just left of centre and the ones cell just right. Example: 37 with 8 px
                // cells draws the sheet at centre-33 for the tens, so cell 3 lands at centre-9,
                // and at centre+1-56 for the ones.
                g.setClip(this.getWidth() / 2 - 1 - this.digitImage.getWidth() / 10, 22, this.digitImage.getWidth() / 10, this.digitImage.getHeight());
                g.drawImage(this.digitImage, this.getWidth() / 2 - 1 - (tempHp / 10 + 1) * this.digitImage.getWidth() / 10, 22, Graphics.TOP | Graphics.LEFT);
                g.setClip(this.getWidth() / 2 + 1, 22, this.digitImage.getWidth() / 10, this.digitImage.getHeight());
                g.drawImage(this.digitImage, this.getWidth() / 2 + 1 - tempHp % 10 * this.digitImage.getWidth() / 10, 22, Graphics.TOP | Graphics.LEFT);
            }
        }

        g.setClip(0, 0, this.getWidth(), this.getHeight());
        g.setColor(10647351);
        g.setFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_LARGE));
        // Text offset that centres the large font vertically in the message image, plus 4 px.
        tempHp = (this.messageImage.getHeight() - g.getFont().getHeight()) / 2 + 4;
        if (this.countdownTimer > 0) {
            // Over the first five banner frames the message opens from the centre. Example: at
            // countdownTimer 16 the middle strip is 4/5 of (image width - 30); 15 px caps from the
            // image's two edges are drawn on either side of the strip.
            if (this.countdownTimer > 15) {
                i = 15;
                int tempWidth = (this.messageImage.getWidth() - i * 2) * (5 - (this.countdownTimer - 15)) / 5;
                g.setClip((this.getWidth() - tempWidth) / 2, 40, tempWidth, this.messageImage.getHeight());
                g.drawImage(this.messageImage, this.getWidth() / 2, 40, Graphics.TOP | Graphics.HCENTER);
                g.drawString(this.roundCallText, this.getWidth() / 2, 40 + tempHp, Graphics.TOP | Graphics.HCENTER);
                g.setClip((this.getWidth() - tempWidth) / 2 - i, 40, i, this.messageImage.getHeight());
                g.drawImage(this.messageImage, (this.getWidth() - tempWidth) / 2 - i, 40, Graphics.TOP | Graphics.LEFT);
                g.setClip((this.getWidth() - tempWidth) / 2 + tempWidth, 40, i, this.messageImage.getHeight());
                g.drawImage(this.messageImage, (this.getWidth() - tempWidth) / 2 + tempWidth + i, 40, Graphics.TOP | Graphics.RIGHT);
            } else {
                g.drawImage(this.messageImage, this.getWidth() / 2, 40, Graphics.TOP | Graphics.HCENTER);
                g.drawString(this.roundCallText, this.getWidth() / 2, 40 + tempHp, Graphics.TOP | Graphics.HCENTER);
            }
        }

        if (this.mainApp.getGameMode() == 4) {
            g.setColor(16777215);
            g.setFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_SMALL));
            // The box spans x 75 to width-5 and is tall enough for the current hint's lines plus
            // 10 px. The lines are centred at (width+70)/2, the box's middle.
            dg.fillPolygon(new int[]{75, this.getWidth() - 5, this.getWidth() - 5, 75}, 0, new int[]{5, 5, Dialogue.lines[this.mainApp.getMediaAvailable()][this.trainingHintIndex].length * g.getFont().getHeight() + 10, Dialogue.lines[this.mainApp.getMediaAvailable()][this.trainingHintIndex].length * g.getFont().getHeight() + 10}, 0, 4, -1433892728);

            for(tempHp = 0; tempHp < Dialogue.lines[this.mainApp.getMediaAvailable()][this.trainingHintIndex].length; ++tempHp) {
                g.drawString(Dialogue.lines[this.mainApp.getMediaAvailable()][this.trainingHintIndex][tempHp], (this.getWidth() + 70) / 2, 10 + g.getFont().getHeight() * tempHp, Graphics.TOP | Graphics.HCENTER);
            }
        }

        // The continue prompt reuses the two-digit timer to show the seconds left, and draws each
        // text line twice, the first 1 px lower and to the right, so it looks shadowed.
        if (this.continuePromptVisible) {
            tempHp = this.elapsedSeconds;
            if (tempHp > 99) {
                tempHp = 99;
            }

            g.setClip(this.getWidth() / 2 - 1 - this.digitImage.getWidth() / 10, 22, this.digitImage.getWidth() / 10, this.digitImage.getHeight());
            g.drawImage(this.digitImage, this.getWidth() / 2 - 1 - (tempHp / 10 + 1) * this.digitImage.getWidth() / 10, 22, Graphics.TOP | Graphics.LEFT);
            g.setClip(this.getWidth() / 2 + 1, 22, this.digitImage.getWidth() / 10, this.digitImage.getHeight());
            g.drawImage(this.digitImage, this.getWidth() / 2 + 1 - tempHp % 10 * this.digitImage.getWidth() / 10, 22, Graphics.TOP | Graphics.LEFT);
            g.setClip(0, 0, this.getWidth(), this.getHeight());
            g.setColor(0);
            g.drawString("Press Any Key", this.getWidth() / 2 + 1, 51, Graphics.TOP | Graphics.HCENTER);
            g.drawString("To Continue", this.getWidth() / 2 + 1, 71, Graphics.TOP | Graphics.HCENTER);
            g.setColor(16777215);
            g.drawString("Press Any Key", this.getWidth() / 2, 50, Graphics.TOP | Graphics.HCENTER);
            g.drawString("To Continue", this.getWidth() / 2, 70, Graphics.TOP | Graphics.HCENTER);
        }

        if (this.tournamentVictory || this.survivalVictory) {
            g.setFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_LARGE));
            i = 8;
            // The first pass draws 1 px lower and to the right, and the second draws on top, so
            // the text gets a shadow.
            int[] colorPriority = new int[] { 0, 16776960 };

            for(int tempX = 0; tempX < colorPriority.length; ++tempX) {
                g.setColor(colorPriority[tempX]);
                g.drawString("Congratulations!", this.getWidth() / 2 + 1 - tempX, i + 3 - tempX, Graphics.TOP | Graphics.HCENTER);
                g.drawString("You've Won", this.getWidth() / 2 + 1 - tempX, i + 3 - tempX + g.getFont().getHeight(), Graphics.TOP | Graphics.HCENTER);
                if (this.tournamentVictory) {
                    g.drawString("The Tournament!", this.getWidth() / 2 + 1 - tempX, i + 3 - tempX + g.getFont().getHeight() * 2, Graphics.TOP | Graphics.HCENTER);
                } else {
                    g.drawString("The Survival!", this.getWidth() / 2 + 1 - tempX, i + 3 - tempX + g.getFont().getHeight() * 2, Graphics.TOP | Graphics.HCENTER);
                }
            }
        }

    }

    /**
     * Runs on the UI thread and only sets fighter states or flags; the game loop applies them on
     * its next frame.
     */
    protected void keyPressed(int keyCode) {
        if (this.continuePromptVisible) {
            // While the continue prompt is up, any key stops its countdown and restarts the fight
            // with the same two fighter types.
            this.continuePromptThread.requestStop();
            this.startFight(this.player.getType(), this.opponent.getType());
        } else {
            // Either soft key opens the pause menu; the same key is then still checked against the
            // move keys below.
            if (keyCode == FullCanvas.KEY_SOFTKEY1 || keyCode == FullCanvas.KEY_SOFTKEY2) {
                this.mainApp.showPauseMenu();
            }

            // Two key layouts, chosen by getMediaAvailable(). Layout 0: 4 or left and 6 or right
            // walk, 2 or up jumps, 8 or down blocks, 3 and 1 punch, 9 and 7 kick, 5 or FIRE fires
            // the special, and * toggles sound.
            if (this.mainApp.getMediaAvailable() == 0) {
                if (keyCode != Canvas.KEY_NUM4 && keyCode != FullCanvas.KEY_LEFT_ARROW) {
                    if (keyCode != Canvas.KEY_NUM6 && keyCode != FullCanvas.KEY_RIGHT_ARROW) {
                        if (keyCode != Canvas.KEY_NUM2 && keyCode != FullCanvas.KEY_UP_ARROW) {
                            if (keyCode != Canvas.KEY_NUM8 && keyCode != FullCanvas.KEY_DOWN_ARROW) {
                                if (keyCode == Canvas.KEY_NUM3) {
                                    // In training (mode 4) each move unlocks only once the hints
                                    // reach its stage; walking left and right is always
                                    // open.
                                    if (this.mainApp.getGameMode() != 4 || this.mainApp.getGameMode() == 4 && this.trainingHintIndex >= 3) {
                                        this.player.setState(Fighter.STATE_PUNCH_1);
                                        this.trainingProgressPunch1 = true;
                                    }
                                } else if (keyCode == Canvas.KEY_NUM1) {
                                    if (this.mainApp.getGameMode() != 4 || this.mainApp.getGameMode() == 4 && this.trainingHintIndex >= 3) {
                                        this.player.setState(Fighter.STATE_PUNCH_2);
                                        this.trainingProgressPunch2 = true;
                                    }
                                } else if (keyCode == Canvas.KEY_NUM9) {
                                    if (this.mainApp.getGameMode() != 4 || this.mainApp.getGameMode() == 4 && this.trainingHintIndex >= 4) {
                                        this.player.setState(Fighter.STATE_KICK_1);
                                        this.trainingProgressKick1 = true;
                                    }
                                } else if (keyCode == Canvas.KEY_NUM7) {
                                    if (this.mainApp.getGameMode() != 4 || this.mainApp.getGameMode() == 4 && this.trainingHintIndex >= 4) {
                                        this.player.setState(Fighter.STATE_KICK_2);
                                        this.trainingProgressKick2 = true;
                                    }
                                } else if (keyCode != Canvas.KEY_NUM5 && keyCode != this.getKeyCode(Canvas.FIRE)) {
                                    if (keyCode == Canvas.KEY_STAR) {
                                        this.mainApp.toggleSound();
                                    }
                                } else if (this.mainApp.getGameMode() != 4 || this.mainApp.getGameMode() == 4 && this.trainingHintIndex >= 5) {
                                    this.player.trySpecialShot();
                                    this.trainingProgressSpecial = true;
                                }
                            } else if (this.mainApp.getGameMode() != 4 || this.mainApp.getGameMode() == 4 && this.trainingHintIndex >= 2) {
                                this.player.setState(Fighter.STATE_BLOCK);
                                this.trainingProgressBlock = true;
                            }
                        } else if (this.mainApp.getGameMode() != 4 || this.mainApp.getGameMode() == 4 && this.trainingHintIndex >= 1) {
                            this.player.setState(Fighter.STATE_JUMP);
                            this.trainingProgressJump = true;
                        }
                    } else {
                        this.player.setState(Fighter.STATE_WALK_RIGHT);
                        this.trainingProgressWalkRight = true;
                    }
                } else {
                    this.player.setState(Fighter.STATE_WALK_LEFT);
                    this.trainingProgressWalkLeft = true;
                }
            } else if (keyCode != Canvas.KEY_NUM3 && keyCode != FullCanvas.KEY_LEFT_ARROW) {
                if (keyCode != Canvas.KEY_NUM8 && keyCode != FullCanvas.KEY_RIGHT_ARROW) {
                    if (keyCode != Canvas.KEY_NUM0 && keyCode != Canvas.KEY_NUM1 && keyCode != FullCanvas.KEY_UP_ARROW) {
                        if (keyCode != Canvas.KEY_NUM5 && keyCode != Canvas.KEY_NUM6 && keyCode != FullCanvas.KEY_DOWN_ARROW) {
                            if (keyCode == Canvas.KEY_NUM9) {
                                if (this.mainApp.getGameMode() != 4 || this.mainApp.getGameMode() == 4 && this.trainingHintIndex >= 3) {
                                    this.player.setState(Fighter.STATE_PUNCH_1);
                                    this.trainingProgressPunch1 = true;
                                }
                            } else if (keyCode == Canvas.KEY_NUM2) {
                                if (this.mainApp.getGameMode() != 4 || this.mainApp.getGameMode() == 4 && this.trainingHintIndex >= 3) {
                                    this.player.setState(Fighter.STATE_PUNCH_2);
                                    this.trainingProgressPunch2 = true;
                                }
                            } else if (keyCode == Canvas.KEY_NUM7) {
                                if (this.mainApp.getGameMode() != 4 || this.mainApp.getGameMode() == 4 && this.trainingHintIndex >= 4) {
                                    this.player.setState(Fighter.STATE_KICK_1);
                                    this.trainingProgressKick1 = true;
                                }
                            } else if (keyCode == Canvas.KEY_NUM4) {
                                if (this.mainApp.getGameMode() != 4 || this.mainApp.getGameMode() == 4 && this.trainingHintIndex >= 4) {
                                    this.player.setState(Fighter.STATE_KICK_2);
                                    this.trainingProgressKick2 = true;
                                }
                            } else if (keyCode != Canvas.KEY_POUND && keyCode != this.getKeyCode(Canvas.FIRE)) {
                                if (keyCode == Canvas.KEY_STAR) {
                                    this.mainApp.toggleSound();
                                }
                            } else if (this.mainApp.getGameMode() != 4 || this.mainApp.getGameMode() == 4 && this.trainingHintIndex >= 5) {
                                this.player.trySpecialShot();
                                this.trainingProgressSpecial = true;
                            }
                        } else if (this.mainApp.getGameMode() != 4 || this.mainApp.getGameMode() == 4 && this.trainingHintIndex >= 2) {
                            this.player.setState(Fighter.STATE_BLOCK);
                            this.trainingProgressBlock = true;
                        }
                    } else if (this.mainApp.getGameMode() != 4 || this.mainApp.getGameMode() == 4 && this.trainingHintIndex >= 1) {
                        this.player.setState(Fighter.STATE_JUMP);
                        this.trainingProgressJump = true;
                    }
                } else {
                    this.player.setState(Fighter.STATE_WALK_RIGHT);
                    this.trainingProgressWalkRight = true;
                }
            } else {
                this.player.setState(Fighter.STATE_WALK_LEFT);
                this.trainingProgressWalkLeft = true;
            }

        }
    }

    /**
     * Only walking ends when a key is released. Any other state is left as it is, whichever key
     * was let go.
     */
    protected void keyReleased(int keyCode) {
        if (this.player.getState() == Fighter.STATE_WALK_LEFT || this.player.getState() == Fighter.STATE_WALK_RIGHT) {
            this.player.setState(Fighter.STATE_IDLE);
        }

    }

    /**
     * Index 0 to 8 selects a clip from SOUND_FILE_NAMES; 9 and 10 are the current fighters'
     * voices. Effects whose state reads 0 are stopped first. An exception is printed and the clip
     * is skipped.
     */
    public void playSound(int i) {
        if (this.mainApp.isSoundOn()) {
            try {
                for(int k = 0; k < this.soundEffects.length; ++k) {
                    if (this.soundEffects[k].getState() == 0) {
                        this.soundEffects[k].stop();
                    }
                }

                this.soundEffects[i].play(1);
            } catch (Exception e) {
                System.out.println(e);
            }


        }
    }

    /**
     * Match setup before the first round. It clears the victory and prompt flags, stops an old
     * countdown thread, and drops the thread reference so startRound's resumeGame starts a new
     * loop.
     */
    public void startFight(int player1Type, int player2Type) {
        this.tournamentVictory = false;
        this.survivalVictory = false;
        this.continuePromptVisible = false;
        this.gameRunning = true;
        this.gameThread = null;
        if (this.continuePromptThread != null) {
            this.continuePromptThread.requestStop();
            this.continuePromptThread = null;
        }

        System.gc();
        this.returnToMenu = false;
        // Puts the two chosen fighters' voices into the spare sound slots 9 and 10.
        this.soundEffects[9] = this.fighterVoiceSounds[player1Type];
        this.soundEffects[10] = this.fighterVoiceSounds[player2Type];
        System.gc();

        // Math.abs of the remainder gives a stage index from 0 to length-1, even when nextInt is
        // negative.
        this.currentArenaIndex = Math.abs(this.random.nextInt() % this.mainApp.getAssets().stageImages.length);
        this.arenaImages = this.mainApp.getAssets().stageImages[this.currentArenaIndex];
        this.getGame().getAssets().loadFighter(player1Type);
        this.getGame().getAssets().loadFighter(player2Type);
        // Fighter objects are made once and reused across matches; loadType switches their type.
        if (this.player == null) {
            this.player = new Fighter(this, false);
        }

        if (this.opponent == null) {
            this.opponent = new Fighter(this, true);
        }

        this.player.loadType((byte)player1Type);
        this.opponent.loadType((byte)player2Type);
        // Survival (mode 3) starts the player with doubled stamina.
        if (this.mainApp.getGameMode() == 3) {
            this.player.setHp(this.player.getHp() * 2);
        }

        System.gc();
        this.currentRound = 0;
        this.roundsWon[0] = 0;
        this.roundsWon[1] = 0;
        this.matchStartMemory = WFightN60.getFreeMemory();
        this.startRound();
    }

    /**
     * Resets the camera, frame count and clocks, and resets both fighters. In mode 3 the player's
     * stamina carries over from the previous round. If it had reached 0, it is refilled to the
     * type's maximum.
     */
    public void startRound() {
        this.cameraX = 0;
        this.frameCount = 0L;
        this.elapsedSeconds = 0;
        this.countdownTimer = 0;
        int savedStamina = 0;
        if (this.mainApp.getGameMode() == 3) {
            savedStamina = this.player.getHp();
        }

        this.player.reset();
        if (this.mainApp.getGameMode() == 3) {
            this.player.setHp(savedStamina);
            if (savedStamina == 0) {
                this.player.setHp(BattleTables.maxStamina[this.player.getType()]);
            }
        }

        this.opponent.reset();
        // Rounds are numbered only when a rounds setting is active and the mode is not 0;
        // otherwise the banner just says go.
        if (this.getGame().getRoundsSetting() != 0 && this.getGame().getGameMode() != 0) {
            ++this.currentRound;
            this.roundCallText = "Round " + this.currentRound;
        } else {
            this.roundCallText = "GO!!!";
        }

        this.roundEnded = false;
        this.timeOut = false;
        // Outside training the gong sounds and a 20-frame banner starts. The run loop pauses
        // fighters during it, and updateRound restarts the clock when it ends.
        if (this.mainApp.getGameMode() != 4) {
            this.resumeGame();
            this.playSound(8);
            this.startCountdown();
        } else {
            // Training restarts at the first hint with every move flag cleared and the clock
            // running at once.
            this.trainingHintIndex = 0;
            this.trainingTransitionCounter = 0;
            this.trainingProgressWalkLeft = false;
            this.trainingProgressWalkRight = false;
            this.trainingProgressJump = false;
            this.trainingProgressBlock = false;
            this.trainingProgressPunch1 = false;
            this.trainingProgressPunch2 = false;
            this.trainingProgressKick1 = false;
            this.trainingProgressKick2 = false;
            this.trainingProgressSpecial = false;
            this.resumeGame();
            this.roundStartTime = System.currentTimeMillis();
        }

    }

    public void startCountdown() {
        this.countdownTimer = 20;
    }

    /**
     * Adds the paused span to roundStartTime so elapsed time skips the pause. run also resets
     * roundStartTime when a new thread begins. A thread is started only when none is referenced,
     * after gameRunning is cleared so its loop runs.
     */
    public void resumeGame() {
        this.gamePaused = false;
        this.roundStartTime += System.currentTimeMillis() - this.lastPauseTime;
        if (this.gameThread == null) {
            this.gameRunning = false;
            this.gameThread = new Thread(this);
            this.gameThread.start();
        }

    }

    public void stopGame() {
        // Setting gameRunning to true ends the run loop. The thread reference stays until
        // startFight drops it, so a resumeGame while the loop ends starts no second thread.
        this.gameRunning = true;
    }

    public void quitGame() {
        this.returnToMenu = true;
        this.gameRunning = true;
    }

    /**
     * Records when the pause began so that resumeGame can shift the round clock.
     */
    public void pauseGame() {
        this.gamePaused = true;
        this.lastPauseTime = System.currentTimeMillis();
    }

    /**
     * Pauses the fight whenever the canvas leaves the screen.
     */
    protected void hideNotify() {
        this.pauseGame();
    }

    protected void showNotify() {
        this.mainApp.applyLights();
        this.resumeGame();
    }

    public WFightN60 getGame() {
        return this.mainApp;
    }

    public Fighter getPlayer() {
        return this.player;
    }

    public Fighter getOpponent() {
        return this.opponent;
    }

    public int getCameraX() {
        return this.cameraX;
    }

    public int getSecondsElapsed() {
        return this.elapsedSeconds;
    }

    /**
     * The caller passes the loser; the winner is the other fighter. A player win adds to slot 0
     * and plays win_raund, and in mode 3 adds a quarter of the maximum stamina, capped at twice
     * the maximum. Example: maximum 100 and hp 180 give 205, capped to 200. An opponent win adds
     * to slot 1 and plays die_raund.
     */
    public void onRoundWon(Fighter loser) {
        Fighter winner = this.getOpponent();
        if (winner == loser) {
            winner = this.getPlayer();
            ++this.roundsWon[0];
            this.playSound(6);
            if (this.mainApp.getGameMode() == 3) {
                int stamina = this.player.getHp();
                stamina += BattleTables.maxStamina[this.player.getType()] / 4;
                if (stamina > BattleTables.maxStamina[this.player.getType()] * 2) {
                    stamina = BattleTables.maxStamina[this.player.getType()] * 2;
                }

                this.player.setHp(stamina);
            }
        } else {
            ++this.roundsWon[1];
            this.playSound(4);
        }

        this.roundCallText = BattleTables.fighterNames[winner.getType()] + " Won!";
        this.startCountdown();
        this.roundEnded = true;
    }

    /**
     * The player must win more rounds than the rounds setting; a setting of 1 needs two wins.
     */
    public boolean isMatchWon() {
        return this.roundsWon[0] > this.getGame().getRoundsSetting();
    }

    /**
     * Called once per frame by run outside training. While a banner runs it only counts down; when
     * the banner ends it either starts the next round, ends the match, or resumes the fight;
     * otherwise it advances the clock, camera and time limit.
     */
    private void updateRound() {
        if (this.countdownTimer > 0) {
            --this.countdownTimer;
            if (this.countdownTimer != 0) {
                return;
            }

            if (this.roundEnded || this.timeOut) {
                // While neither side has won more rounds than the setting, the game thread waits 3
                // seconds on the result banner and then starts the next round.
                if (this.roundsWon[0] <= this.getGame().getRoundsSetting() && this.roundsWon[1] <= this.getGame().getRoundsSetting()) {
                    try {
                        Thread.sleep(3000L);
                    } catch (Exception e) {
                    }

                    this.startRound();
                    return;
                }

                // The match is over. It plays win_game if the player has more round wins,
                // otherwise die_game, and ends the loop after this frame.
                if (this.roundsWon[0] > this.roundsWon[1]) {
                    this.playSound(7);
                } else {
                    this.playSound(5);
                }

                this.stopGame();

                try {
                    Thread.sleep(3000L);
                } catch (Exception e) {
                }

                // After a won mode 2 or 3 match, the next opponent type is the current one plus 1,
                // skipping the player's type. Example: player 7 and opponent 6 give 7, then 8,
                // which runs past the 8 types and means every opponent is beaten.
                if (this.isMatchWon() && (this.mainApp.getGameMode() == 2 || this.mainApp.getGameMode() == 3)) {
                    int lastPlayerType = this.getPlayer().getType();
                    int lastOpponentType = this.getOpponent().getType();
                    ++lastOpponentType;
                    if (lastOpponentType == lastPlayerType) {
                        ++lastOpponentType;
                    }

                    if (lastOpponentType >= 8) {
                        this.tournamentVictory = this.mainApp.getGameMode() == 2;
                        this.survivalVictory = this.mainApp.getGameMode() == 3;
                        // The victory text is painted at once and held for 3 seconds before the
                        // loop exits and run picks the next screen.
                        this.repaint();
                        this.serviceRepaints();

                        try {
                            Thread.sleep(3000L);
                        } catch (Exception e) {
                        }
                    }
                }
            } else {
                // A round-start banner has ended. The fight resumes and the clock restarts from
                // now, so banner time is not counted.
                this.resumeGame();
                this.roundStartTime = System.currentTimeMillis();
            }
        } else {
            this.elapsedSeconds = (int)(System.currentTimeMillis() - this.roundStartTime) / 1000;
            // cameraX is the midpoint of both fighters' x positions and acts as the camera
            // scroll offset for floor and background.
            this.cameraX = (this.opponent.getPosX() + this.player.getPosX()) / 2;
            ++this.frameCount;
            // Time limits apply only in modes 1 to 3: setting 0 ends the round at 50 seconds,
            // setting 1 at 100, and any other setting has no limit. A timeout gives no round win
            // to either side.
            if (this.mainApp.getGameMode() == 1 || this.mainApp.getGameMode() == 2 || this.mainApp.getGameMode() == 3) {
                if (this.mainApp.getTimeSetting() == 0 && this.elapsedSeconds >= 50 || this.mainApp.getTimeSetting() == 1 && this.elapsedSeconds >= 100) {
                    this.roundCallText = "TIME!";
                    this.startCountdown();
                    this.timeOut = true;
                }

            }
        }
    }

    /**
     * Runs each frame in mode 4. It keeps the opponent 100 px right of the player and the camera
     * halfway between them. When the current stage's moves have all been tried, it waits
     * TRAINING_STAGE_DURATION frames (about 3.75 s at 75 ms a frame) and then moves to the next
     * hint.
     */
    private void updateTraining() {
        this.elapsedSeconds = (int)(System.currentTimeMillis() - this.roundStartTime) / 1000;
        this.opponent.setPosX(this.player.getPosX() + 100);
        this.cameraX = this.player.getPosX() + 50;
        ++this.frameCount;
        if (this.trainingTransitionCounter == 0) {
            if (this.trainingHintIndex == 0 && this.trainingProgressWalkLeft && this.trainingProgressWalkRight) {
                this.trainingTransitionCounter = TRAINING_STAGE_DURATION;
            } else if (this.trainingHintIndex == 1 && this.trainingProgressJump) {
                this.trainingTransitionCounter = TRAINING_STAGE_DURATION;
            } else if (this.trainingHintIndex == 2 && this.trainingProgressBlock) {
                this.trainingTransitionCounter = TRAINING_STAGE_DURATION;
            } else if (this.trainingHintIndex == 3 && this.trainingProgressPunch1 && this.trainingProgressPunch2) {
                this.trainingTransitionCounter = TRAINING_STAGE_DURATION;
            } else if (this.trainingHintIndex == 4 && this.trainingProgressKick1 && this.trainingProgressKick2) {
                this.trainingTransitionCounter = TRAINING_STAGE_DURATION;
            } else if (this.trainingHintIndex == 5 && this.trainingProgressSpecial) {
                this.trainingTransitionCounter = TRAINING_STAGE_DURATION;
            }
        } else {
            --this.trainingTransitionCounter;
            if (this.trainingTransitionCounter == 0) {
                ++this.trainingHintIndex;
            }
        }

    }

    public long getFrameCount() {
        return this.frameCount;
    }

    public void showContinuePrompt() {
        // Prompt counts down 10 seconds on its own thread, reusing elapsedSeconds for the shown
        // digits; one of the continues left is spent.
        this.continuePromptVisible = true;
        this.continuePromptThread = new CountdownThread(this);
        this.continuePromptThread.start();
        this.mainApp.setContinuesLeft(this.mainApp.getContinuesLeft() - 1);
    }

    /**
     * Game thread body. Each frame it updates the fighters when shown and not paused, pauses once
     * when a banner starts, runs round or training logic and repaints synchronously. After the
     * loop, the mode decides the next screen.
     */
    public void run() {
        this.roundStartTime = System.currentTimeMillis();

        while(!this.gameRunning) {
            if (this.isShown()) {
                if (!this.gamePaused) {
                    this.player.update();
                    if (this.mainApp.getGameMode() != 4) {
                        this.opponent.update();
                    }
                }

                // Banners freeze the fighters. pauseGame records the time so that resumeGame later
                // excludes the banner from the round clock.
                if (this.countdownTimer > 0 && !this.gamePaused) {
                    this.pauseGame();
                }

                if (this.mainApp.getGameMode() != 4) {
                    this.updateRound();
                } else {
                    this.updateTraining();
                }

                this.repaint();
                this.serviceRepaints();
            }

            try {
                Thread.sleep(FRAME_DELAY);
            } catch (Exception e) {
            }
        }

        if (this.mainApp.getGameMode() == 0) {
            this.mainApp.showModeMenu();
        }

        if (this.mainApp.getGameMode() == 1) {
            this.mainApp.showModeMenu();
        }

        // Tournament (mode 2) and survival (mode 3) go to their next match after a won match or
        // when no continues are left; otherwise they offer a continue, unless the player quit.
        if (this.mainApp.getGameMode() == 2) {
            if (this.returnToMenu) {
                this.mainApp.showModeMenu();
            } else if (this.isMatchWon() || this.mainApp.getContinuesLeft() <= 0) {
                this.mainApp.nextMatch();
            } else {
                this.showContinuePrompt();
            }
        }

        if (this.mainApp.getGameMode() == 3) {
            if (this.returnToMenu) {
                this.mainApp.showModeMenu();
            } else if (this.isMatchWon() || this.mainApp.getContinuesLeft() <= 0) {
                this.mainApp.nextMatchSaved();
            } else {
                this.showContinuePrompt();
            }
        }

        if (this.mainApp.getGameMode() == 4) {
            this.mainApp.showModeMenu();
        }

    }

    /**
     * Background countdown for the continue prompt. It writes the canvas's roundStartTime and
     * elapsedSeconds directly, and when the count reaches zero it moves mode 2 or mode 3 on to its
     * next match.
     */
    public static class CountdownThread extends Thread {
        private boolean stopped;
        private final FightCanvas fightCanvas;

        public CountdownThread(FightCanvas fightCanvas) {
            this.fightCanvas = fightCanvas;
            this.stopped = false;
        }

        /**
         * Only sets a flag (Thread.stop is final on the host); the loop checks it every 75 ms and
         * before it acts on the countdown, since a key's new fight resets elapsedSeconds to 0.
         */
        public void requestStop() {
            this.stopped = true;
        }

        /**
         * Restarts the shared clock, then each frame shows 10 minus the whole seconds passed; 3.5
         * s passed shows 7.
         */
        public void run() {
            this.fightCanvas.roundStartTime = System.currentTimeMillis();

            while(!this.stopped) {
                if (this.fightCanvas.isShown()) {
                    this.fightCanvas.elapsedSeconds = 10 - (int)(System.currentTimeMillis() - this.fightCanvas.roundStartTime) / 1000;
                    this.fightCanvas.repaint();
                    this.fightCanvas.serviceRepaints();
                    // Stops itself before moving on, so a zero count acts only once. A stop
                    // already requested by keyPressed prevents the move.
                    if (this.fightCanvas.elapsedSeconds <= 0 && !this.stopped) {
                        this.requestStop();
                        if (this.fightCanvas.mainApp.getGameMode() == 2) {
                            this.fightCanvas.mainApp.nextMatch();
                        } else if (this.fightCanvas.mainApp.getGameMode() == 3) {
                            this.fightCanvas.mainApp.nextMatchSaved();
                        }
                    }
                }

                try {
                    Thread.sleep(FRAME_DELAY);
                } catch (Exception e) {
                }
            }

        }
    }
}
