/*
 * Runs the game's front end as a MIDlet: a splash screen that waits for the asset loader, a single
 * menu canvas that serves as the main, pause and mode menu, an options screen, help and about
 * pages, and the chain of matches played on the fight canvas. The MIDlet keeps a static instance
 * that the nested canvases call back into for navigation. It owns the six-byte settings array,
 * which is read from and written to the record store and which the options screen edits in place.
 * Each nested canvas runs its own animation thread, started by the method that shows it. A select
 * or Back key stops that thread, and the menu and help screens then make the next screen change
 * from the thread's exit path. Screens are created on first use and reused, and System.gc() is
 * requested after most screen changes.
 */
import com.nokia.mid.sound.Sound;
import com.nokia.mid.ui.DeviceControl;
import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.DirectUtils;
import com.nokia.mid.ui.FullCanvas;

import java.io.InputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.InvalidRecordIDException;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

/**
 * Also receives LCDUI commands; the nested canvases reach this object through the static instance
 * field.
 */
public class WFightN60 extends MIDlet implements CommandListener {

    /**
     * Set in the constructor and cleared by exitApp; every nested canvas navigates through it.
     */
    private static WFightN60 instance;

      
    
    
    
// Application constants & static variables  
 public byte[] settings = new byte[6];
    /**
     * Indexes into settings. SetupCanvas uses its row number directly as a settings index, so
     * sound, difficulty, rounds and time must keep positions 0 to 3.
     */
    private static final int soundSetting=0; 
    private static final int difficultySetting=1;
    private static final int roundsSetting=2;
    private static final int timeSetting=3;
    private static final int lightsSetting=4;
    private static final int vibrationSetting=5;
   
    /**
     * A value is advanced by one and wrapped to 0 on reaching its entry here: rounds at 2 becomes
     * 3, which equals its maximum of 3, so it wraps to 0.
     */
    private static final int[] settingMaxValues=new int[]{2,2,3,3,2,2};//Stores max value (number of settings) for every setting 

    
// Application state variables
    
    GameAssets assets;
    /**
     * Main menu item chosen last. MenuCanvas writes it on a selection and showMainMenu puts the
     * cursor back on it; Back in the pause menu resets it to 0.
     */
    private int menuSelection;
    public FightCanvas fightScreen;
    /**
     * Index of the mode menu item last chosen, 0 to 4, set from MenuCanvas and read back by
     * showModeMenu to restore the cursor.
     */
    private int gameMode;
    
// Application constants
    public static final int menuStart = 0;
    public static final int menuOptions = 1;
    public static final int menuHelp = 2;
    public static final int menuAbout= 3;
    public static final int menuExit= 4;   

// Sound related variables
    
    
    private Sound soundPlayer;
    /**
     * True when the media Manager class can be loaded. HelpCanvas adds it as 0 or 1 to choose
     * between two pages for the last help topic.
     */
    private boolean mediaAvailable;

    
// Game related constants and variables    
    
    public static final int difficultyEasy= 0;
    public static final int difficultyHard=1;
    
  

    
// Screen objects and related variables
    
    
    private int continuesLeft;
    /**
     * Canvases created on first use and reused afterwards. The match setup screen can also be
     * created by MenuCanvas and nextMatch when it is still null.
     */
    private MenuCanvas menuScreen;
    private SetupCanvas optionsScreen;
    private HelpCanvas helpScreen;
    private SelectionCanvas matchSetupScreen;
   
    

    
// Constructor

    public WFightN60() {
        // Assigned first so that code running later through the static instance finds this object.
        instance = this;
        // Settings must be loaded before anything reads them, including the sound check in
        // playStartSound.
        loadSettings();
        menuSelection= 0;
       
        try {
             // Reads up to 13000 bytes of the start clip into a fixed buffer. If the resource or
             // the Sound cannot be created, the error is printed and soundPlayer stays null;
             // playStartSound and stopSound then end in their catch blocks.
             InputStream is = getClass().getResourceAsStream("/sounds/start.amr");
            byte[] data = new byte[13000]; 
            is.read(data, 0, data.length); 
            is.close();
            soundPlayer = new Sound(data,5);
        } 
        catch (Exception e) {System.out.println("Sound Error");}
            
    try {
            // Checks for the Mobile Media API by loading its Manager class; no object of it is
            // created.
            Class.forName("javax.microedition.media.Manager");
            mediaAvailable = true;
} catch(ClassNotFoundException e) {
            mediaAvailable = false;
}
        System.gc();
        
    }
    
// Helpers
    
    public static final long getFreeMemory() {
        // Requests a collection before reading free memory, so the reading is taken after
        // unreachable objects have had a chance to be freed, and requests another before
        // returning.
        Runtime runtime = Runtime.getRuntime();
        System.gc();
        long freeMemory = runtime.freeMemory();
        System.gc();
        return freeMemory;
    }
    
    /**
     * Converts each pair of characters to one byte by base-16 parsing. A pair that does not parse
     * becomes 0, and with an odd length the last character is dropped. For example "0aff" gives
     * {10, -1}, because 0xff is 255 and the cast to byte wraps it to -1.
     */
    public static final byte[] hexToBytes(String hex) {
        byte[] bytes= new byte[hex.length()/2];
        for (int i= 0; i<bytes.length; i++) {
            String s= hex.substring(i*2, i*2+2);
            int data;
            try {
                data= Integer.parseInt(s, 16);
            } 
            catch (Exception e) {data= 0;}
            bytes[i]= (byte)data;
        }
        return bytes;
    }
    
// Sound playback methods

    public void playClickIfOn() {
    // Check audio setting:
    if (isSoundOn()) {
    }
}
    
    /**
     * Plays the clip loaded in the constructor once, and only while the sound setting is on; any
     * failure, including a null player, is swallowed.
     */
    public void playStartSound() {
    // Check audio setting:
    if (isSoundOn())
    try {
        soundPlayer.play(1);
    } 
        catch (Exception e){}
    }

    /**
     * Stops the clip only while the sound setting is on; errors are ignored.
     */
    public void stopSound() {
        // Check audio setting:
        if (isSoundOn())
        try {
            soundPlayer.stop();
        } 
            catch (Exception e){}
    }
     

    /**
     * MIDlet lifecycle
     */
    public void startApp() {
        // Each start shows a new splash screen, which loads the assets and then moves on to the
        // main menu.
        showSplash();
    }

    public void pauseApp() {
        // No action required
    }

    public void destroyApp(boolean unconditional) {
        // No action required
    }
    
    /**
     * Runs destroyApp and ignores any exception from it, then tells the platform the MIDlet has
     * finished and clears the static instance.
     */
    public static void exitApp() {
    try{instance.destroyApp(true);}catch(Exception ex){}
    instance.notifyDestroyed();
    instance = null;
    }
    
    protected void reapplyLights() 
        {
            // Lets subclasses or callers reapply the backlight rule in applyLights.
            instance.applyLights();
        }
    
    protected void onHide() 
        {

        }

    /**
     * EXIT leaves the application, BACK returns to the main menu, and other command types are
     * ignored.
     */
    public   void commandAction(Command command, Displayable displayable) {
        if (command.getCommandType() == Command.EXIT) {
            exitApp();
        } 
        else if (command.getCommandType() == Command.BACK) {
            showMainMenu();
        }
    }

    
    /**
     * RMS operations. Settings are loaded at startup and saved when the user leaves the options menu
     */
     public void loadSettings() {
        // Opens the fight_setup store, creating it if it is missing, and reads the six settings
        // from record 1.
        try {
            RecordStore rs= RecordStore.openRecordStore("fight_setup", true);
            try {
                // Only settings.length bytes are copied from the record.
                byte[] data= rs.getRecord(1);
                for (int i= 0; i<settings.length; i++)
                settings[i]= data[i];
            } 
                catch (InvalidRecordIDException e) {

                // A new store has no record 1, so these defaults are used; they are not written
                // until saveSettings runs. If opening the store fails instead, settings keeps the
                // all-zero array from its field initializer: sound off, easy, one round, time 50,
                // lights off, vibration off.
                settings = new byte[]{
                    1,//soundSetting(1 - on, 0 - off)
                    0,//difficultySetting(0 - easy, 1- hard)
                    1,//roundsSetting(0 - one round, 1 - three rounds, 2 - five rounds)
                    1,//timeSetting(0 - 50, 1 - 100, 2 - infinity)
                    1,//lightsSetting(1 -on, 0 - off)  
                    1 //vibrationSetting(1 -on, 0 - off)  
                 };
            }
            // Closed on the normal path after reading or after falling back to the defaults.
            rs.closeRecordStore();
        } 
            catch (RecordStoreException e) {
            System.out.println("RS exception: " + e);
        }
    }
    
    /**
     * Overwrites record 1 with a copy of the current settings, or adds the record when the store
     * lacks it. In a store with no records the first added record gets ID 1, so the next
     * loadSettings finds it.
     */
    public void saveSettings() {
        try {
            RecordStore rs= RecordStore.openRecordStore("fight_setup", true);
            byte[] data = new byte[settings.length];
            for (int i= 0; i<settings.length; i++)
                data[i] = settings[i];
            try {
                rs.setRecord(1, data, 0, settings.length);
            } 
                catch (InvalidRecordIDException e) {
                rs.addRecord(data, 0, settings.length);
            }
            rs.closeRecordStore();
        } 
            catch (RecordStoreException e) {
            System.out.println("RS exception: " + e);
        }
    }
    
    
    /**
     * Accessors
     */
    
    
    public int getContinuesLeft() {
        return continuesLeft;
    }
    /**
     * MenuCanvas sets this to 3 each time a game mode is chosen.
     */
    public void setContinuesLeft(int count){
    continuesLeft = count;
}
    
    /**
     * Returns 1 or 0 rather than a boolean so HelpCanvas can add it directly to a page index.
     */
    public int getMediaAvailable() {
        return mediaAvailable?1:0;
    }
    
    public GameAssets getAssets() {
        
        return assets;
    }
    
    
    

    /**
     * 1 - x flips 1 to 0 and 0 to 1; the result is stored only when the options screen saves.
     */
    public void toggleSound() {
        settings[soundSetting] = (byte)(1 - settings[soundSetting]);
    }
    
    public boolean isSoundOn() {
        return settings[soundSetting] == 1;
    }
    public boolean isVibrationOn() {
        return settings[vibrationSetting] == 1;
    }
    
    /**
     * Compares the stored difficulty byte with difficultyEasy (0).
     */
    public boolean isEasy() {
        return settings[difficultySetting] == difficultyEasy;
    }
    
    /**
     * Returns 0, 1 or 2; SetupCanvas draws these as 50, 100 and an infinity image.
     */
    public byte getTimeSetting()
    {
    return settings[timeSetting];
    }
    
    
    /**
     * Returns 0, 1 or 2; SetupCanvas shows it as 1 + 2 * value, so 1, 3 or 5.
     */
    public byte getRoundsSetting()
    {
    return settings[roundsSetting];
    }
    
    /**
     * With the lights setting on, sets light 0 to level 100 through the Nokia DeviceControl API.
     * When the setting is off nothing is changed. The canvases call this from showNotify, so it
     * runs again each time one of them becomes visible.
     */
    public byte applyLights() {
    if (settings[lightsSetting] == 1)
        DeviceControl.setLights(0, 100);
    return settings[lightsSetting];
    
}
    
    /**
     * Navigation methods
     */
    
    public void showMainMenu() {

        // One MenuCanvas serves the main, pause and mode menus. setMenuKind must run before
        // setSelectedItem because it resets the selection to 0.
        if (menuScreen == null) {

            menuScreen= new MenuCanvas(this);

        }
        menuScreen.setMenuKind(MenuCanvas.modeMain);

        menuScreen.setSelectedItem(menuSelection);

        // Each call starts a new animation thread, which runs until a selection or Back stops it.
        menuScreen.startAnim();

        Display.getDisplay(this).setCurrent(menuScreen);

        System.gc();

    }
    
    public void showPauseMenu() {

        if (menuScreen == null) {

            menuScreen= new MenuCanvas(this);

        }
        // No setSelectedItem here, so the pause menu always opens on its first item, Continue.
        menuScreen.setMenuKind(MenuCanvas.modePause);

        menuScreen.startAnim();

        Display.getDisplay(this).setCurrent(menuScreen);

        System.gc();

    }
    
     public void showModeMenu() {

        if (menuScreen == null) {

            menuScreen= new MenuCanvas(this);

        }
        menuScreen.setMenuKind(MenuCanvas.modeGameSelect);

        // Puts the cursor back on the game mode chosen last time.
        menuScreen.setSelectedItem(getGameMode());

        menuScreen.startAnim();

        Display.getDisplay(this).setCurrent(menuScreen);

        System.gc();

    }
    public void showSplash() {
        // The Display keeps the splash canvas current, so the local reference can be dropped.
        // startLoader begins the thread that shows the logo, waits for loading and then opens the
        // main menu.
        SplashCanvas splashScreen= new SplashCanvas(this);
        splashScreen.startLoader();
        Display.getDisplay(this).setCurrent(splashScreen);
        splashScreen= null;
        System.gc();
    }
    
    public void showHelp() {
        if (helpScreen == null) {
            helpScreen= new HelpCanvas(this);
        }
        // Help and about share one canvas; setMode chooses the page set and resets the help list.
        helpScreen.setMode(HelpCanvas.modeHelp);
        helpScreen.startAnim();
        Display.getDisplay(this).setCurrent(helpScreen);
        System.gc();
    }

    public void showAbout() {
        if (helpScreen == null) {
            helpScreen= new HelpCanvas(this);
        }
         helpScreen.setMode(HelpCanvas.modeAbout);
        helpScreen.startAnim();
        Display.getDisplay(this).setCurrent(helpScreen);
        System.gc();
    }

    public void showOptions() {
        if (optionsScreen == null) {
            optionsScreen= new SetupCanvas(this);
        }
        // Resets the selected row and the label column before the screen is shown again.
        optionsScreen.reset();
        optionsScreen.startAnim();
        Display.getDisplay(this).setCurrent(optionsScreen);
        System.gc();
    }
    
    
     public void showMatchSetup() {
        if (matchSetupScreen == null) {
            matchSetupScreen= new SelectionCanvas(instance);
        }
        
        // The setup screen is reset on each visit before it is made current.
        matchSetupScreen.reset();
        Display.getDisplay(this).setCurrent(matchSetupScreen);
        System.gc();
    }
     public void setGameMode(int mode)
     {
     gameMode = mode;
     }
     
       public int getGameMode()
     {
     return gameMode;
     }
     
          /**
           * Creates the fight canvas on first use. On later fights it first sleeps one second for
           * each of the two fighters whose cardImageTable entry at index 1 is not null, so with
           * both set the calling thread waits 2000 ms before the fight starts.
           */
          public void startFight(int playerType,int opponentType)
            {
                if (fightScreen == null) {
                fightScreen= new FightCanvas(instance);
            }
                else
                {
                    
                    
                    int count = 0;
                    if(getAssets().cardImageTable[playerType][1]!=null)count+=1000;
                    if(getAssets().cardImageTable[opponentType][1]!=null)count+=1000;
                    
                    if(count>0)
                        try{Thread.currentThread().sleep(count);}catch(Exception e){}
                }
                // The fight is set up before its canvas becomes current.
                fightScreen.startFight(playerType,opponentType);
                
                Display.getDisplay(instance).setCurrent(fightScreen);
                 
            }
          /**
           * After a won match the player keeps the same fighter and faces the next opponent type,
           * skipping the player's own type; types end at 7. For example, player 3 after beating 2
           * gets 3, which is skipped to 4. Player 7 after beating 6 gets 7, then 8, which ends the
           * run at the main menu. A lost match also returns to the main menu.
           */
          public void nextMatch()
            {
                if(fightScreen.isMatchWon())
                {
                    int nextPlayer = fightScreen.getPlayer().getType();
                    int nextOpponent = fightScreen.getOpponent().getType()+1;
                    if(nextOpponent==nextPlayer)nextOpponent++;
                    if(nextOpponent>=8)
                    {
                    instance.showMainMenu();
                    }
                    else
                    {
                        if (matchSetupScreen == null) {
                            matchSetupScreen= new SelectionCanvas(instance);
                        }
        
                        // The new pair is shown on the setup screen first; startFight then makes
                        // the fight screen current.
                        matchSetupScreen.selectPair(nextPlayer,nextOpponent);
                        Display.getDisplay(this).setCurrent(matchSetupScreen);
                        startFight(nextPlayer,nextOpponent);
                        

                        System.gc();
                    }
                    
                }
                else
                {
                instance.showMainMenu();
                }
            }
          
          /**
           * Same chain as nextMatch, except that the player's HP carries over from the match just
           * won.
           */
          public void nextMatchSaved()
            {
                if(fightScreen.isMatchWon())
                {
                    int nextPlayer = fightScreen.getPlayer().getType();
                    int nextOpponent = fightScreen.getOpponent().getType()+1;
                    // HP is read before startFight and written back after it, so the value from
                    // the previous match replaces whatever the new fight started with.
                    int hp = fightScreen.getPlayer().getHp();
                    if(nextOpponent==nextPlayer)nextOpponent++;
                    if(nextOpponent>=8)
                    {
                    instance.showMainMenu();
                    }
                    else
                    {
                        if (matchSetupScreen == null) {
                            matchSetupScreen= new SelectionCanvas(instance);
                        }
        
                        matchSetupScreen.selectPair(nextPlayer,nextOpponent);
                        Display.getDisplay(this).setCurrent(matchSetupScreen);
                        startFight(nextPlayer,nextOpponent);
                        fightScreen.getPlayer().setHp(hp);
                        System.gc();
                    }
                    
                }
                else
                {
                instance.showMainMenu();
                }
            }
          
          public void resumeFight()
          {
          // Shows the existing fight canvas again without restarting it; the pause menu uses this
          // for Continue and for Back.
          Display.getDisplay(instance).setCurrent(fightScreen);
          }
          
          public void endMatch()
          {
              // The pause menu's End Game item leads here.
              fightScreen.quitGame();
              
          }
          
          
   

    /**
     * Splash screen canvas displays frames in a manner
     * similar to "slideshow"; progress bar also reflects loading progress.
 */
    public static class SplashCanvas extends FullCanvas implements Runnable {
       
        final WFightN60 game;
        
        /**
         * Value of assets.progress that fills the bar. The bar is 153 * progress / 40 pixels wide
         * from x 11, so progress 20 draws 76 pixels and progress 40 draws the full 153.
         */
        private int progressTotal;

        /**
         * -1 before the first frame, 0 for the logo and 1 for the splash while loading; 2 is
         * reached only briefly inside advanceFrame.
         */
        private int frameIndex;

        private String[] imagePaths;
       
          
        
        /**
         * Time of the last key press or frame change; run uses it for the 3 second wait on the
         * logo.
         */
        private long lastInputTime;
        private Image logoImage;
       
        /**
         * Set by requestStop and read by the run loop, which then ends after its current sleep.
         */
        private boolean stopped;
        private Thread loader;

        public SplashCanvas(WFightN60 game) {
            this.game= game;
            
            imagePaths= new String[] {
                "/logo.png",
                "/splash.png",
               
            };
            progressTotal= 40;
            frameIndex= -1;
        }
     

        
        /**
         * Any key advances at once, so the logo can be skipped before its 3 seconds. On the splash
         * frame a key leads to the menu only once loading has finished.
         */
        protected void  keyPressed(int keyCode) {
            lastInputTime= System.currentTimeMillis();
            advanceFrame();
        }

        /**
         * Moves to the next image, or past the last image tries to leave for the main menu.
         */
        private void advanceFrame() {
            
            frameIndex+= 1;
            
            if (frameIndex>= imagePaths.length) {
                
                // Past the last image the splash frame is held until GameAssets reports loaded.
                // frameIndex is stepped back, so the next call from run or a key press tries
                // again.
                if (game.assets == null || (game.assets != null && !game.assets.loaded)) {
                    
                    frameIndex-= 1;
                    
                } 
                else {

                    // Stop worker loading thread
                    requestStop();
                  
                    logoImage= null;
                   
                    System.gc();
                    
                    // Start main menu
                    game.showMainMenu();
                }
            } 
            else {
                try {
                    // If an image fails to load, the error is printed and the previous image, if
                    // there is one, stays on screen.
                    logoImage= Image.createImage(imagePaths[frameIndex]);
                } catch (Exception e) {
                    System.out.println(e + "   " + frameIndex);
                }
               
                
                // serviceRepaints makes the new frame paint before the loader thread below is
                // started.
                repaint();
                serviceRepaints();
                
                
                switch (frameIndex) {
                    
                   
                
                    // Entering the splash frame plays the start sound and starts a separate thread
                    // that builds and loads GameAssets. game.assets is assigned before load()
                    // runs, so paint can draw its progress while advanceFrame keeps waiting for
                    // loaded.
                    case 1: 
                        {
                            game.playStartSound();
                            
                            new Thread() {
                                public void run() {
                                    game.assets = new GameAssets();
                                    game.assets.load();
                                }
                            }
                            .start()
                            ;
                        }
                        break;
                }
                
            }
        }
        
        public void paint(Graphics g) {
            
            // The current image is centred on the screen; the bar is drawn only from frame 1 and
            // only once game.assets exists.
            if (logoImage != null) {
                g.drawImage(logoImage, getWidth()/2, getHeight()/2, Graphics.HCENTER | Graphics.VCENTER);
            }
            
            // Draw progress bar if loader (game.assets) initialized
            if (frameIndex>= 1 && game.assets != null) {
                
                g.setColor(0x00FF0000);
                g.fillRect(11, 200, 153 * game.assets.progress / progressTotal, 5);
            }
        }
        
        public void startLoader() {
            // Stops any earlier loader before replacing it with a new thread running this canvas.
            if (loader != null) {
                requestStop();
                loader= null;
            }
            loader= new Thread(this);
            loader.start();
        }
        
        public void requestStop() {
            stopped= true;
        }
        
        /**
         * Shows the logo at once, then polls every 100 ms. On the logo it advances after 3 seconds
         * without input. On the splash frame it calls advanceFrame on every pass, which either
         * holds the frame or, once the assets are loaded, stops this loop and opens the main menu.
         */
        public void run() {
            stopped= false;
            lastInputTime= System.currentTimeMillis();
            advanceFrame();
            while (!stopped ) {
                if (frameIndex == 1 || (frameIndex == 0
                    && System.currentTimeMillis() - lastInputTime >3000)) {
                    // advanceFrame() also auto-launches main menu
                    // when loading complete
                    lastInputTime= System.currentTimeMillis();
                    advanceFrame();
                }
                // From frame 1 on only the 8 pixel band of the bar at y=200 is repainted to save
                // work.
                if (frameIndex >= 1) {// Not first screen - repaint progressbar only
                    repaint(0, 200, getWidth(), 8);
                    serviceRepaints();
                }
                try { Thread.currentThread().sleep(100); } catch (Exception e) {}
            }
        }       
    }
    
    /**
     * Canvas for setup screen. User can turn audio on/off and set
     * fight difficulty, rounds and time.
     */
    public static class SetupCanvas extends FullCanvas implements Runnable { 
        /**
         * Edits the shared settings array in place; nothing is stored until Back is pressed.
         */
        final WFightN60 game;
        
        /**
         * Also used directly as the index into game.settings.
         */
        private int selectedRow;
        private int animFrame;

        
        /**
         * The cursor image is a vertical strip of this many frames.
         */
        private final byte frameCount = 8;
        /**
         * x of the labels, set to width / 5 by reset; values are drawn mirrored at width - columnX
         * - 10.
         */
        private int columnX;
        private String[] rowLabels;
        private String[] softkeyLabels;
        
        private boolean stopped;        
        private Thread animThread;
        
        private long lastInputTime;
        private boolean paused;
        private long timestamp;

        private boolean dirty;
        
        public SetupCanvas(WFightN60 game) {
            this.game= game; 
            // Only four rows, so lights and vibration cannot be changed on this screen. Each row's
            // index is also its settings index.
            rowLabels= new String[] {
                "Sound", "Difficulty","Rounds","Time"
            };
            softkeyLabels= new String[] {
                "Select", "Back"
            };
        }
        
        /**
         * Must run before the screen is shown, because columnX depends on getWidth() and starts at
         * 0.
         */
        public void reset() {
            selectedRow= 0;
            animFrame= 0; 
            columnX= getWidth()/5;
        }
        
        protected void showNotify() {
            // Reapplies the backlight rule each time this screen becomes visible.
            WFightN60.instance.applyLights();
        }

        protected void hideNotify() {

        } 
        
        protected void keyPressed(int keyCode) {
            lastInputTime= System.currentTimeMillis();
            if (keyCode == Canvas.KEY_NUM2
            || keyCode ==FullCanvas.KEY_UP_ARROW) {
                // Wraps from the first row to the last: with 4 rows, up from 0 gives 3, and down
                // from 3 gives 0.
                selectedRow= (selectedRow > 0)?(selectedRow - 1):(rowLabels.length - 1);
                repaint();
            } 
            else if (keyCode == Canvas.KEY_NUM8
            || keyCode ==FullCanvas.KEY_DOWN_ARROW) {
                selectedRow= (selectedRow < rowLabels.length - 1)?(selectedRow + 1):0;
                repaint();
            } 
                else if (keyCode == Canvas.KEY_NUM5
                || keyCode == FullCanvas.KEY_SOFTKEY1
                || keyCode ==getKeyCode(Canvas.FIRE)) {
                    game.playClickIfOn();
                    // The change takes effect in the shared settings at once and wraps at the
                    // row's entry in settingMaxValues.
                    game.settings[selectedRow] +=1;  
                    if(game.settings[selectedRow]>=settingMaxValues[selectedRow])game.settings[selectedRow] =0;
                    }
        
        
        // Back stores the settings, stops the cursor thread and returns straight to the main menu.
        if (keyCode ==FullCanvas.KEY_SOFTKEY2) {   
            WFightN60.instance.saveSettings();
            stopAnim();
            game.playClickIfOn();
            WFightN60.instance.showMainMenu();
            }
              
            
        }
        
        protected void paint(Graphics g) {
            
            g.setClip(0, 0, getWidth(), getHeight());
            
            g.setColor(0x00FFFFFF);
            g.fillRect(0, 0, getWidth(), getHeight());
            
            // Draw menu background
            g.setColor(0x000000FF);
            
            g.setFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_LARGE));
            // Title image at the top, then the strip image tiled across below it; width /
            // stripWidth + 1 copies also cover any partial tile at the right edge.
            g.drawImage(game.assets.titleImage, 0, 0, Graphics.LEFT | Graphics.TOP);
            for(int i=0;i<= getWidth()/game.getAssets().stripImage.getWidth();i++)
               g.drawImage(game.getAssets().stripImage, i*game.getAssets().stripImage.getWidth(), game.assets.titleImage.getHeight(), Graphics.LEFT | Graphics.TOP);
             
            // Draw menu items and selectors
            
            for (int i= 0; i<rowLabels.length; i+= 1) {
                // Rows are 22 pixels apart, and row 0's text baseline is title height + 42.
                int rowY= game.assets.titleImage.getHeight() + 20 + 22 * (i + 1);
                
                // Special labels for settigns
                // Draw sound on/off setting
                if (i == 0) // Audio
                { 
                    //Clip area
                    g.setClip(getWidth()-columnX-10, rowY-game.assets.toggleImage.getHeight(), game.assets.toggleImage.getWidth()/2, game.assets.toggleImage.getHeight());
                    // Shift the toggle image so that the half for the current setting is visible
                    int x = (1-game.settings[i])*game.assets.toggleImage.getWidth()/2;
                    // With a 40 pixel wide toggle image, sound on gives x = 0, so the left half
                    // shows in the 20 pixel clip. Sound off gives x = 20, which draws the image 20
                    // pixels further left so its right half fills the clip.
                    g.drawImage(game.assets.toggleImage, getWidth()-(columnX + 10 + x), rowY-game.assets.toggleImage.getHeight(), Graphics.LEFT | Graphics.TOP);
                    }  
                 
                // Draw difficulty setting text
                if (i == 1) { // Difficulty
                    
                    String text= game.isEasy() ? "Easy" : "Hard";
                    // width - columnX - 10 + toggleWidth / 4 is the centre of the toggle's visible
                    // half, so every value in the column shares the same centre line.
                    int x = getWidth()-(columnX + 10-game.assets.toggleImage.getWidth()/4);
                    g.setColor(0x00000000);
                    // Black drawn one pixel down and right, then white on top, gives a drop
                    // shadow.
                    g.drawString(text,x + 1, rowY + 1, Graphics.BOTTOM | Graphics.HCENTER);
                    g.setColor(0x00FFFFFF);
                    g.drawString(text, x, rowY, Graphics.BOTTOM | Graphics.HCENTER);
                }
                  
                 // Draw rounds setting
                 if (i == 2) {  
                    int x = getWidth()-(columnX + 10-game.assets.toggleImage.getWidth()/4);
                    // 1 + 2 * setting gives 1, 3 or 5, drawn as one digit that starts half a digit
                    // cell left of the column centre.
                    drawDigits(g,1+game.getRoundsSetting()*2,x-game.getAssets().digitsImage.getWidth()/10/2, rowY-game.getAssets().digitsImage.getHeight(),1); 
                 } 
                 
                 // Draw time setting
                 if (i == 3) { 
                    int x = getWidth()-(columnX + 10-game.assets.toggleImage.getWidth()/4);
                    // 50 uses two digit cells and 100 uses three. Each number is shifted left by
                    // half its total width, one cell and one and a half cells, so it is centred on
                    // x. Setting 2 draws the infinity image.
                    if(game.getTimeSetting()==0)
                        drawDigits(g,50,x-game.getAssets().digitsImage.getWidth()/10,rowY-game.getAssets().digitsImage.getHeight(),2); 
                    else if(game.getTimeSetting()==1)
                        drawDigits(g,100,x-game.getAssets().digitsImage.getWidth()/10*3/2,rowY-game.getAssets().digitsImage.getHeight(),3); 
                    else if(game.getTimeSetting()==2)
                        g.drawImage(game.getAssets().infinityImage,x, rowY - 4, Graphics.BOTTOM | Graphics.HCENTER); 
                 }
                // The toggle clip is cleared here so the labels and later rows are not cut off.
                g.setClip(0, 0, getWidth(), getHeight());
                g.setColor(0x00000000);
                g.drawString(rowLabels[i],columnX+1, rowY+ 1, Graphics.BOTTOM | Graphics.LEFT);
                g.setColor(0x00FFFFFF);
                g.drawString(rowLabels[i], columnX, rowY, Graphics.BOTTOM | Graphics.LEFT);
           }
            
        
            // Draw cursor animation
           int cursorY= game.assets.titleImage.getHeight() + 24 + 22 * (selectedRow + 1) - game.assets.cursorImage.getHeight()/8;
           
        
           // The clip shows one frame's height, and the strip is shifted up by animFrame frames.
           // With a 160 pixel tall strip each frame is 20 high, and frame 3 is drawn 60 pixels
           // above cursorY. The cursor's bottom edge sits 4 pixels below the row's baseline.
           g.setClip(1, cursorY, game.assets.cursorImage.getWidth(), game.assets.cursorImage.getHeight()/8);
          
           g.drawImage(game.assets.cursorImage, 1, cursorY - game.assets.cursorImage.getHeight()/8 * animFrame, Graphics.LEFT | Graphics.TOP);
            
            
            g.setClip(0, 0, getWidth(), getHeight());
            g.setFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_SMALL));
            
           // Paint softkey labels
            g.setColor(0x00000088);
            if (softkeyLabels[0].length()> 0) {
                
                // The left softkey background is the same image mirrored through Nokia
                // DirectGraphics. Labels are centred 28 pixels in from each edge.
                DirectUtils.getDirectGraphics(g)
                .drawImage(game.assets.softkeyImage, 0, getHeight(), Graphics.BOTTOM| Graphics.LEFT, 
                DirectGraphics.FLIP_HORIZONTAL);
                
                g.drawString(softkeyLabels[0], 28, getHeight() - 2, Graphics.BOTTOM | Graphics.HCENTER);
            }
            
            if (softkeyLabels[1].length()> 0) {
                g.drawImage(game.assets.softkeyImage, getWidth(), getHeight(), Graphics.BOTTOM | Graphics.RIGHT);
                g.drawString(softkeyLabels[1], getWidth() - 28, getHeight() - 2, 
                Graphics.BOTTOM | Graphics.HCENTER);
            }
           
        }        
    
       /**
        * digitsImage holds the glyphs 0 to 9 side by side, each width / 10 wide. For each position
        * the decimal digit comes from dividing by the matching power of ten. The clip is set to
        * that position's cell, and the strip is shifted left by digit cells so that glyph lands in
        * the cell. For 50 with 2 digits, position 0 uses n = 10 and digit 5, and position 1 uses n
        * = 1 and digit 0. Higher digits are dropped and missing ones show as 0, so 5 with 2 digits
        * draws 05.
        */
       private void drawDigits(Graphics g, int number, int x, int y, int digits) {
        
            Image background=game.getAssets().digitsImage;
            for(int i=0;i<digits;i++)
            {   
                int n=1;
                for(int j=0;j<digits-i-1;j++)
                   n*=10;
                int digit=(number/n)%10;
               
                g.setClip(x+background.getWidth()/10*i, y, background.getWidth()/10, background.getHeight());

                g.drawImage(background, x+background.getWidth()/10*(i-digit), y, Graphics.TOP | Graphics.LEFT);
                
            }
    }
       
        public void startAnim() {
            // showOptions calls this on each visit; the previous thread has ended once Back set
            // stopped.
            animThread= new Thread(this);
            animThread.start();
        }
        
        public void stopAnim() {
            // The thread sees the flag and ends after its current 100 ms sleep.
            stopped= true;
            animThread= null;
            System.gc();
        }
        
        /**
         * Cycles animFrame through 0 to 7 every 100 ms, repainting on each pass.
         */
        public void run() {
            stopped= false;
            lastInputTime= System.currentTimeMillis();
            paused= false;
            while (!stopped) {
                // Update animation frame
                animFrame+= 1; 
                if (animFrame>= frameCount)
                    animFrame= 0;  
                    repaint();
                
                try {Thread.currentThread().sleep(100);} catch (Exception e) {}
            }
        }       
    }
    
    
    /**
     * Menu canvas displays the main, pause and game mode menus
     * and handles all menu-related input.
     */
    public static class MenuCanvas extends FullCanvas implements Runnable { 
        /**
         * Key handlers only record the choice and stop the animation; the screen change itself
         * happens at the end of run.
         */
        final WFightN60 game;
 
        /**
         * 0 main, 1 pause, 2 mode select; used as the row index into menuItems and softkeyLabels.
         */
        private byte menuKind;
        private int selectedItem;
        private int animFrame;
        private final byte frameCount = 8;
        private final byte maxVisible = 4;
        
        private int itemX;
        private int itemTextX;
        
        private static final byte modeMain = 0;
        private static final byte modePause = 1;
        private static final byte modeGameSelect = 2;
        
        private final byte[] menuKinds = {modeMain, modePause, modeGameSelect, modePause};
        
        private boolean stopped;
        /**
         * False once a choice is made, so further keys are ignored and paint switches to the blink
         * image until setMenuKind sets it again.
         */
        private boolean active;
        /**
         * Read by run after its loop to tell Back apart from a selection.
         */
        private int lastKeyCode;
        
        private Thread animThread;
        
        /**
         * One row per menu kind. The main row follows menuStart to menuExit, and the pause and
         * mode rows follow the case numbers in run.
         */
        private String[][] menuItems= {
            {"Start", "Options", "Help", "About", "Exit"},
            {"Continue", "End Game", "Exit"},
            {"Training", "VS CPU", "Tournament", "Survival", "Help Mode" },
        };
        
        /**
         * An empty label hides that softkey, so the main menu shows no Back.
         */
        private String[][] softkeyLabels= {
            {"Select", ""},
            {"Select", "Back"},
            {"Select", "Back"},
           
        };
        
        public MenuCanvas(WFightN60 game) {
            this.game= game; 
        }
        
        /**
         * Main and pause menus place the text further right than the mode menu. On a 176 pixel
         * wide screen itemTextX is 58 for kinds 0 and 1 and 41 for kind 2.
         */
        public void setMenuKind(byte kind) {
            menuKind= kind;
            selectedItem= 0;
            animFrame= 0;
            if (menuKind < 2) {
                itemX= getWidth()/5;
                itemTextX= getWidth()/3;
            } else {
                itemX= getWidth()/6;
                itemTextX= getWidth()/5+6; 
            }
            active= true;
        }
        
        public void setSelectedItem(int index) {
            selectedItem= index;
        }
        
        protected void showNotify() {
            instance.applyLights();
        }

        protected void hideNotify() {

        }
        
        protected void keyPressed(int keyCode) {
            if (!active)
                return;
            lastKeyCode= keyCode;
            if (keyCode == Canvas.KEY_NUM2
            || keyCode ==FullCanvas.KEY_UP_ARROW) {
              
                // Wraps within the current menu's item count: up from 0 in the pause menu gives 2.
                selectedItem= (selectedItem > 0)?(selectedItem - 1):(menuItems[menuKind].length - 1);
                repaint();
                
            } else if (keyCode == Canvas.KEY_NUM8
            || keyCode ==FullCanvas.KEY_DOWN_ARROW) {
                selectedItem= (selectedItem < menuItems[menuKind].length - 1)?(selectedItem + 1):0;
                repaint();
            } else if (keyCode == Canvas.KEY_NUM5
            || keyCode == FullCanvas.KEY_SOFTKEY1
            || keyCode ==getKeyCode(Canvas.FIRE)) {
                
                // Selection only stops the animation; run performs the chosen action after its
                // loop and a short blink.
                stopAnim();
                if (menuKind == modeMain) {
                    // Remembered so showMainMenu can put the cursor back on this item.
                    instance.menuSelection= selectedItem;
                }
                
                game.playClickIfOn();
                System.gc();
                    
               
            }
            
            if (keyCode ==FullCanvas.KEY_SOFTKEY2) {
                
                // Back in the pause menu also resets the remembered main selection to Start; run
                // then resumes the fight.
                if (menuKind ==  modePause) {
                    selectedItem= 0;
                    stopAnim();
                    instance.menuSelection= selectedItem;
                    
                    game.playClickIfOn();
                    System.gc();
                }
                // Back in the mode menu stops the animation, and run then opens the main menu.
                if (menuKind ==  modeGameSelect) {
                    stopAnim();
                    game.playClickIfOn();
                    System.gc();
                }
               
            }
        }
        
        protected void paint(Graphics g) {
            g.setClip(0, 0, getWidth(), getHeight());
            
            g.setColor(0x00FFFFFF);
            g.fillRect(0, 0, getWidth(), getHeight());
            
            // Draw menu background
            g.setColor(0x000000FF);
            
            g.setFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_LARGE));
            g.drawImage(game.assets.titleImage, 0, 0, Graphics.LEFT | Graphics.TOP);
            for(int i=0;i<= getWidth()/game.getAssets().stripImage.getWidth();i++)
              g.drawImage(game.getAssets().stripImage, i*game.getAssets().stripImage.getWidth(), game.assets.titleImage.getHeight(), Graphics.LEFT | Graphics.TOP);
            
            // Draw menu items and selectors
            for (int i= 0; i<menuItems[menuKind].length; i+= 1) {
                
                // Rows are 22 pixels apart, with row 0's baseline at title height + 38. Each item
                // is drawn black, then white one pixel up and left, as a shadow.
                int rowY= game.assets.titleImage.getHeight() + 16 + 22 * (i + 1);
                g.setColor(0x00000000);
                g.drawString(menuItems[menuKind][i], itemTextX + 6, rowY, Graphics.BOTTOM | Graphics.LEFT);
                g.setColor(0x00FFFFFF);
                g.drawString(menuItems[menuKind][i], itemTextX+6-1, rowY-1, Graphics.BOTTOM | Graphics.LEFT);
            }
            
            // Draw cursor animation

            
            int cursorY= game.assets.titleImage.getHeight() + 20 + 22 * (selectedItem + 1) - game.assets.cursorImage.getHeight()/8;
            
            g.setClip(itemTextX-36, cursorY, game.assets.cursorImage.getWidth(), game.assets.cursorImage.getHeight()/8);
            
                // While active, the 8-frame cursor strip is drawn. After a choice, the blink strip
                // of 4 frames (height / 4 each) is drawn, and run sets animFrame 0 to 3 for it.
                // The cursor's bottom edge sits 4 pixels below the row's baseline.
                if (active)
                    g.drawImage(game.assets.cursorImage, itemTextX-36, cursorY 
                    - game.assets.cursorImage.getHeight()/8 * animFrame, Graphics.LEFT | Graphics.TOP);
                else
                    g.drawImage(game.assets.cursorBlinkImage, itemTextX-36, cursorY 
                    - game.assets.cursorBlinkImage.getHeight()/4 * animFrame, Graphics.LEFT | Graphics.TOP);
                
            
            g.setClip(0, 0, getWidth(), getHeight());
            g.setFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_SMALL));
            
            // Paint softkey labels
            g.setColor(0x00000088);
            // Each softkey is drawn only when its label for this menu kind is not empty.
            if (softkeyLabels[menuKind][0].length()> 0) {
                
                DirectUtils.getDirectGraphics(g)
                .drawImage(game.assets.softkeyImage, 0, getHeight(), Graphics.BOTTOM| Graphics.LEFT, 
                DirectGraphics.FLIP_HORIZONTAL);
                g.drawString(softkeyLabels[menuKind][0], 28, getHeight() - 2, Graphics.BOTTOM | Graphics.HCENTER);
            }
            
            if (softkeyLabels[menuKind][1].length()> 0) {
                g.drawImage(game.assets.softkeyImage, getWidth(), getHeight(), Graphics.BOTTOM | Graphics.RIGHT);
                g.drawString(softkeyLabels[menuKind][1], getWidth() - 28, getHeight() - 2, 
                Graphics.BOTTOM | Graphics.HCENTER);
            }
            
        }        
        
        public void startAnim() {
            animThread= new Thread(this);
            animThread.start();
        }
        
        public void stopAnim() {
            stopped= true;
            active= false;
            animThread= null;
            System.gc();
        }
        
        /**
         * Animates at 100 ms per frame until stopAnim. Then it plays the four blink frames and
         * waits a further 200 ms, about 600 ms in all, before acting on lastKeyCode and
         * selectedItem. Because this runs on the animation thread, the next screen is shown from
         * here rather than from keyPressed.
         */
        public void run() {
            stopped= false;
            while (!stopped) {
                // Update animation frame
                animFrame+= 1; 
                if (animFrame>= frameCount)
                    animFrame= 0;  
                repaint();
                serviceRepaints();
                try {Thread.currentThread().sleep(100);} catch (Exception e) {}
            }
            // Animate selector blink before transition
            active= false;
            for (int i= 0; i<4; i+= 1) {
                animFrame= i;
                repaint();
                try {Thread.currentThread().sleep(100);} catch (Exception e) {}
            }
            
            try {Thread.currentThread().sleep(200);} catch (Exception e) {}
            // Launch actions based on selected menu item
            if (lastKeyCode == FullCanvas.KEY_SOFTKEY2) {
                // Back resumes the fight from the pause menu and returns to the main menu from the
                // mode menu.
                if (menuKind ==  modePause) {
                    instance.resumeFight();
                }
                else if(menuKind ==  modeGameSelect)
                {
                instance.showMainMenu();
                }
            } 
            else if (menuKind == modeMain) {
                // Cases follow the menuStart to menuExit constants, which match the main item
                // order.
                switch (selectedItem) {
                    
                    case menuStart: {
                        instance.showModeMenu();
                    }
                    break;
                        
                    case menuOptions:
                        instance.showOptions();
                        break;
                    case menuHelp:
                        instance.showHelp();
                        break;
                    case menuAbout:
                        instance.showAbout();
                        break;
                        
                    case menuExit:
                        instance.exitApp(); 
                        
                        break;
                }
            } 
            else if (menuKind ==  modePause) {
                // Continue, End Game and Exit, in the order of the pause menu row.
                switch (selectedItem) {
                    case 0:
                        instance.resumeFight();
                        break;
                    case 1:
                        instance.endMatch();
                        break;
                    case 2:
                        instance.exitApp(); 
                        break;   
                }
            }
            else if (menuKind ==  modeGameSelect) {
                // Three continues are stored before any game mode is chosen; case 4 then skips the
                // match setup screen and starts a fight of fighter 0 against fighter 0 at once.
                game.setContinuesLeft(3);
                // Modes 0 to 3 store the chosen index as the game mode and open the match setup
                // screen.
                switch (selectedItem) 
                {
                    case 0:
                        instance.setGameMode(selectedItem);
                        instance.showMatchSetup();
                        break;
                    case 1:
                        instance.setGameMode(selectedItem);
                        instance.showMatchSetup();
                        break;
                    case 2:
                        instance.setGameMode(selectedItem);
                        instance.showMatchSetup();
                        break;
                    case 3:
                        instance.setGameMode(selectedItem);
                        instance.showMatchSetup();
                        break;
                     
                        case 4:
                        instance.setGameMode(selectedItem);
                        
                        // This path skips showMatchSetup, so the setup screen is created here if
                        // it has never been shown.
                        if(game.matchSetupScreen== null)
                            game.matchSetupScreen= new SelectionCanvas(instance);
                        game.matchSetupScreen.selectSingle(0);
                        Display.getDisplay(instance).setCurrent(game.matchSetupScreen);
                        instance.startFight(0,0);
                        break;      
                }
                
            }
           
            
        }       
    }     
    /**
     * Canvas displays the help and about screens.
     */
    public static class HelpCanvas extends FullCanvas implements Runnable { 
        /**
         * Serves the help topic list, the help pages and the about page from one canvas.
         */
        final WFightN60 game;
        
        public static final int modeHelp= 0;
        public static final int modeAbout= 1;
        
        private int mode;
        private final byte frameCount = 8;
        private int selectedRow;
        private int animFrame;
        /**
         * 0 shows the topic list and 1 shows a page. It also selects the softkeyLabels row, so
         * pages and the about screen show no left label.
         */
        private int pageState;
        
        private int columnX;
        private String[][] softkeyLabels;
        
        private boolean stopped;        
        private Thread animThread;
        /**
         * Loaded once in the constructor; a load failure is ignored.
         */
        private Image backgroundImage;
       
        
       
        private int lastKeyCode;
        
        public HelpCanvas(WFightN60 game) {
            this.game= game; 
            softkeyLabels= new String[][] {
                {"Select", "Back"},
                {"", "Back"}
            };
            
            try {
            backgroundImage = Image.createImage("/images/help_bg.png");
            } catch( Exception e) 
            {
            
            }
        }
        
        /**
         * Help mode returns to the topic list with the first topic selected. About goes straight
         * to pageState 1 and leaves the help selection and layout unchanged.
         */
        public void setMode(int mode) {
            this.mode= mode;
            if (mode == modeHelp) {
                selectedRow= 0;
                animFrame= 0;    
                columnX= getWidth()/3 - 10;
                pageState= 0;
            } else {
                pageState= 1;
            }
        }
        
        protected void showNotify() {
            instance.applyLights();
        }

        protected void hideNotify() {

        }
        
        protected void keyPressed(int keyCode) {
            lastKeyCode= keyCode;
            if (pageState == 0) {
                if (keyCode == Canvas.KEY_NUM2
                || keyCode ==FullCanvas.KEY_UP_ARROW) {
                    // Wraps over Dialogue.helpTopics in the same way as the other menus.
                    selectedRow= (selectedRow > 0)?(selectedRow - 1):(Dialogue.helpTopics.length - 1);
                    repaint();
                } else if (keyCode == Canvas.KEY_NUM8
                || keyCode ==FullCanvas.KEY_DOWN_ARROW) {
                    selectedRow= (selectedRow < Dialogue.helpTopics.length - 1)?(selectedRow + 1):0;
                    repaint();
                } else if (keyCode == Canvas.KEY_NUM5
                || keyCode == FullCanvas.KEY_SOFTKEY1
                || keyCode ==getKeyCode(Canvas.FIRE)) {
                    // Opens the page for the selected topic; select keys do nothing once a page is
                    // shown.
                    pageState= 1; 
                    System.gc();
                }
            }
            // Handle "Back" key for info screens and help page 
            if (keyCode ==FullCanvas.KEY_SOFTKEY2) {
                // In the list, Back stops the animation and run then opens the main menu. On a
                // help page Back returns to the list, and on the about page it also stops and
                // leads to the main menu.
                if (pageState == 0) {
                    // Leave help
                    stopAnim();
                    System.gc();
                }
                else {
                    if (mode == modeHelp) {
                        // Return to help menu
                        pageState= 0;
                        
                    } else {
                        stopAnim();
                        System.gc();
                    }
                }
                
            }
        }
        
        protected void paint(Graphics g) {
            // Paint white background
            g.setClip(0, 0, getWidth(), getHeight());
            g.setColor(0x00FFFFFF);
            g.fillRect(0, 0, getWidth(), getHeight());
            
            // Draw help background
            g.setColor(0x000000FF);
            
            g.setFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_LARGE));
            
            
           // Tiles the background across the screen; the number of copies comes from the strip
           // image width.
           for(int i=0;i<= getWidth()/game.getAssets().stripImage.getWidth();i++)
               g.drawImage(backgroundImage, i*backgroundImage.getWidth(), 0, Graphics.LEFT | Graphics.TOP);
            
            // Draw text and selectors
            if (mode == modeAbout) {
                // Draw about text
                g.setColor(0x00000000);
                // Title drawn black with a one pixel offset, then yellow on top.
                g.drawString("About", getWidth() /2 + 1, 10+1, Graphics.TOP | Graphics.HCENTER);
                g.setColor(0x00FFFF00);
                g.drawString("About", getWidth() /2, 10, Graphics.TOP | Graphics.HCENTER);
                g.setFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_MEDIUM));
                // About lines start at y 60 and are one medium font height apart.
                for (int i= 0; i<Dialogue.aboutLines.length; i+= 1) {
                    g.setColor(0x00000000);
                    g.drawString(Dialogue.aboutLines[i], getWidth() /2 + 1, 60
                    + g.getFont().getHeight()*i + 1, Graphics.TOP | Graphics.HCENTER);
                    g.setColor(0x00FFFFFF);
                    g.drawString(Dialogue.aboutLines[i], getWidth() /2, 60
                    + g.getFont().getHeight()*i, Graphics.TOP | Graphics.HCENTER);
                }
            } 
            else { // Draw main help menu or option pages
                if (pageState == 0) {
                    g.setColor(0x00000000);
                    g.drawString("Help", getWidth() /2 + 1, 10+1, Graphics.TOP | Graphics.HCENTER);
                    g.setColor(0x00FFFF00);
                    g.drawString("Help", getWidth() /2, 10, Graphics.TOP | Graphics.HCENTER);
                    
                    // Draw help menu items and selectors
                    for (int i= 0; i<Dialogue.helpTopics.length; i+= 1) {
                        // Topic rows are 22 pixels apart, with the first baseline at y 68.
                        int rowY= 46 + 22 * (i + 1);
                        g.setColor(0x00000000);
                        g.drawString(Dialogue.helpTopics[i], columnX + 6, rowY, 
                        Graphics.BOTTOM | Graphics.LEFT);
                        g.setColor(0x00FFFFFF);
                        g.drawString(Dialogue.helpTopics[i], columnX+6-1, rowY-1, 
                        Graphics.BOTTOM | Graphics.LEFT);
                    }
                    // The cursor's bottom edge sits 4 pixels below the selected topic's baseline,
                    // as in the other menus.
                    int cursorY= 50 + 22 * (selectedRow + 1) - game.assets.cursorImage.getHeight()/8;
                    g.setClip(columnX - 36, cursorY, game.assets.cursorImage.getWidth(), game.assets.cursorImage.getHeight()/8);
                    g.drawImage(game.assets.cursorImage, columnX - 36, cursorY 
                    - game.assets.cursorImage.getHeight()/8 * animFrame, Graphics.LEFT | Graphics.TOP);
                }
                else { // Draw page title and help page
                    // With n topics, choosing the last one shows page n - 1 without the media API
                    // and page n with it. helpPages therefore needs an entry at index n whenever
                    // getMediaAvailable returns 1.
                    int itemIndex = selectedRow;
                    g.setColor(0x00000000);
                    g.drawString(Dialogue.helpTopics[selectedRow], getWidth() /2 + 1, 10+1, Graphics.TOP | Graphics.HCENTER);
                    g.setColor(0x00FFFF00);
                    g.drawString(Dialogue.helpTopics[selectedRow], getWidth() /2, 10, Graphics.TOP | Graphics.HCENTER);
                    g.setFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_SMALL));
                    // The last topic has a separate page for devices with the media API
                    if (itemIndex == Dialogue.helpTopics.length-1)
                    itemIndex+= instance.getMediaAvailable();
                    // Page lines start at y 38 and are one small font height apart.
                    for (int i= 0; i<Dialogue.helpPages[itemIndex].length; i+= 1){
                        g.setColor(0x00000000);
                        g.drawString(Dialogue.helpPages[itemIndex][i], getWidth() /2 + 1, 38
                        + i*(g.getFont().getHeight() + 0) + 1, Graphics.TOP | Graphics.HCENTER);
                        g.setColor(0x00FFFFFF);
                        g.drawString(Dialogue.helpPages[itemIndex][i], getWidth() /2, 38
                        + i*(g.getFont().getHeight() + 0), Graphics.TOP | Graphics.HCENTER);
                    }
                }
            }
            
            // Paint softkey labels
            g.setClip(0, 0, getWidth(), getHeight());
            g.setFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_SMALL));
            g.setColor(0x00000088);
            // The softkey row follows pageState, so the list shows Select and Back while pages
            // show only Back.
            if (softkeyLabels[pageState][0].length()> 0) {
                
                DirectUtils.getDirectGraphics(g)
                .drawImage(game.assets.softkeyImage, 0, getHeight(), Graphics.BOTTOM| Graphics.LEFT, 
                DirectGraphics.FLIP_HORIZONTAL);
                g.drawString(softkeyLabels[pageState][0], 28, getHeight() - 2, Graphics.BOTTOM | Graphics.HCENTER);
            }
            if (softkeyLabels[pageState][1].length()> 0) {
                g.drawImage(game.assets.softkeyImage, getWidth(), getHeight(), Graphics.BOTTOM | Graphics.RIGHT);
                g.drawString(softkeyLabels[pageState][1], getWidth() - 28, getHeight() - 2, 
                Graphics.BOTTOM | Graphics.HCENTER);
            }
            
        }        
        
        public void startAnim() {
            animThread= new Thread(this);
            animThread.start();
        }
        
        public void stopAnim() {
            stopped= true;
            animThread= null;
            System.gc();
        }
        
        /**
         * When stopAnim ends the loop, this thread itself opens the main menu; this is how Back
         * leaves help and about.
         */
        public void run() {
            stopped= false;
            while (!stopped) {
                // Update animation frame
              animFrame+= 1; 
                if (animFrame>= frameCount)
                    animFrame= 0;   
                repaint();
                serviceRepaints();
                try {Thread.currentThread().sleep(100);} catch (Exception e) {}
            }
            System.gc();
            instance.showMainMenu();
        }       
    }
}
