import javax.microedition.lcdui.Image;

/**
 * The images that the screens share. load() reads them on the splash screen's loading thread,
 * counting progress up to 40 for its bar; a fighter's frames past the first are read by
 * loadFighter() when a fight first needs them.
 */
public class GameAssets {
    /**
     * Set once load() ends. From then on loadImage() stops counting, so the reads in loadFighter()
     * leave progress at its final value.
     */
    public boolean loaded;
    public int progress;
    // load() reads this many images; the last one brings progress to 40.
    private static final int IMAGE_COUNT = 41;
    /**
     * This counts reads, not successes, so a missing image still moves the bar.
     */
    private int imagesRead;

    // Menus: the cursor holds 8 frames stacked, the blinking cursor 4, the toggle its on and off
    // halves side by side, the digits ten glyphs side by side.
    public Image titleImage;
    public Image stripImage;
    public Image toggleImage;
    public Image digitsImage;
    public Image infinityImage;
    public Image cursorImage;
    public Image cursorBlinkImage;
    public Image softkeyImage;

    // Fighter select: the slot holds its normal and selected halves stacked, the card and digit
    // sheets one frame per fighter stacked.
    public Image backgroundImage;
    public Image selectBackground;
    public Image slotImage;
    public Image tileImage;
    public Image cardSheet;
    public Image digitSheet;

    // Fights: the bar sheets hold one row per fighter type, each stage its near and far layer,
    // each hit effect two frames stacked. cardImageTable holds the 11 frames of each fighter.
    public Image healthBarImage;
    public Image energyBarImage;
    public Image koImage;
    public Image[][] stageImages = new Image[4][2];
    public Image[] hitEffectImages = new Image[8];
    public Image[][] cardImageTable = new Image[8][11];

    /**
     * Reads 8 menu, 6 select, 8 first-frame, 3 bar, 8 stage and 8 hit images, 41 in all, which
     * matches IMAGE_COUNT. If an image is added here without raising that count, progress goes
     * past 40.
     */
    public void load() {
        titleImage = loadImage("title");
        stripImage = loadImage("strip");
        toggleImage = loadImage("toggle");
        digitsImage = loadImage("digits");
        infinityImage = loadImage("infinity");
        cursorImage = loadImage("cursor");
        cursorBlinkImage = loadImage("cursor_blink");
        softkeyImage = loadImage("softkey");

        backgroundImage = loadImage("select_bg");
        selectBackground = loadImage("select_done");
        slotImage = loadImage("slot");
        tileImage = loadImage("tile");
        cardSheet = loadImage("cards");
        digitSheet = loadImage("numbers");
        for (int i = 0; i < cardImageTable.length; i++) {
            cardImageTable[i][0] = loadImage("fighter" + i + "_0");
        }

        healthBarImage = loadImage("health_bar");
        energyBarImage = loadImage("energy_bar");
        koImage = loadImage("ko");
        for (int i = 0; i < stageImages.length; i++) {
            stageImages[i][0] = loadImage("stage" + i + "_near");
            stageImages[i][1] = loadImage("stage" + i + "_far");
        }
        for (int i = 0; i < hitEffectImages.length; i++) {
            hitEffectImages[i] = loadImage("hit" + i);
        }
        loaded = true;
    }

    /**
     * Frame 0 comes from load(). Only frames 1..10 that are still null are read, so a repeat fight
     * reads nothing, and a frame that failed to load is tried again.
     */
    public void loadFighter(int type) {
        for (int i = 1; i < cardImageTable[type].length; i++) {
            if (cardImageTable[type][i] == null) {
                cardImageTable[type][i] = loadImage("fighter" + type + "_" + i);
            }
        }
    }

    private Image loadImage(String name) {
        Image image = null;
        // A missing or unreadable image is printed and left null, and loading carries on.
        try {
            image = Image.createImage("/images/" + name + ".png");
        } catch (Exception e) {
            System.out.println(e + "   " + name);
        }
        if (!loaded) {
            imagesRead++;
            // With 41 images, the 20th read gives 40 * 20 / 41 = 19 and the 41st gives exactly 40.
            progress = 40 * imagesRead / IMAGE_COUNT;
        }
        return image;
    }
}
