/*
 * Runs a side-scrolling tile game on a MIDP GameCanvas, from the logo and title screens through
 * the menus, the levels and the credits. start loads settings, images, sounds, the player and the
 * menus, then starts a thread whose run loop turns the key flags written by keyPressed and
 * keyReleased into menu or player actions once per frame and then forces a repaint. paint draws
 * whatever screen the int state names, and also moves the timed screens on to their next state;
 * drawGameWorld updates the camera and every sprite, tests collisions between sprites of different
 * types and draws the HUD. loadLevel fills the sprites vector from object codes stored in the
 * level's tile grid. The shared fields (state, deltaTime, the key arrays, the timers) are written
 * by both the loop and the paint path, so start must finish before run uses them.
 */
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;

import engine.tiles.world.TileGrid;
import engine.tiles.world.Probe;
import engine.tiles.world.WorldData;
import engine.tiles.world.loader.WorldParser;
import engine.tiles.world.render.Tile;
import engine.tiles.world.render.WorldRenderer;
import engine.tiles.world.render.resource.CpfResource;
import engine.tiles.world.config.Config;

/**
 * The screen flow is held in the single int state: run changes it on key input, paint changes it
 * when a timer runs out, and onMenuSelected and onLevelFinished change it on menu and game events.
 */
final class GameView extends GameCanvas implements Runnable, CommandListener {

    //------------------------------------------------------------------------------------------
    // Game states
    //------------------------------------------------------------------------------------------
    private static final int STATE_LOADING            = 0;
    /**
     * Values for state. The field starts at STATE_LOADING, and run moves it to STATE_LOGO as soon
     * as the thread begins.
     */
    private static final int STATE_LOGO               = 1;
    private static final int STATE_INTRO              = 2;
    private static final int STATE_TITLE              = 3;
    private static final int STATE_SP_MENU            = 4;
    private static final int STATE_LEVEL_MENU         = 5;
    private static final int STATE_NEW_LEVEL          = 6;
    private static final int STATE_PLAYING            = 7;
    private static final int STATE_GAME_OVER          = 8;
    private static final int STATE_WAITING_NEXT_LEVEL = 9;
    private static final int STATE_HELP_MENU          = 10;
    private static final int STATE_CREDITS            = 11;

    //-- Menu ids
    private static final int MENU_MAIN  = 0;
    /**
     * Menu ids are passed to the Menu constructors and come back as the id argument of
     * onMenuSelected; MENU_MAIN selects the main-menu branch and any other id is handled as the
     * level menu.
     */
    private static final int MENU_LEVEL = 1;

    //-- Main menu items
    private static final int MENU_MP_CONTINUE     = 0;
    /**
     * Item indexes match the positions in mainMenuLabels, 0 to 7; entries 2 and 3 are rewritten to
     * show the current music and sound setting.
     */
    private static final int MENU_MP_SELECT_LEVEL = 1;
    private static final int MENU_MP_MUSIC_ON     = 2;
    private static final int MENU_MP_SOUND_ON     = 3;
    private static final int MENU_MP_CONTROLS     = 4;
    private static final int MENU_MP_MOREGAMES    = 5;
    private static final int MENU_MP_CREDITS      = 6;
    private static final int MENU_MP_QUIT         = 7;

    //-- Level menu items
    private static final int MENU_SP_BACK          = 0;
    /**
     * Item indexes match the order of levelMenuLabels: back, start from level 1, and resume the
     * saved level.
     */
    private static final int MENU_SP_FROM_BEGIN    = 1;
    private static final int MENU_SP_CONTINUE_LAST = 2;

    //-- Key slots
    private static final int KEY_MENU   = 0;
    /**
     * Slot indexes into keysDown and keyUpFlags, which both have 9 entries, so slots 0 to 8 are
     * valid.
     */
    private static final int KEY_PAUSE  = 1;
    private static final int KEY_LEFT   = 2;
    private static final int KEY_RIGHT  = 3;
    static final int KEY_UP     = 4;
    static final int KEY_DOWN   = 5;
    private static final int KEY_WEAPON = 6;
    private static final int KEY_BOMB   = 7;
    static final int KEY_FIRE   = 8;

    //-- Sprite types
    static final int TYPE_PLAYER  = 0;
    /**
     * Compared with Sprite.getState() in drawGameWorld; two sprites are tested for a hit only when
     * these values differ, so sprites of the same type never collide with each other.
     */
    static final int TYPE_SHOT    = 2;
    static final int TYPE_ROCKET  = 3;
    static final int TYPE_GOODIES = 4;
    static final int TYPE_ENEMY   = 5;
    static final int TYPE_TANK    = 6;

    //-- Timings
    private static final long LOGO_DELAY     = 3000L;
    /**
     * Milliseconds. paint adds deltaTime to a timer on every frame and moves on once the timer
     * passes the value, so 3000 ms is about 150 frames at the 20 ms frame time.
     */
    private static final long LEVEL_DELAY    = 3000L;
    private static final long GAMEOVER_DELAY = 3000L;
    private static final long STAGE_DELAY    = 3000L;

    /**
     * Added to score whenever a shot or rocket brings a tank's health to zero or below.
     */
    private static final int SCORE_TANK_KILL = 10;

	private int                   state          			= STATE_LOADING;
	private int                   previousState  			= STATE_LOADING;
    /**
     * keysDown holds true while a key is down. keyUpFlags turns true on release and false on
     * press, so screens that act on release (title, help, credits) read it and then clear it,
     * which makes one release trigger once.
     */
    private boolean[]             keysDown       			= new boolean[9];
    public  boolean[]             keyUpFlags     			= new boolean[9];
    private final MerdekaAtauMatiMIDlet         midlet         			;
    private final Display         display        			;
    /**
     * Time of the previous frame, in ms; deltaTime is the gap between frames and drives every
     * timer and sprite update.
     */
    private long                  lastTick       			;
    /**
     * stop() sets this to null from another thread; it is volatile so the loop in run sees the
     * change and leaves after its current frame.
     */
    private volatile Thread       gameThread     			= null;
    private long                  deltaTime      			;
    private boolean               paused         			= false;
    /**
     * Makes the pause key toggle once per press: it is set on the first frame the key is down and
     * cleared only on a frame where it is up.
     */
    private boolean               pauseKeyHeld   			= false;

    private Image                 logoImage      			;
    private Image                 titleImage     			;
    private Image				  playerImage             	;
    private Image                 iconImage      			;
    private Image                 facebarImage   			;
    private Image                 flagImage      			;
    private Image				  fireImage               	;
    public  Image				  bulletImage             	;
    public  Image				  rocketImage             	;
    private Image				  goodiesImage            	;
    private Image				  explosionImage          	;
    private Image				  tankImage               	;
    private Image                 enemyImage0      			;
    private Image                 enemyImage1      			;
    private Image[]               faceImages     			;

    /**
     * A black image the size of the screen, filled in start; drawBackground copies it, or fills
     * black if start has not run yet.
     */
    private Image                 backBuffer     			= null;

    private Font                  smallFont      			;
    private Font                  mediumFont     			;
    private Font                  largeFont      			;

    private Random                random         			;

    /**
     * Each timer collects deltaTime for one timed screen in paint and is reset to 0 when its
     * screen ends.
     */
    private long                  stateTimer     			= 0;
    private long                  levelTimer     			= 0;
    private long                  stageTimer     			= 0;
    private long                  gameOverTimer  			= 0;
    private long                  introTimer     			= 0;
    private long                  blinkTimer     			= 0;
    private boolean               blinkOn        			= true;

    /**
     * Order must match the MENU_MP_* indexes. showMainMenu and the toggles in onMenuSelected
     * overwrite entries 2 and 3 with the on or off text.
     */
    private String[]              mainMenuLabels 			=
    {
        GameStrings.get(0),  GameStrings.get(37), GameStrings.get(31),
        GameStrings.get(33), GameStrings.get(3),  GameStrings.get(4), GameStrings.get(5),
        GameStrings.get(6)
    };
    private Menu  				  mainMenu       			;
    private String[]              levelMenuLabels 			=
    {
        GameStrings.get(36), GameStrings.get(1), GameStrings.get(38)
    };
    private Menu  				  levelMenu      			;

    private MusicPlayer           musicPlayer    			;

    /**
     * Top y of the scrolling credits text; startCredits sets it to the screen height and
     * drawCredits lowers it by 1 px per painted frame.
     */
    private int                   creditsY       			;

    private int                   level          			;

    /**
     * Edge latches for held keys: run uses index 2 for jump, 4 for fire and tutorial advance, 5
     * for weapon cycling and 6 for key 1. A latch is set on the first frame of a press and cleared
     * when the key is up, so holding a key acts only once.
     */
    private boolean[]             actionLatches  			= new boolean[7];
    /**
     * True from startLevel until game over or the end of the last level; showMainMenu uses it to
     * decide whether the Continue item is offered.
     */
    private boolean               levelRunning   			= false;

    //------------------------------------------------------------------------------------------
    // Game settings / objects
    //------------------------------------------------------------------------------------------
    public  HealthBar            healthBar               ;
    public int                   score          			;
    /**
     * Size of the play area. 176x208 holds only until start or sizeChanged copies in the real
     * screen size.
     */
    public static int                   canvasWidth     		= 176;
    public static int                   canvasHeight    		= 208;
    /**
     * Top-left corner of the play area on the screen; the HUD, the menus and the world renderer
     * are all placed relative to it.
     */
    public int                   offsetX        			= 0;
    public int                   offsetY        			= 0;
    /**
     * Set only when the final level (level 10) is finished. While it is true, run skips all key
     * handling and the camera follows the goal flag instead of the player.
     */
    private boolean               levelComplete 			= false;
    public Settings              saveData       			;
    public PlayerSprite          player         			;
    private WeaponIcon           hud            			;
    private Flag                 goalFlag       			;
    /**
     * The level's sprites: loadLevel adds the player first and any tank last; drawGameWorld walks
     * the vector in that order and removes disabled items.
     */
    public Vector                sprites        			;
    public WorldRenderer         worldRenderer  			;
    private Tile                 tile           			;
    /**
     * Tile size in pixels; loadLevel replaces these defaults with the size in the world header,
     * and the tile helpers below divide by them.
     */
    private int                   tileWidth      			= 32;
    private int                   tileHeight     			= 32;
    private MessageBox    		  tutorialDialog 			;
    /**
     * True while the level-1 tutorial box is open; during that time player input only advances
     * messages and non-player sprites are not updated.
     */
    private boolean               dialogActive   			;

    /**
     * Looping background sound; null when sound is off or when createPlayer fails, and every use
     * checks for that.
     */
    private Player                audioPlayer    			= null;

    /**
     * Messages shown one at a time by the tutorial MessageBox on level 1; fire moves to the next
     * one and the last one closes the box.
     */
    private Label[]               tutorialMessages =
    {
        new Label(0,  "Before you start:"),
        new Label(0,  "Press 3 to change weapon."),
        new Label(0,  "Press 4 to move left."),
        new Label(0,  "Press 6 to move right."),
        new Label(0,  "Press 2 to move up or to jump."),
        new Label(0,  "Press 8 to move down or to crouch."),
        new Label(0,  "Press 5 to shoot (fire)."),
        new Label(0,  "Press # to pause."),
        new Label(0,  "Press * to goto menu."),
        new Label(0,  "Go!")
    };

    //------------------------------------------------------------------------------------------
    // Constructor
    //------------------------------------------------------------------------------------------
    private MainMenu overlay;
    /**
     * helpScreen is built with overlay as its second argument, and overlay is the screen shown
     * from the title when the stored code check fails.
     */
    private NameEntryForm helpScreen;

    /**
     * super(false) keeps key events flowing to keyPressed and keyReleased, which this class uses
     * for all of its input. The heavy loading is left to start.
     */
    public GameView(MerdekaAtauMatiMIDlet midlet, Display display)
    {
        super(false);
        this.midlet  = midlet;
        this.display = display;

        // overlay must exist before helpScreen, because helpScreen is handed it.
        overlay = new MainMenu(this.midlet, null);

        // Create the help form with the overlay as back target
        helpScreen = new NameEntryForm(this.midlet, overlay);
        enemyImage0          = null;
        enemyImage1          = null;
        // Select a default font built into MIDP
        smallFont  = javax.microedition.lcdui.Font.getFont(
            javax.microedition.lcdui.Font.FACE_PROPORTIONAL,
            javax.microedition.lcdui.Font.STYLE_PLAIN,
            javax.microedition.lcdui.Font.SIZE_SMALL
        );
        // Requests a paint while state is still STATE_LOADING, so the first frame shows the
        // loading text.
        this.repaint();
        mediumFont = javax.microedition.lcdui.Font.getFont(
            javax.microedition.lcdui.Font.FACE_PROPORTIONAL,
            javax.microedition.lcdui.Font.STYLE_BOLD,
            javax.microedition.lcdui.Font.SIZE_MEDIUM
        );
        largeFont  = javax.microedition.lcdui.Font.getFont(
            javax.microedition.lcdui.Font.FACE_PROPORTIONAL,
            javax.microedition.lcdui.Font.STYLE_BOLD,
            javax.microedition.lcdui.Font.SIZE_LARGE
        );
        // deltaTime starts at 0 so paint before the first loop frame does not advance any timer.
        deltaTime         = 0;
        random            = new Random();
        tutorialDialog    = null;
        dialogActive      = false;

    }

   /**
    * Switches the display away from this canvas to the help form.
    */
   public final void showHelp() {
    	midlet.setScreen(helpScreen);
	  }

   /**
    * Brings this canvas back onto the display and goes straight to the main menu, with its music
    * and settings labels refreshed.
    */
   public final void openMenu() {
	    this.midlet.setScreen(this);
	    showMainMenu();
	  }


   /**
    * Gives other screens access to the MIDlet that owns this canvas.
    */
   public final MerdekaAtauMatiMIDlet getMidlet() {
	 return this.midlet;

}

    /**
     * Updates only the play-area size; offsetX, offsetY and the menu rectangles keep the values
     * computed in start.
     */
    protected final void sizeChanged(int w, int h)
    {
    	setFullScreenMode(true);
    	this.canvasWidth = getWidth();
        this.canvasHeight = getHeight();
    }



    //------------------------------------------------------------------------------------------
    // Start/Stop
    //------------------------------------------------------------------------------------------
    public final synchronized void start()
    {
        //-- Get full screen size
    	setFullScreenMode(true);
    	canvasWidth = getWidth();
    	canvasHeight = getHeight();

        //-- Load saved settings
        saveData         = new Settings();
        // A difficulty of 0 marks settings that have never been set up. The new value is 100 +
        // randomInt(9999900), which lies in 100 to 9999999, and it is saved at once so it stays
        // the same across runs. The title screen compares it, through toHexCode, with the stored
        // player name.
        if (saveData.difficulty == 0)
        {
            saveData.difficulty = 100 + randomInt(9999900);
            saveData.save();
        }

        //-- Create Sound Player
        musicPlayer = new MusicPlayer();

        // The background sound player is built only when sound is enabled; the sound toggle in the
        // menu creates or frees it later.
        if (saveData.soundOn)
        {
             audioPlayer = createPlayer("/mam.a", "audio/x-wav");
        }

        //-- Load images
        logoImage  = MerdekaAtauMatiMIDlet.loadImage("condetsoft");

        // Picks art by screen height: under 320 px uses icon 1, otherwise icon 2; the title uses
        // title_1 under 208, title_2 from 208 to 319, and title_3 from 320 up. For example, a 208
        // px screen gets title_2 and player_icon1.
        if (this.getHeight() < 320) iconImage = MerdekaAtauMatiMIDlet.loadImage("player_icon1");
        else                        iconImage = MerdekaAtauMatiMIDlet.loadImage("player_icon2");
        if (this.getHeight() < 208)
        {
            titleImage = MerdekaAtauMatiMIDlet.loadImage("title_1");
        }
        else if ( (this.getHeight() >= 208) && (this.getHeight() < 320) )
        {
            titleImage = MerdekaAtauMatiMIDlet.loadImage("title_2");
        }
        else
        {
            titleImage = MerdekaAtauMatiMIDlet.loadImage("title_3");
        }
        playerImage    = MerdekaAtauMatiMIDlet.loadImage("player");
        flagImage      = MerdekaAtauMatiMIDlet.loadImage("flag");
        facebarImage   = MerdekaAtauMatiMIDlet.loadImage("facebar");
        fireImage      = MerdekaAtauMatiMIDlet.loadImage("fire");
        bulletImage    = MerdekaAtauMatiMIDlet.loadImage("bullet");
        rocketImage    = MerdekaAtauMatiMIDlet.loadImage("rudal");
        goodiesImage   = MerdekaAtauMatiMIDlet.loadImage("goodies");
        explosionImage = MerdekaAtauMatiMIDlet.loadImage("explosion");
        tankImage      = MerdekaAtauMatiMIDlet.loadImage("tank");
        // The face images are loaded as a set and handed to the tutorial MessageBox in startLevel.
        faceImages     = MerdekaAtauMatiMIDlet.loadImages("face", 1);

        //--------------------------------------------------------------------------------------
        // Create double-buffer
        //--------------------------------------------------------------------------------------

       backBuffer = javax.microedition.lcdui.Image.createImage(getWidth(), getHeight());
       // Pre-fills the back buffer once with black; it is never drawn on again, so drawBackground
       // only shows a black screen.
       javax.microedition.lcdui.Graphics g = backBuffer.getGraphics();
         g.setColor(0x000000);
        g.fillRect(0, 0, getWidth(), getHeight());

        //-- Compute letterbox position
        offsetX = (getWidth()  - canvasWidth ) / 2;
        // canvasWidth and canvasHeight were just set to the screen size, so both offsets come out
        // as 0 here; they become nonzero only if the play area is smaller than the screen, e.g. a
        // 240x320 screen with 176x208 gives 32 and 56.
        offsetY = (getHeight() - canvasHeight) / 2;

        //-- Create the health bar
        healthBar = new HealthBar(
                offsetX + 6 + 20 + 2, offsetY + 6 + 7, 40, 4,
                10,
                0xFF, 0xFF, 0xFF,
                0xC8, 0x00, 0x00
            );

        //-- Create the hud
        hud = new WeaponIcon(this, goodiesImage);
        // The HUD icon is placed again on every frame by drawGameWorld, so only its initial state
        // is set here.
        hud.reset();

        //-- Create the player
        player = new PlayerSprite(this, playerImage, fireImage);
        // The same box, hit, attack, touch and sight rectangles are given to every Enemy in
        // loadLevel, so player and enemies share one geometry.
        player.setBox(22, 1, 19, 58);
        player.setHitBox(18, 27, 8, 8);
        player.setAttackBox(33, 27, 8, 8);
        player.setTouchBox(30, 1, 8, 8);
        player.setSightBox(30, 51, 8, 8);

        //-- Create game objects
        sprites = new Vector();

        //-- Create menus
         mainMenu  = new Menu(MENU_MAIN, mainMenuLabels,  8,
                         new Rect(offsetX, offsetY, canvasWidth, canvasHeight), smallFont);
         // Both menus cover the play area and use the small font; the level menu has 3 items.
         levelMenu = new Menu(MENU_LEVEL, levelMenuLabels, 3,
                         new Rect(offsetX, offsetY, canvasWidth, canvasHeight), smallFont);

       //-- Init action latches
        for (int i = 0; i < 7; i++)
        {
            // Clears every latch so no key counts as already handled when the thread starts.
            actionLatches[i] = false;
        }

        //-- Start thread
        gameThread = new Thread(this);
        // Set just before the thread starts, so the first deltaTime measures from here.
        lastTick   = System.currentTimeMillis();
        gameThread.start();

    }

    //------------------------------------------------------------------------------------------
    public final synchronized void stop() { gameThread = null; }

    //------------------------------------------------------------------------------------------
    public final void run()
    {
        // The loop keeps running only while this thread is still the one stored in gameThread, so
        // a later start or a stop ends it.
        Thread t = Thread.currentThread();
        long   tick;
        final long FRAME_TIME = 20;
        long   elapsed;

        //-- Go to logo state
        state      = STATE_LOGO;
        // The logo timer starts from zero; paint advances it.
        stateTimer = 0;

        //-- Start music
        musicPlayer.load("mam_menu.m");
        // Menu music is loaded on every run but plays only if music is enabled.
        if (saveData.musicOn) musicPlayer.start(true);

        try
        {

            // stop() clears gameThread and the Quit item sets midlet.quitting; either ends the loop
            // after the current frame.
            while (t == gameThread && t != null && !midlet.quitting)
            {

                //-- Update stopwatch
                tick = System.currentTimeMillis();
                // deltaTime is the wall-clock gap between loop passes, so sprite moves and screen
                // timers follow real time even when frames run slow.
                deltaTime = tick - lastTick;
                // When no millisecond has passed, the pass is skipped entirely, with no input,
                // paint or wait, and the loop spins until the clock moves; this keeps lastTick
                // from being updated to the same value.
                if (deltaTime == 0) continue;
                lastTick  = tick;

                // While the final level's ending plays, no key is handled at all, not even menu or
                // pause.
                if (!levelComplete)
                {
                    // On the title, fire acts on release rather than on press, and the flag is
                    // cleared so one release triggers one screen change.
                    if (state == STATE_TITLE)
                    {
                        if (keyUpFlags[KEY_FIRE])
                        {
                            keyUpFlags[KEY_FIRE] = false;
                            // The game menu opens only once the right code is stored; until then
                            // the activation list is shown.
                            if (saveData.playerName.equals(MerdekaAtauMatiMIDlet.toHexCode(saveData.difficulty))) showMainMenu();
                            else midlet.setScreen(overlay);
                        }
                    }
                    else if (state == STATE_HELP_MENU)
                    {
                        if (keyUpFlags[KEY_FIRE])
                        {
                            keyUpFlags[KEY_FIRE] = false;
                            showMainMenu();
                        }
                    }
                    else if (state == STATE_CREDITS)
                    {
                        if (keyUpFlags[KEY_FIRE])
                        {
                            keyUpFlags[KEY_FIRE] = false;
                            showMainMenu();
                        }
                    }
                    else if (state == STATE_SP_MENU)
                    {
                        // In the two menu states the menus take over input, with this canvas
                        // passed to them.
                        mainMenu.handleInput(this);
                    }
                    else if (state == STATE_LEVEL_MENU)
                    {
                        levelMenu.handleInput(this);
                    }
                    else
                    {
                        //-- Go to menu state (key = *)
                        if (keysDown[KEY_MENU])
                        {
                            // Every state not listed above falls through to here, including logo,
                            // intro, new level, playing, game over and waiting; pressing * in any
                            // of them records the current state for MENU_MP_CONTINUE and opens the
                            // menu.
                            previousState = state;
                            showMainMenu();
                        }

                        //-- Pause
                        if (keysDown[KEY_PAUSE])
                        {
                            // Pausing also resets the blink so the paused text appears at once,
                            // and it stops the background sound; unpausing restarts that sound
                            // from the beginning.
                            if (!pauseKeyHeld)
                            {
                                pauseKeyHeld = true;
                                paused = !paused;
                                if (paused)
                                {
                                    blinkTimer = 0;
                                    blinkOn    = true;
                                    stopPlayer(audioPlayer);
                                }
                                else
                                {
                                    restartPlayer(audioPlayer);
                                }
                            }
                        }
                        else pauseKeyHeld = false;

                        // Player control runs only while playing, unpaused, and with a player who
                        // is not in the middle of dying.
                        if ((state == STATE_PLAYING) && (!paused) && (player != null) && (!player.isDying()))
                        {
                            //-- Tutorial
                            if ((dialogActive) && (tutorialDialog != null))
                            {
                                //-- Tutorial open: fire shows the next message
                                if (keysDown[KEY_FIRE])
                                {
                                    // Latch 4 is shared with shooting, so the press that closes
                                    // the last tutorial message cannot also fire a shot; the key
                                    // must be released first.
                                    if (!actionLatches[4])
                                    {
                                        //-- Goto next message
                                        if (tutorialDialog.isLast()) dialogActive = false;
                                        else                       tutorialDialog.setCurrent( tutorialDialog.getCurrent() + 1 );

                                        //-- Lock supress shoot for a while
                                        actionLatches[4] = true;
                                    }
                                }
                                else
                                {
                                    actionLatches[4] = false;
                                }
                            }
                            else
                            {
                                //-- Move left / right
                                if (keysDown[KEY_LEFT])
                                {
                                    // Left wins over right when both are held. With neither held,
                                    // the player is made to stand unless over a gap or in the
                                    // jump, shoot, stun or land modes, so those animations finish.
                                    if (!player.isOverGap()) player.moveLeft();
                                }
                                else if (keysDown[KEY_RIGHT])
                                {
                                    if (!player.isOverGap()) player.moveRight();
                                }
                                else if ((!player.isOverGap()) && (player.getMode() != PlayerSprite.STATE_JUMP) && (player.getMode() != PlayerSprite.STATE_SHOOT) && (player.getMode() != PlayerSprite.STATE_STUN) && (player.getMode() != PlayerSprite.STATE_LAND)) player.stand();

                                //-- Jump
                                if (keysDown[KEY_UP])
                                {
                                    // Up over a pit slides the player left instead of jumping;
                                    // otherwise one jump starts per press, with 32 passed to
                                    // startJump, and latch 2 blocks repeats while the key stays
                                    // down.
                                    if (player.isPitAhead()) player.startSlideLeft();
                                    else
                                    {
                                        if (!actionLatches[2])
                                        {
                                            //-- Jump!
                                            player.startJump(32);

                                            //-- Set latch
                                            actionLatches[2] = true;
                                        }
                                    }
                                }
                                else if (keysDown[KEY_DOWN])
                                {
                                    // Down over a pit slides right; otherwise a slide starts only
                                    // on solid ground. Down does not use a latch, so it repeats
                                    // every frame.
                                    if (player.isPitBelow()) player.startSlideRight();
                                    else
                                    {
                                        if (!player.isOverGap()) player.startSlide();
                                    }
                                }
                                else
                                {
                                    // Latch 2 is cleared only when neither up nor down is held. If
                                    // the player is over a gap with no vertical key held, the
                                    // player is stunned.
                                    actionLatches[2] = false;
                                    if (player.isOverGap()) player.startStunned();
                                }

                                //-- Shoot (key = 5)
                                if (keysDown[KEY_FIRE])
                                {
                                    // The latch is set even when the shot is blocked by a gap, so
                                    // the key must still be released before the next shot.
                                    if (!actionLatches[4])
                                    {
                                        //-- Shoot!
                                        if (!player.isOverGap()) player.shoot();

                                        //-- Lock supress shoot to avoid super-human
                                        actionLatches[4] = true;
                                    }
                                }
                                else
                                {
                                    actionLatches[4] = false;
                                }

                                //-- Cycle weapon (key = 3)
                                if (keysDown[KEY_WEAPON])
                                {
                                    if (!actionLatches[5])
                                    {
                                        // Cycles weapons 0, 1, 2 and then back to 0: from 2, ++wpn
                                        // gives 3, which is reset to 0.
                                        int wpn = player.getWeaponType();
                                        if (++wpn > 2) wpn = 0;
                                        player.setWeaponType(wpn);
                                        actionLatches[5] = true;
                                    }
                                }
                                else
                                {
                                    actionLatches[5] = false;
                                }

                                //-- Key 1: latch only
                                if (keysDown[KEY_BOMB])
                                {
                                    // Key 1 only sets and clears its latch here; no action follows
                                    // from it.
                                    if (!actionLatches[6])
                                    {
                                        actionLatches[6] = true;
                                    }
                                }
                                else
                                {
                                    actionLatches[6] = false;
                                }
                            }
                        }
                    }
                }

                //-- Blit stock image
                repaint(0, 0, getWidth(), getHeight());
                // Forces paint to run now, so the screen timers in paint use this frame's
                // deltaTime before the loop decides how long to wait.
                serviceRepaints();

                //-- Compute elapsed time and wait some more to maintain the FRAME_TIME of 20 ms
                elapsed = deltaTime;
                // elapsed is the gap measured at the top of this pass, not the time this frame's
                // work took. For example, a 12 ms gap waits 8 ms; a gap of 20 ms or more only
                // yields.
                if (elapsed < FRAME_TIME)
                {
                    synchronized (this)
                    {
                        this.wait(FRAME_TIME - elapsed);
                    }
                }
                else
                {
                    // No waiting when frames are already slow; yielding still lets other threads
                    // such as input handling run.
                    if (t != null) Thread.yield();
                }
            }

            // Only an orderly loop exit reaches here; an InterruptedException from the wait jumps
            // to the catch and skips both calls. Only the Quit item still needs quit: stop() comes
            // from the MIDlet's own shutdown, which has already notified the platform.
            musicPlayer.close();

            // Only the Quit item sets quitting, so only that exit path calls quit here.
            if (midlet != null && midlet.quitting)
            {
                midlet.quit(false);
            }
        }
        catch (InterruptedException e)
        {
            // ignore
        }
    }

    //------------------------------------------------------------------------------------------
    // Drawing
    //------------------------------------------------------------------------------------------
    private void drawBackground(javax.microedition.lcdui.Graphics g)
    {
        // Falls back to plain black when the back buffer does not exist yet, as can happen while
        // state is still STATE_LOADING.
        if (backBuffer == null)
        {
            g.setColor(0, 0, 0);
            g.fillRect(0, 0, getWidth(), getHeight());
        }
        else
        {
            g.drawImage(backBuffer, 0, 0, javax.microedition.lcdui.Graphics.LEFT|javax.microedition.lcdui.Graphics.TOP);
        }

    }

    //------------------------------------------------------------------------------------------
    public final void paint(javax.microedition.lcdui.Graphics g)
    {
        // Besides drawing, paint moves the timed screens (logo, intro, new level, game over,
        // waiting) on to their next state, so those screens advance only when they are actually
        // painted.
        switch (state)
        {
            //--------------------------------------------------------------------------------------
            // Loading text
            //--------------------------------------------------------------------------------------
            case STATE_LOADING:
                drawBackground(g);
                drawCenteredText(g, GameStrings.get(7), smallFont);
                break;

            //--------------------------------------------------------------------------------------
            //-- Display bootstrap image
            //--------------------------------------------------------------------------------------
            case STATE_LOGO:
                drawBackground(g);
                drawImageCentered(g, logoImage);
                // Logo is shown until stateTimer passes LOGO_DELAY; the timer is then reset for
                // later use.
                stateTimer += deltaTime;
                if (stateTimer > LOGO_DELAY)
                {
                    state      = STATE_INTRO;
                    stateTimer = 0;
                }
                break;

            case STATE_INTRO:
                drawBackground(g);
                drawCenteredText(g, GameStrings.get(8), mediumFont);
                introTimer += deltaTime;
                // The intro screen reuses LOGO_DELAY, so it also lasts just over 3000 ms.
                if (introTimer > LOGO_DELAY)
                {
                    blinkTimer = 0;
                    blinkOn    = true;
                    // Clears any fire release that happened during the logo or intro, so the title
                    // needs a fresh release to continue.
                    keyUpFlags[KEY_FIRE] = false;
                    state = STATE_TITLE;
                    introTimer = 0;
                }
                break;

            //--------------------------------------------------------------------------------------
            case STATE_TITLE:
                drawBackground(g);

                //-- Draw screen
                drawBackground(g);

                // Centres the title image on the whole screen, not on the play area.
                int tx = (getWidth()  - titleImage.getWidth () ) / 2;
                int ty = (getHeight() - titleImage.getHeight()) / 2;
                g.drawImage(titleImage, tx, ty, javax.microedition.lcdui.Graphics.LEFT | javax.microedition.lcdui.Graphics.TOP);

                //-- Draw blinking "press fire"
                if (blinkOn)
                {
                	 String s = GameStrings.get(13);
                	 javax.microedition.lcdui.Font f = smallFont;
                   {
                       int cx  = this.getWidth() / 2;
                       // The prompt is centred horizontally on the screen, with its middle 22 px
                       // above the bottom of the play area. For example, with canvasHeight 208 and
                       // offsetY 0, cy is 186. A dark copy is drawn first and a white copy 1 px
                       // down and right on top of it, giving a shadow.
                       int cy  = this.canvasHeight - 22 + offsetY;
                       int tw2 = f.stringWidth (s) / 2;
                       int th2 = f.getHeight() / 2;
                       int xx  = cx - tw2;
                       int yy  = cy - th2;
                       g.setFont(f);
                       g.setColor(0x40, 0x40, 0x40);
                       g.drawString   (s, xx, yy, javax.microedition.lcdui.Graphics.LEFT | javax.microedition.lcdui.Graphics.TOP);
                       g.setColor(0xFF, 0xFF, 0xFF);
                       g.drawString   (s, xx + 1, yy + 1, javax.microedition.lcdui.Graphics.LEFT | javax.microedition.lcdui.Graphics.TOP);
                   }
                }

                //-- Update blink timer
                blinkTimer += deltaTime;
                // The blink flips once the timer passes 500 ms, so at 20 ms frames the prompt
                // toggles about every 520 ms.
                if (blinkTimer > 500)
                {
                    blinkOn    = !blinkOn;
                    blinkTimer = 0;
                }
                break;

            //--------------------------------------------------------------------------------------
            // Game menus
            //--------------------------------------------------------------------------------------
            case STATE_SP_MENU:
                drawMenuBackground(g);
                mainMenu.draw(g);
                break;

            //-------------------------------------------------------------------------------------
            case STATE_LEVEL_MENU:
                drawMenuBackground(g);
                levelMenu.draw(g);
                // The level menu alone draws the letterbox afterwards, covering anything outside
                // the play area.
                drawLetterbox(g);
                break;

            //-------------------------------------------------------------------------------------
            // Level started
            //-------------------------------------------------------------------------------------
            case STATE_NEW_LEVEL:
                drawMenuBackground(g);
                drawCenteredText(g, GameStrings.get(9) + " " + level, mediumFont);
                // The stage banner shows for LEVEL_DELAY; after that the level starts with the
                // tutorial allowed (it only appears on level 1).
                levelTimer += deltaTime;
                if (levelTimer > LEVEL_DELAY)
                {
                    levelTimer = 0;
                    enterPlayingState(true);
                }
                break;

            //--------------------------------------------------------------------------------------
            // Playing
            //--------------------------------------------------------------------------------------
            case STATE_PLAYING:
                // The tutorial box is drawn over the world while it is open.
                drawGameWorld(g);
                if ((dialogActive) && (tutorialDialog != null))
                {
                    tutorialDialog.draw(g);
                }
                break;

            //--------------------------------------------------------------------------------------
            case STATE_GAME_OVER:
                drawGameWorld(g);
                // The game-over text and timer run only when not paused, so a pause freezes the
                // countdown to the menu.
                if (!paused)
                {
                    drawCenteredText(g, GameStrings.get(10), largeFont);
                    gameOverTimer += deltaTime;
                    if (gameOverTimer > GAMEOVER_DELAY)
                    {
                        gameOverTimer = 0;
                        showMainMenu();
                    }
                }
                break;

            //--------------------------------------------------------------------------------------
            // Stage completed
            //--------------------------------------------------------------------------------------
            case STATE_WAITING_NEXT_LEVEL:
                drawGameWorld(g);
                if (!paused)
                {
                    // Level 10 is the last level: it shows a different message and goes on to the
                    // credits instead of loading level 11.
                    if (level == 10) drawCenteredText(g, GameStrings.get(11), largeFont);
                    else             drawCenteredText(g, GameStrings.get(12), largeFont);
                    stageTimer += deltaTime;
                    if (stageTimer > STAGE_DELAY)
                    {
                        stageTimer = 0;
                        if (level == 10)
                        {
                            levelRunning  = false;
                            levelComplete = false;
                            startCredits();
                        }
                        else
                        {
                            startLevel(level + 1);
                        }
                    }
                }
                break;

            //--------------------------------------------------------------------------------------
            // Help page
            //--------------------------------------------------------------------------------------
            case STATE_HELP_MENU:
                drawMenuBackground(g);
                drawControlsHelp(g);
                break;

            //--------------------------------------------------------------------------------------
            // Credits screen
            //--------------------------------------------------------------------------------------
            case STATE_CREDITS:
                drawMenuBackground(g);
                drawImageCentered(g, logoImage);
                drawCredits(g);
                drawLetterbox(g);
                break;
        }
    }

    //------------------------------------------------------------------------------------------
    private void drawImageCentered(javax.microedition.lcdui.Graphics g, Image img)
    {
        // Centres on the full screen, e.g. a 100x50 image on 176x208 is drawn at (38, 79).
        int x = (getWidth() -img.getWidth()) / 2;
        int y = (getHeight()-img.getHeight()) / 2;
        g.drawImage(img, x, y, javax.microedition.lcdui.Graphics.LEFT | javax.microedition.lcdui.Graphics.TOP);
    }

    /**
     * rx is the right edge of the text: x = rx minus the string width, e.g. rx 170 with a 30 px
     * string starts at 140. The white copy is offset 1 px right and down, so it reaches 1 px past
     * rx.
     */
    private static void drawShadowTextAt(javax.microedition.lcdui.Graphics g, String s, javax.microedition.lcdui.Font f, int rx, int ry)
    {
        int x = rx - f.stringWidth(s);
        int y = ry;
        g.setFont   (f);
        g.setColor  (0x40, 0x40, 0x40);
        g.drawString(s, x,     y,     javax.microedition.lcdui.Graphics.LEFT | javax.microedition.lcdui.Graphics.TOP);
        g.setColor  (0xFF, 0xFF, 0xFF);
        g.drawString(s, x + 1, y + 1, javax.microedition.lcdui.Graphics.LEFT | javax.microedition.lcdui.Graphics.TOP);
    }

    //------------------------------------------------------------------------------------------
    // drawCenteredText
    //------------------------------------------------------------------------------------------
    private void drawCenteredText(javax.microedition.lcdui.Graphics g, String s, javax.microedition.lcdui.Font f)
    {
        // Centres s on the whole screen in both axes, with the same dark-then-white shadow as the
        // other text helpers.
        final int xx = (getWidth()  - f.stringWidth(s)) / 2;
        final int yy = (getHeight() - f.getHeight()) / 2;
        g.setFont   (f);
        g.setColor  (0x40, 0x40, 0x40);
        g.drawString(s, xx,     yy,     javax.microedition.lcdui.Graphics.LEFT | javax.microedition.lcdui.Graphics.TOP);
        g.setColor  (0xFF, 0xFF, 0xFF);
        g.drawString(s, xx + 1, yy + 1, javax.microedition.lcdui.Graphics.LEFT | javax.microedition.lcdui.Graphics.TOP);
    }

    /**
     * Draws the credits list one line at a time, moving up 1 px on each paint and wrapping back to
     * the bottom once all of it has scrolled off the top.
     */
    private void drawCredits(javax.microedition.lcdui.Graphics g)
    {
        String[] c =
        {
            "Soldier 1945",
            "Version 1.0",
            "",
            "Design & Programming",
            "Alex Rowan",
            "",
            "Arts",
            "Sam Linden",
            "",
            "Musics & Sounds",
            "Chris Dale",
            "",
            "Based on songs",
            "National RI",
            "",
            "Maju Tak Gentar",
            "C. Simanjuntak",
            "",
            "Indonesia Raya",
            "W. R. Supratman",
            "",
            "Thanks to",
            "Jordan Hale, Taylor B.",
            "Morgan, C. Reed"
        };

        //-- Compute total height
        int h = (smallFont.getHeight() * c.length) + ((3) * (c.length - 1));
        // h is the height of the whole block: 24 lines of font height plus 3 px gaps between them.
        // With a 14 px font that is 24*14 + 3*23 = 405, so scrolling wraps once creditsY reaches
        // -405.
        int y = creditsY;

        g.setFont(smallFont);
        for (int i = 0; i < c.length; i++)
        {
            int x = (getWidth() - smallFont.stringWidth(c[i])) / 2;

            g.setColor  (0xFF, 0xFF, 0xFF);
            g.drawString(c[i], x, y, javax.microedition.lcdui.Graphics.LEFT | javax.microedition.lcdui.Graphics.TOP);
            y += smallFont.getHeight() + (3);
        }

        //-- Scroll up
        creditsY --;
        // Wrapping to getHeight() restarts the scroll just below the bottom edge, so the list
        // reappears from below.
        if (creditsY <= -h) creditsY = getHeight();
    }

    //------------------------------------------------------------------------------------------
    // drawControlsHelp
    //------------------------------------------------------------------------------------------
    private void drawControlsHelp(javax.microedition.lcdui.Graphics g)
    {
        // keys and actions are parallel arrays; row i pairs keys[i] with actions[i], so both must
        // keep the same length and order.
        String heading = GameStrings.get(14);
        String[] keys =
        {
            GameStrings.get(15), "2", "8", "4", "6", "5", "3", "*", "#"
        };
        String[] actions =
        {
            GameStrings.get(29), GameStrings.get(17), GameStrings.get(18), GameStrings.get(19),
            GameStrings.get(20), GameStrings.get(21), GameStrings.get(22), GameStrings.get(24),
            GameStrings.get(25)
        };

        //-- Compute Y
        int h = 10 + smallFont.getHeight() * 11;
        // The block is sized as 11 font rows plus 10 px (heading, a blank row, then 9 key rows at
        // 1 px spacing) and centred vertically on the screen.
        int y = (getHeight() - h) / 2;

        //-- Heading
        g.setFont(smallFont);

        {
            int x = (getWidth() - smallFont.stringWidth(heading)) / 2;
            g.setColor  (0xFF, 0xFF, 0xFF);
            g.drawString(heading, x, y, javax.microedition.lcdui.Graphics.LEFT | javax.microedition.lcdui.Graphics.TOP);
        }
        // Skips the heading row and one blank row before the first key row.
        y += smallFont.getHeight() * 2 + 1;

        //-- Compute the key and action columns
        int keyX    = (getWidth() - smallFont.stringWidth(GameStrings.get(15) + "   " + actions[2])) / 2;
        // keyX centres the text of keys[0], three spaces and actions[2]; actionX starts where
        // keys[0] plus the spaces end, so all actions line up in one column to the right of the
        // keys.
        int actionX = keyX + smallFont.stringWidth(GameStrings.get(15) + "   ");

        //-- List all keys
        for (int i = 0; i < keys.length; i++)
        {
            // Each row moves down by one font height plus 1 px.
            g.setColor  (0xFF, 0xFF, 0xFF);
            g.drawString(keys[i], keyX, y, javax.microedition.lcdui.Graphics.LEFT | javax.microedition.lcdui.Graphics.TOP);
            g.setColor  (0xFF, 0xFF, 0xFF);
            g.drawString(actions[i], actionX, y, javax.microedition.lcdui.Graphics.LEFT | javax.microedition.lcdui.Graphics.TOP);
            y += smallFont.getHeight() + 1;
        }
    }

    //------------------------------------------------------------------------------------------
    // loadLevel
    //------------------------------------------------------------------------------------------
    private void loadLevel(int n)
    {
        // A tank found in the grid is held back here and appended after the scan, so it ends up
        // last in sprites and is drawn over the others.
        Tank tank = null;

        // Level n reads the resource "/world" + n + ".cwf", e.g. level 3 reads "/world3.cwf"; all
        // levels share the graphics in "/world.cpf".
        InputStream    in     = super.getClass().getResourceAsStream("/world" + n + ".cwf");
        Config.setVerbose(false);

        try
        {
            WorldData world  = WorldParser.parse(in);

            // The tile size comes from the world header and replaces the defaults, so
            // toTileColumn, toTileRow and all positions below use the level's own tile size.
            this.tileWidth  = world.getHeader().getTileWidth();
            this.tileHeight = world.getHeader().getTileHeight();
            CpfResource resource = new CpfResource(world, "/world.cpf", false);

            worldRenderer = new WorldRenderer(world, resource, canvasWidth, canvasHeight, offsetX, offsetY);
            // The first tile layer's grid supplies both the object codes scanned below and the map
            // size used to clamp the camera in drawGameWorld.
            this.tile       = worldRenderer.getTiles()[0];

            in.close();
        }
        catch (IOException e)
        {
            //-- Could not load world!
            e.printStackTrace();
        }

        // Old sprites and the old goal flag are dropped before the new ones are made, and gc is
        // requested to free their memory.
        this.sprites.removeAllElements();

        //-- Release resources
        this.goalFlag = null;
        System.gc();

        // The player is always first in sprites; it is kept across levels and only moved to the
        // new start point.
        this.sprites.addElement(this.player);
        TileGrid grid = this.tile.getGrid();

        for (int tx = 0; tx < grid.getColumns(); tx++)
        {
            for (int ty = 0; ty < grid.getRows(); ty++)
            {
                // Value 1 of each grid cell is an object code, scanned column by column: 1 player
                // start, 20 goal flag, 3/4/5 enemy_0 with weapon 0/1/2, 14/15/16 enemy_1 with
                // weapon 0/1/2, 2 tank, and 7/17/18/19 goodies. Any other code places nothing.
                Probe t  = grid.getProbe(tx, ty);
                int   tv = t.getValue(1);

                //-- Player start
                if (tv == 1)
                {
                    // Stands the sprite on its cell: y = ty*tileHeight - (height - 5). For
                    // example, tile 32, ty 5 and height 60 give 160 - 55 = 105, so the sprite's
                    // bottom is 5 px below the cell's top edge.
                    this.player.setPosition(tx * this.tileWidth, (ty * this.tileHeight) - (this.player.getHeight() - 5));
                }
                //-- Goal flag
                else if (tv == 20)
                {
                    Flag b = new Flag(this, this.flagImage);
                    b.reset();
                    int fx = (tx * this.tileWidth) - (b.getWidth() / 2);
                    // The flag is centred on the cell's left edge and then moved 6 px further
                    // left, e.g. tx 10, tile 32 and width 20 give 320 - 10 - 6 = 304.
                    fx -= 0x06;
                    b.setPosition(fx, (ty * this.tileHeight));
                    this.goalFlag = b;
                    this.sprites.addElement(b);
                }
                //-- Enemies using "enemy_0"
                else if (tv == 3)
                {
                    // Only one enemy image is held at a time: loading enemy_0 drops the field for
                    // enemy_1 and the reverse, while enemies already built keep the image they
                    // were given.
                    if (this.enemyImage0 == null)
                    {
                        this.enemyImage1          = null;
                        this.enemyImage0          = MerdekaAtauMatiMIDlet.loadImage("enemy_0");
                    }
                    Enemy r = new Enemy(this, this.enemyImage0, this.fireImage);
                    r.setBox(22, 1, 19, 58);
                    r.setHitBox(18, 27, 8, 8);
                    r.setAttackBox(33, 27, 8, 8);
                    r.setTouchBox(30, 1, 8, 8);
                    r.setSightBox(30, 51, 8, 8);
                    r.reset();
                    r.setWeaponType(0);
                    r.setPosition(tx * this.tileWidth, (ty * this.tileHeight) - (r.getHeight() - 5));
                    this.sprites.addElement(r);
                }
                else if (tv == 4)
                {
                    if (this.enemyImage0 == null)
                    {
                        this.enemyImage1          = null;
                        this.enemyImage0          = MerdekaAtauMatiMIDlet.loadImage("enemy_0");
                    }
                    Enemy r = new Enemy(this, this.enemyImage0, this.fireImage);
                    r.setBox(22, 1, 19, 58);
                    r.setHitBox(18, 27, 8, 8);
                    r.setAttackBox(33, 27, 8, 8);
                    r.setTouchBox(30, 1, 8, 8);
                    r.setSightBox(30, 51, 8, 8);
                    r.reset();
                    r.setWeaponType(1);
                    r.setPosition(tx * this.tileWidth, (ty * this.tileHeight) - (r.getHeight() - 5));
                    this.sprites.addElement(r);
                }
                else if (tv == 5)
                {
                    if (this.enemyImage0 == null)
                    {
                        this.enemyImage1          = null;
                        this.enemyImage0          = MerdekaAtauMatiMIDlet.loadImage("enemy_0");
                    }
                    Enemy r = new Enemy(this, this.enemyImage0, this.fireImage);
                    r.setBox(22, 1, 19, 58);
                    r.setHitBox(18, 27, 8, 8);
                    r.setAttackBox(33, 27, 8, 8);
                    r.setTouchBox(30, 1, 8, 8);
                    r.setSightBox(30, 51, 8, 8);
                    r.reset();
                    r.setWeaponType(2);
                    r.setPosition(tx * this.tileWidth, (ty * this.tileHeight) - (r.getHeight() - 5));
                    this.sprites.addElement(r);
                }
                //-- Enemies using "enemy_1"
                else if (tv == 14)
                {
                    if (this.enemyImage1 == null)
                    {
                        this.enemyImage0          = null;
                        this.enemyImage1          = MerdekaAtauMatiMIDlet.loadImage("enemy_1");
                    }
                    Enemy r = new Enemy(this, this.enemyImage1, this.fireImage);
                    r.setBox(22, 1, 19, 58);
                    r.setHitBox(18, 27, 8, 8);
                    r.setAttackBox(33, 27, 8, 8);
                    r.setTouchBox(30, 1, 8, 8);
                    r.setSightBox(30, 51, 8, 8);
                    r.reset();
                    r.setWeaponType(0);
                    r.setPosition(tx * this.tileWidth, (ty * this.tileHeight) - (r.getHeight() - 5));
                    this.sprites.addElement(r);
                }
                else if (tv == 15)
                {
                    if (this.enemyImage1 == null)
                    {
                        this.enemyImage0          = null;
                        this.enemyImage1          = MerdekaAtauMatiMIDlet.loadImage("enemy_1");
                    }
                    Enemy r = new Enemy(this, this.enemyImage1, this.fireImage);
                    r.setBox(22, 1, 19, 58);
                    r.setHitBox(18, 27, 8, 8);
                    r.setAttackBox(33, 27, 8, 8);
                    r.setTouchBox(30, 1, 8, 8);
                    r.setSightBox(30, 51, 8, 8);
                    r.reset();
                    r.setWeaponType(1);
                    r.setPosition(tx * this.tileWidth, (ty * this.tileHeight) - (r.getHeight() - 5));
                    this.sprites.addElement(r);
                }
                else if (tv == 16)
                {
                    if (this.enemyImage1 == null)
                    {
                        this.enemyImage0          = null;
                        this.enemyImage1          = MerdekaAtauMatiMIDlet.loadImage("enemy_1");
                    }
                    Enemy r = new Enemy(this, this.enemyImage1, this.fireImage);
                    r.setBox(22, 1, 19, 58);
                    r.setHitBox(18, 27, 8, 8);
                    r.setAttackBox(33, 27, 8, 8);
                    r.setTouchBox(30, 1, 8, 8);
                    r.setSightBox(30, 51, 8, 8);
                    r.reset();
                    r.setWeaponType(2);
                    r.setPosition(tx * this.tileWidth, (ty * this.tileHeight) - (r.getHeight() - 5));
                    this.sprites.addElement(r);
                }
                //-- Tank
                else if (tv == 2)
                {
                    // If code 2 appears more than once, each new Tank replaces the previous one in
                    // the local variable, so only the last one found is added.
                    tank = new Tank(this, this.tankImage);
                    tank.setBox(18, 119, 246, 91);
                    tank.reset();
                    tank.retreat();
                    // The tank's bottom sits 28 px below the top of its cell.
                    tank.setPosition(tx * this.tileWidth, (ty * this.tileHeight) - (tank.getHeight() - 28));
                }
                //-- Goodies
                else if (tv == 7)
                {
                    // The row and column of the goodies frame decide the pickup in drawGameWorld:
                    // (0,3) adds 1 health, (1,0) adds 60 ammo, (1,1) and (1,3) add 50 missiles,
                    // and (1,2) adds 3 lasers.
                    FrameSprite gs = new FrameSprite(this, this.goodiesImage);
                    gs.setRow(0);
                    gs.setCol(3);
                    gs.setPosition(tx * this.tileWidth, (ty * this.tileHeight) - gs.getHeight() + 6);
                    this.sprites.addElement(gs);
                }
                else if (tv == 17)
                {
                    FrameSprite gs = new FrameSprite(this, this.goodiesImage);
                    gs.setRow(1);
                    gs.setCol(0);
                    gs.setPosition(tx * this.tileWidth, (ty * this.tileHeight) - gs.getHeight() + 7);
                    this.sprites.addElement(gs);
                }
                else if (tv == 18)
                {
                    FrameSprite gs = new FrameSprite(this, this.goodiesImage);
                    // Value 2 of the cell picks the variant: 0 gives frame (1,3) raised 6 px,
                    // anything else gives frame (1,1) raised 2 px; both are missile pickups.
                    int a  = t.getValue(2);
                    int px = tx * this.tileWidth;
                    int py;
                    if (a == 0)
                    {
                        gs.setRow(1);
                        gs.setCol(3);
                        py = (ty * this.tileHeight) - gs.getHeight() + 6;
                    }
                    else
                    {
                        gs.setRow(1);
                        gs.setCol(1);
                        py = (ty * this.tileHeight) - gs.getHeight() + 2;
                    }
                    gs.setPosition(px, py);
                    this.sprites.addElement(gs);
                }
                else if (tv == 19)
                {
                    FrameSprite gs = new FrameSprite(this, this.goodiesImage);
                    gs.setRow(1);
                    gs.setCol(2);
                    gs.setPosition(tx * this.tileWidth, (ty * this.tileHeight) - gs.getHeight() + 12);
                    this.sprites.addElement(gs);
                }
            }
        }

        //-- Add the tank last
        if (tank != null) this.sprites.addElement(tank);
    }

    //------------------------------------------------------------------------------------------
    // startLevel
    //------------------------------------------------------------------------------------------
    private void startLevel(int n)
    {
        //-- Release title image
        titleImage = null;

        //-- Stop menu music
        musicPlayer.stop();

        //-- Stop background sound
        stopPlayer(audioPlayer);

        //-- Load level
        level = n;
         // Level 1 is a fresh start: score, weapon, ammo (50), missiles, lasers and health (10)
         // are reset and the tutorial box is built. Any later level frees the tutorial box
         // instead. Resuming a saved game then overwrites these values in onMenuSelected.
         if ((level == 1))
        {
            score = 0;

            tutorialDialog = new MessageBox(smallFont, faceImages, tutorialMessages, getWidth(), 100);
            tutorialDialog.setCurrent(0);
            player.setWeaponType(0);
            player.ammo = 50;
            player.missileCount = 0;
            player.laserCount = 0;
            healthBar.setValue(10);
        }
        else if (tutorialDialog != null)
        {
            tutorialDialog.dispose();
            tutorialDialog = null;
            System.gc();
        }

        // loadLevel must run after the tutorial setup and before player.reset and the state
        // change, because it rebuilds sprites and the camera's tile grid.
        loadLevel(level);

        //-- Reset player
        player.reset();
        paused        = false;
        levelRunning  = true;
        levelTimer    = 0;
        levelComplete = false;
        // The stage banner in paint runs next and calls enterPlayingState when LEVEL_DELAY ends.
        state         = STATE_NEW_LEVEL;
    }

    //------------------------------------------------------------------------------------------
    // enterPlayingState
    //------------------------------------------------------------------------------------------
    private void enterPlayingState(boolean showTutorial)
    {
        // The tutorial opens only on level 1 and only when showTutorial is true; a restart after
        // losing a life passes false, so it is not shown again.
        dialogActive = (showTutorial) && (level == 1);

        //-- Play level music
        if (saveData.musicOn && !dialogActive) musicPlayer.start(true);

        //-- Reset music
        musicPlayer.stop();

        //-- Start background sound
        restartPlayer(audioPlayer);

        // From here on, paint draws the world and run handles player input.
        state = STATE_PLAYING;
    }

    //------------------------------------------------------------------------------------------
    // randomInt
    //------------------------------------------------------------------------------------------
    public final int randomInt(int max) { return Math.abs(random.nextInt()) % max; }

    //------------------------------------------------------------------------------------------
    // startCredits
    //------------------------------------------------------------------------------------------
    private void startCredits()
    {
        // Clears any stale fire release so the credits are not closed in the frame they open, and
        // starts the scroll at the bottom of the screen.
        keyUpFlags[KEY_FIRE] = false;
        creditsY          = getHeight();
        state             = STATE_CREDITS;
    }

    //------------------------------------------------------------------------------------------
    // levelFinished
    //------------------------------------------------------------------------------------------
    public final void onLevelFinished()
    {
        //-- Already waiting for the next level
        if (state == STATE_WAITING_NEXT_LEVEL) return;

        //-- Notify level finished
        if (level < 10)
        {
            //-- Has a new level been unlocked?
            int lvl = level + 1;
            // Progress is saved only when the next level is beyond the saved one. For example,
            // with 4 saved, finishing level 2 gives lvl 3 and nothing is written; finishing level
            // 4 saves 5 with the current score, health, weapon and stocks.
            if (lvl > saveData.level)
            {
                //-- Update settings
                saveData.level = lvl;
                // MENU_SP_CONTINUE_LAST reads these back, so change both together.
                saveData.score = score;
                saveData.health = healthBar.getValue();

                //-- Player
                saveData.weapon   = player.getWeaponType();
                saveData.ammo     = player.ammo;
                saveData.missiles = player.missileCount;
                saveData.lasers   = player.laserCount;

                //-- Mark saved game as available
                saveData.savedGame = 1;

                //-- Save settings
                saveData.save();
            }

            //-- Notify success
            stageTimer = 0;
            // lastTick is reset so the next frame's deltaTime is counted from the moment the level
            // ended, and the waiting screen's timer starts from 0.
            lastTick   = System.currentTimeMillis();
            state      = STATE_WAITING_NEXT_LEVEL;
        }
        else
        {
            //-- Last level: start the ending
            if (!levelComplete)
            {
                // On the last level, finishing only starts the goal flag's sequence; drawGameWorld
                // moves to STATE_WAITING_NEXT_LEVEL once goalFlag.isFinished(), and levelComplete
                // stops all key handling in run() meanwhile.
                levelComplete = true;
                // Relies on loadLevel having found a goal flag (code 20) on the final level.
                goalFlag.raise();

                //-- Play ending music
                musicPlayer.load("mam_win.m");
                if (saveData.musicOn) musicPlayer.start(true);

                //-- Stop background sound
                stopPlayer(audioPlayer);
            }
        }
    }

    //------------------------------------------------------------------------------------------
    // drawLetterbox
    //------------------------------------------------------------------------------------------
   private void drawLetterbox(javax.microedition.lcdui.Graphics g) {
		// Skip entirely if canvas == screen
		if (getWidth() > canvasWidth || getHeight() > canvasHeight) {
			// r and b are the right and bottom edges of the play area; the black fills run only
			// when the screen is larger than that area.
			int r = offsetX + canvasWidth;
			int b = offsetY + canvasHeight;

			// Fill letterbox with black
			g.setColor(0x00,0x00,0x00);
			g.fillRect(0, 0, offsetX, getHeight());             // Left
			g.fillRect(r, 0, getWidth(), getHeight());          // Right
			g.fillRect(offsetX, 0, r, offsetY);                 // Top
			g.fillRect(offsetX, b, r, getHeight());             // Bottom
		}
   }

    //------------------------------------------------------------------------------------------
    // drawGameWorld
    //------------------------------------------------------------------------------------------
   private synchronized void drawGameWorld(Graphics g) {

		// Level-end checks run only while play is live, so a paused game or an open tutorial
		// cannot trigger game over or a level change.
		if ( (state == STATE_PLAYING) && (!paused) && (!dialogActive) ) {
			// When the player's life is used up, health at or below 0 ends the game; otherwise the
			// level is rebuilt and restarted at once, with health, score and stocks kept and no
			// tutorial.
			if (player.gameOver) {
				// No lives left: game over, otherwise restart the level
				if (healthBar.getValue() <= 0) {
					// Prevent recursive calls
					if (state != STATE_GAME_OVER) {
						// Game over
						levelRunning = false;
						gameOverTimer = 0;
						lastTick = System.currentTimeMillis();
						state = STATE_GAME_OVER;
					}
				} else {
					// Reload the level
					loadLevel(level);

					// Start running
				    player.reset();
				    paused        = false;
				    levelRunning  = true;
				    levelTimer    = 0;
				    levelComplete = false;
				    enterPlayingState(false);
				}
			}

			//level completed
			if (levelComplete) {
				// On the final level the game moves on to the waiting screen only once the goal
				// flag's sequence has finished.
				if (goalFlag.isFinished()) {
					stageTimer = 0;
					lastTick = System.currentTimeMillis();
					state = STATE_WAITING_NEXT_LEVEL;
				}
			}
		}

		//-- Update game stuff
		if ((state == STATE_PLAYING) && (!paused)) {
			// Update player
			player.update(deltaTime);

			if (levelComplete) {
				//-- Follow the goal flag
				TileGrid m = tile.getGrid();
				// mw and mh are the largest view offsets that keep the view inside the map; here
				// the view is centred on the flag and then clamped into 0 to mw and 0 to mh.
				int mw = m.getWidth() - canvasWidth;
				int mh = m.getHeight() - canvasHeight;
				int vx = goalFlag.getPosX() - ((canvasWidth - goalFlag.getWidth()) / 2);
				int vy = goalFlag.getPosY() - ((canvasHeight - goalFlag.getHeight()) / 2);
				if (vx <= 0)   { vx = 0;  } else
				if (vx >= mw ) { vx = mw; }
				if (vy <= 0)   { vy = 0;  } else
				if (vy >= mh ) { vy = mh; }
				worldRenderer.setViewX(vx);
				worldRenderer.setViewY(vy);
			} else {
				//-- Update viewports
				TileGrid m = tile.getGrid();
				int mw = m.getWidth() - canvasWidth;
				int mh = m.getHeight() - canvasHeight;
				// Walking right (row 1), the camera keeps the player 20 px from the left edge; on row
				// 0, walking left, its right side 20 px from the right edge. E.g. canvas 176, width
				// 64: vx = x - 92.
				int vx = player.getPosX() - 20;
				if (player.isFacingRight()) {
					vx = player.getPosX() - (canvasWidth - player.getWidth() - 20);
				}
				// The player is centred vertically and then clamped. For example, map height 640
				// with canvas 208 gives mh 432; a player at y 600 with height 60 gives vy = 600 -
				// 74 = 526, which is clamped to 432.
				int vy = player.getPosY() - ((canvasHeight - player.getHeight()) / 2);
				if (vx <= 0)   { vx = 0;  } else
				if (vx >= mw ) { vx = mw; }
				if (vy <= 0)   { vy = 0;  } else
				if (vy >= mh ) { vy = mh; }
				worldRenderer.setViewX(vx);
				worldRenderer.setViewY(vy);
			}

			//-- Render world
			worldRenderer.refresh();
		}

	   //-- Render tilemap background
		tile.draw(g, false);
		// The tile background and layers 1 and 2 are drawn before any sprite, so sprites appear
		// over the map.
		tile.drawLayer(g, 1);
		tile.drawLayer(g, 2);

		boolean drawnPlayer = false;
		int k;
		// Disabled sprites are collected here and removed only after the walk, because removing
		// from the Vector during the Enumeration could skip elements.
		Vector expired = new Vector();

		// Update and draw all sprites
		Enumeration en = this.sprites.elements();
		while ( en.hasMoreElements() ) {

			//-- Get next sprite
			Sprite gs = (Sprite)en.nextElement();

			// Disabled sprites are removed unless they are the player or an enemy; disabled
			// enemies stay in the list but are not hit-tested by others.
			if ( (gs.getState() != TYPE_PLAYER) && (gs.getState() != TYPE_ENEMY) && (!gs.isEnabled()) ) {
				//-- Remove from list (expired), after the loop so no sprite is skipped
				expired.addElement(gs);
				continue;
			}

			//-- Detect hits only for sprites in view
			if (gs.isInView()) {
				// Each sprite in view is tested against every enabled sprite of a different type,
				// and the outcome depends on the type of the outer sprite gs; a pair is therefore
				// seen from both sides when both are in view.
				Enumeration others = this.sprites.elements();
				while ( others.hasMoreElements() ) {
					Sprite other = (Sprite)others.nextElement();
					if ( (gs.getState() != other.getState()) && (other.isEnabled()) ) {

						//-- Only detect collisions for visible sprites
						boolean hit;
						if ( (gs.isVisible()) && (other.isVisible()) ) {
							Rect r1 = new Rect();
							Rect r2 = new Rect();
							gs.getBox(r1);
							other.getBox(r2);
							// A sprite whose collision box has zero width and height is tested
							// with its full bounds instead.
							if ( (r1.width()==0) && (r1.height()==0) ) gs.getBounds(r1);
							if ( (r2.width()==0) && (r2.height()==0) ) other.getBounds(r2);
							hit = r1.intersects(r2);
						} else {
							hit = false;
						}

						//-- Handle collision event
						if (hit) {
							if (gs.getState() == TYPE_PLAYER) {
								if (other.getState() == TYPE_SHOT) {
									// A shot hurts the player only in mode 5, and not while the
									// player is stunned; it is then removed.
									if ( (((Shot)other).getMode() == 5) && (!((PlayerSprite)gs).isStunned()) ) {
										((PlayerSprite)gs).loseLife();
										other.setVisible(false);
										other.setEnabled(false);
									}
									continue;
								}
								if (other.getState() == TYPE_ROCKET) {
									// An enemy rocket hurts only in phase 5; it explodes centred
									// horizontally on the player.
									if ( (((Rocket)other).getPhase() == 5) && (!((PlayerSprite)gs).isStunned()) ) {
										((PlayerSprite)gs).loseLife();
										((Rocket)other).explode(explosionImage);
										((Rocket)other).setPosX(
											gs.getPosX() + ((gs.getWidth() - ((Rocket)other).getWidth()) / 2)
										);
									}
									continue;
								}
								if (other.getState() == TYPE_ENEMY) {
									Enemy enemy = (Enemy)other;
									if (!enemy.gameOver) {
										((PlayerSprite)gs).loseLife();
									}
									continue;
								}
								if (other.getState() == TYPE_TANK) {
									healthBar.setValue(1);
									if (!((Tank)other).isCaught()) {
										((PlayerSprite)gs).loseLife();
									}
									continue;
								}
								// A goodies pickup is disabled and hidden first, and then its
								// frame decides the reward, as listed in loadLevel.
								if (other.getState() == TYPE_GOODIES) {
									other.setVisible(false);
									other.setEnabled(false);

									FrameSprite item = (FrameSprite)other;
									if ( (item.getRow()==0) && (item.getCol()==3) ) {
										healthBar.setValue(healthBar.getValue()+1);
										continue;
									}
									if ( (item.getRow()==1) && (item.getCol()==0) ) {
										((PlayerSprite)gs).ammo += 60;
										continue;
									}
									if ( ((item.getRow()==1) && (item.getCol()==1)) || ((item.getRow()==1) && (item.getCol()==3)) ) {
										((PlayerSprite)gs).missileCount += 50;
										continue;
									}
									if ( (item.getRow()==1) && (item.getCol()==2) ) {
										((PlayerSprite)gs).laserCount += 3;
									}
								}
								continue;
							}

							if (gs.getState() == TYPE_SHOT) {
								Shot shot = (Shot)gs;
								// Only a shot in mode 0 deals its damage;
								// it is removed on hitting an enemy or the tank.
								if (shot.getMode() == 0) {
									if (other.getState() == TYPE_ENEMY) {
										//-- Lose health
										Enemy enemy = (Enemy)other;
										enemy.health -= shot.damage;
										enemy.hit();

										//-- Remove shot
										gs.setVisible(false);
										gs.setEnabled(false);
										continue;
									}
									if (other.getState() == TYPE_TANK) {
										Tank tank = (Tank)other;

										//-- Lose health
										tank.health -= shot.damage;

										//-- Catch if dead
										if (tank.health <= 0) {
											// health at or below zero captures the tank and
											// scores SCORE_TANK_KILL.
											tank.capture();
											score += SCORE_TANK_KILL;
										}

										//-- Remove shot
										gs.setVisible(false);
										gs.setEnabled(false);
									}
								}
								continue;
							}

							// Only a rocket in phase 0 deals its damage; then it
							// explodes centred horizontally on what it hit.
							if ( (gs.getState() == TYPE_ROCKET) && (((Rocket)gs).getPhase() == 0) ) {
								Rocket rocket = (Rocket)gs;
								if (other.getState() == TYPE_ENEMY) {
									//-- Lose health
									Enemy enemy = (Enemy)other;
									enemy.health -= rocket.damage;
									enemy.hit();
								} else {
									// A rocket that hits neither an enemy nor a live tank is left
									// as it is.
									if ( (other.getState() != TYPE_TANK) || (rocket.isDying()) ) continue;

									//-- Lose health
									Tank tank = (Tank)other;
									tank.health -= rocket.damage;

									//-- Catch if dead
									if (tank.health <= 0) {
										tank.capture();
										score += SCORE_TANK_KILL;
									}
								}

								rocket.explode(explosionImage);
								rocket.setPosX(
									other.getPosX() + ((other.getWidth() - rocket.getWidth()) / 2)
								);
							}
						}
					}
				}
			}

			// The player was already updated above, so only the other sprites are updated here,
			// and only while play is live. Sprites outside the view are updated but not drawn.
			if (gs.getState() != TYPE_PLAYER) {
				if ( (state == STATE_PLAYING) && (!paused) && (!dialogActive) ) gs.update(deltaTime);

				if ( gs.isInView() ) {
					// Draw the player before the tank
					if (gs.getState() == TYPE_TANK) {
						player.draw(g);
						drawnPlayer = true;
					}
					gs.draw(g);
				}
			}
		}

		// Removes the disabled sprites found during the walk.
		for (k = 0; k < expired.size(); k++) this.sprites.removeElement(expired.elementAt(k));

		// Draw player if not drawn
		if ( !drawnPlayer ) player.draw(g);

	    //-- Draw HUD
		String s;
		int p,q;
		javax.microedition.lcdui.Font f;

		// The HUD shows the ammo count right-aligned 6 px from the play area's right edge, with
		// the weapon icon placed to its left. The icon's x is offsetX + canvasWidth - (base + text
		// width + 6), where base is 22, 41 or 50 for weapon 0, 1 or 2; e.g. weapon 0, a 12 px
		// count and canvas 176 give x 136.
		s = String.valueOf(player.getAmmo());

		k = this.player.getWeaponType();
		if (k==1) {

			hud.setWeapon(k);
			p = 41 + smallFont.stringWidth(s);
			q = 6;
			int h = p + q;
			p = (offsetX + canvasWidth - h);
			q = (offsetY + 6);
			hud.setPosition(p, q);
			hud.draw(g);
			q = offsetX + canvasWidth - 6;
			drawShadowTextAt(g, s, smallFont, q, (offsetY + 6));

		} else if (k==2){
			hud.setWeapon(k);
			p = 50 + smallFont.stringWidth(s);
			q = 6;
			int h = p + q;
			p = (offsetX + canvasWidth - h);
			q = (offsetY + 6);
			hud.setPosition(p, q);
			hud.draw(g);
			q = offsetX + canvasWidth - 6;
			drawShadowTextAt(g, s, smallFont, q, (offsetY + 6));

		}
		else {
		hud.setWeapon(k);
		p = 22 + smallFont.stringWidth(s);
		q = 6;
		int h = p + q;
		p = (offsetX + canvasWidth - h);
		q = (offsetY + 6);
		hud.setPosition(p, q);
		hud.draw(g);
		q = offsetX + canvasWidth - 6;
		drawShadowTextAt(g, s, smallFont, q, (offsetY + 6));
		}


		// The face bar sits 6 px in from the play area's top-left corner; the health bar was
		// placed just to its right when start created it.
		g.drawImage(facebarImage,offsetX + 6, offsetY + 6, javax.microedition.lcdui.Graphics.LEFT | javax.microedition.lcdui.Graphics.TOP);
		healthBar.render(g);

		//draw stage
		s = GameStrings.get(9); s += ": " + level;
		f = smallFont;
		p = offsetX + 6;
		// The stage label sits at the bottom left, with its bottom 4 px above the play area's
		// lower edge.
		q = (offsetY + canvasHeight - 4) - smallFont.getHeight();
		g.setFont(f);
		g.setColor(0x40, 0x40, 0x40);
		g.drawString   (s, p, q, javax.microedition.lcdui.Graphics.LEFT | javax.microedition.lcdui.Graphics.TOP);
	    g.setColor(0xFF, 0xFF, 0xFF);
	    g.drawString   (s, p + 1, q + 1, javax.microedition.lcdui.Graphics.LEFT | javax.microedition.lcdui.Graphics.TOP);

	    //Score
		s = GameStrings.get(30); s += ": " + this.score;

		// The score uses the same baseline as the stage label, right-aligned 6 px from the right
		// edge.
		p = offsetX + canvasWidth - 6;
		q = (offsetY + canvasHeight - 4) - smallFont.getHeight();
		drawShadowTextAt(g, s, smallFont, p, q);


		// Show paused
		if (paused) {
			// The paused text blinks on the same 500 ms timer that run resets when a pause begins.
			s = GameStrings.get(26);
			f = mediumFont;
			if (blinkOn) drawCenteredText(g, s, f);
			blinkTimer += deltaTime;
			if (blinkTimer > 500) {
				blinkOn    = !blinkOn;
				blinkTimer = 0;
			}
		}

		//-- Draw letterbox on
		drawLetterbox(g);
	}

    //------------------------------------------------------------------------------------------
    // showMainMenu
    //------------------------------------------------------------------------------------------
    private void showMainMenu()
    {
        //-- Disable continue
        mainMenu.includeFirst = levelRunning;
        // The Continue item is offered only while a level is running; the menu's selection is
        // reset on each opening.
        mainMenu.reset();

        //-- Release key
        keyUpFlags[KEY_FIRE] = false;

        //-- Update menu config
        if (saveData.musicOn) mainMenuLabels[ 2] = GameStrings.get(31);
        else                  mainMenuLabels[ 2] = GameStrings.get(32);
        // The on or off labels are refreshed from the settings each time the menu opens, and menu
        // music restarts while the background sound stops.
        if (saveData.soundOn) mainMenuLabels[ 3] = GameStrings.get(33);
        else                  mainMenuLabels[ 3] = GameStrings.get(34);

        //-- Load music
        musicPlayer.load("mam_menu.m");

        //-- Start playing if music enabled
        if (saveData.musicOn) musicPlayer.start(true);

        //-- Stop background sound
        stopPlayer(audioPlayer);

        //-- Goto menu
        state = STATE_SP_MENU;
    }

    //------------------------------------------------------------------------------------------
    // onMenuSelected
    //------------------------------------------------------------------------------------------
    public final void onMenuSelected(int id, int item)
    {
        // Called with the menu id and the chosen item index; each case leaves state pointing at
        // the next screen, or at the current one for the toggles and the alert.
        if (id == MENU_MAIN)
        {
            switch (item)
            {
                // Returns to whatever state * was pressed in, stops the menu music and restarts
                // the background sound from the start.
                case MENU_MP_CONTINUE:
                    //-- Continue
                    state = previousState;

                    //-- Stop menu music
                    musicPlayer.stop();

                    //-- Restart background sound
                    restartPlayer(audioPlayer);
                    break;

                // saveData.savedGame > 0 marks a saved game (onLevelFinished sets it to 1); without
                // one, play starts at level 1 directly.
                case MENU_MP_SELECT_LEVEL:
                    //-- Check continue status
                    if (saveData.savedGame > 0)
                    {
                        // With a saved game the level menu opens with its first item enabled and
                        // its selection reset; the fire release is cleared so the same press does
                        // not also choose an item there.
                        levelMenu.includeFirst = true;
                        levelMenu.reset();
                        keyUpFlags[KEY_FIRE] = false;
                        state = STATE_LEVEL_MENU;
                    }
                    else
                    {
                        startLevel(1);
                    }
                    break;

                // Each toggle is saved at once, and music starts or stops right away to match.
                case MENU_MP_MUSIC_ON:
                    //-- Toggle option
                    saveData.musicOn = !saveData.musicOn;
                    saveData.save();
                    if (saveData.musicOn)
                    {
                        mainMenuLabels[ 2] = GameStrings.get(31);
                        musicPlayer.start(true);
                    }
                    else
                    {
                        mainMenuLabels[ 2] = GameStrings.get(32);
                        musicPlayer.stop();
                    }
                    break;

                // Turning sound on builds a new background player; turning it off frees and closes
                // the old one and sets the field to null, so later stop and restart calls do
                // nothing.
                case MENU_MP_SOUND_ON:
                    //-- Toggle option
                    saveData.soundOn = !saveData.soundOn;
                    saveData.save();
                    if (saveData.soundOn)
                    {
                        mainMenuLabels[ 3] = GameStrings.get(33);
                        audioPlayer = createPlayer("/mam.a", "audio/x-wav");
                    }
                    else
                    {
                        mainMenuLabels[ 3] = GameStrings.get(34);
                        if (audioPlayer != null)
                        {
                            audioPlayer.deallocate();
                            audioPlayer.close();
                        }
                        audioPlayer = null;
                    }
                    break;

                case MENU_MP_CONTROLS:
                    //-- Goto help
                    state = STATE_HELP_MENU;
                    break;

                // Shows an alert on the display; state is unchanged, so the menu is still there
                // afterwards.
                case MENU_MP_MOREGAMES:
                    //-- Show alert
                    AlertHelper.show(display);
                    break;

                case MENU_MP_CREDITS:
                    //-- Goto credits
                    startCredits();
                    break;

                // Setting midlet.quitting ends the run loop, which then calls quit.
                case MENU_MP_QUIT:
                    //-- Stop
                	midlet.quitting = true;
                    break;
            }
        }
        else
        {
            switch (item)
            {
                case MENU_SP_BACK:
                    //-- Return to main menu
                    showMainMenu();
                    break;

                case MENU_SP_FROM_BEGIN:
                    //-- Start
                    startLevel(1);
                    break;

                // startLevel runs first, so these saved values overwrite its defaults. For
                // example, resuming at level 1 would set ammo to 50 and then replace it with the
                // saved ammo.
                case MENU_SP_CONTINUE_LAST:
                    //-- Resume the saved level
                    startLevel(saveData.level);

                    //-- Score
                    score = saveData.score;

                    //-- Restore player state
                    healthBar.setValue(saveData.health);
                    player.setWeaponType(saveData.weapon);
                    player.ammo = saveData.ammo;
                    player.missileCount = saveData.missiles;
                    player.laserCount = saveData.lasers;
                    break;
            }
        }
    }

    //------------------------------------------------------------------------------------------
    // commandAction
    //------------------------------------------------------------------------------------------
    public final void commandAction(Command c, Displayable d)
    {
    }

    //------------------------------------------------------------------------------------------
    // KeyPressed
    //------------------------------------------------------------------------------------------
    public final void keyPressed(int k)
    {
        //-- Record movements
        int gameAction = getGameAction(k);
        // Mapped game actions are checked first; the digit keys are read as direction or fire keys
        // only when the key has no game action, so a key is never recorded twice. *, #, 3 and 1
        // are checked in every case.
        switch (gameAction)
        {
            case Canvas.UP:
                keysDown [KEY_UP] = true;
                keyUpFlags[KEY_UP] = false;
                break;
            case Canvas.LEFT:
                keysDown [KEY_LEFT] = true;
                keyUpFlags[KEY_LEFT] = false;
                break;
            case Canvas.RIGHT:
                keysDown [KEY_RIGHT] = true;
                keyUpFlags[KEY_RIGHT] = false;
                break;
            case Canvas.DOWN:
                keysDown [KEY_DOWN] = true;
                keyUpFlags[KEY_DOWN] = false;
                break;
            case Canvas.FIRE:
                keysDown [KEY_FIRE] = true;
                keyUpFlags[KEY_FIRE] = false;
                break;
        }

        //-- Record movements
        if (gameAction == 0)
        {
            switch (k)
            {
                case '2': keysDown [KEY_UP] = true; keyUpFlags[KEY_UP] = false; break;
                case '4': keysDown [KEY_LEFT] = true; keyUpFlags[KEY_LEFT] = false; break;
                case '5': keysDown [KEY_FIRE] = true; keyUpFlags[KEY_FIRE] = false; break;
                case '6': keysDown [KEY_RIGHT] = true; keyUpFlags[KEY_RIGHT] = false; break;
                case '8': keysDown [KEY_DOWN] = true; keyUpFlags[KEY_DOWN] = false; break;
            }
        }

        if (k == '*')       {  keysDown [KEY_MENU] = true; keyUpFlags[KEY_MENU] = false; return; }   // Menu
        if (k == '#')       {  keysDown [KEY_PAUSE] = true; keyUpFlags[KEY_PAUSE] = false; return; }   // Pause
        if (k == '3')       {  keysDown [KEY_WEAPON] = true; keyUpFlags[KEY_WEAPON] = false; return; }   // Cycle weapon
        if (k == '1')       { keysDown [KEY_BOMB] = true; keyUpFlags[KEY_BOMB] = false; }
    }

    //------------------------------------------------------------------------------------------
    // KeyReleased
    //------------------------------------------------------------------------------------------
    public final void keyReleased(int k)
    {
        //-- Record movement stops
        int gameAction = getGameAction(k);
        // Mirrors keyPressed: each released key clears its keysDown slot and sets its keyUpFlags
        // slot, using the same game action or digit mapping.
        switch (gameAction)
        {
            case Canvas.UP:
                keysDown [KEY_UP] = false;
                keyUpFlags[KEY_UP] = true;
                break;
            case Canvas.LEFT:
                keysDown [KEY_LEFT] = false;
                keyUpFlags[KEY_LEFT] = true;
                break;
            case Canvas.RIGHT:
                keysDown [KEY_RIGHT] = false;
                keyUpFlags[KEY_RIGHT] = true;
                break;
            case Canvas.DOWN:
                keysDown [KEY_DOWN] = false;
                keyUpFlags[KEY_DOWN] = true;
                break;
            case Canvas.FIRE:
                keysDown [KEY_FIRE] = false;
                keyUpFlags[KEY_FIRE] = true;
                break;
        }

        //-- Record movement stops
        if (gameAction == 0)
        {
            switch (k)
            {
                case '2': keysDown [KEY_UP] = false; keyUpFlags[KEY_UP] = true; break;
                case '4': keysDown [KEY_LEFT] = false; keyUpFlags[KEY_LEFT] = true; break;
                case '5': keysDown [KEY_FIRE] = false; keyUpFlags[KEY_FIRE] = true; break;
                case '6': keysDown [KEY_RIGHT] = false; keyUpFlags[KEY_RIGHT] = true; break;
                case '8': keysDown [KEY_DOWN] = false; keyUpFlags[KEY_DOWN] = true; break;
            }
        }

        if (k == '*') { keysDown [KEY_MENU] = false; keyUpFlags[KEY_MENU] = true; return; }  // Menu
        if (k == '#') { keysDown [KEY_PAUSE] = false; keyUpFlags[KEY_PAUSE] = true; return; }  // Pause
        if (k == '3') { keysDown [KEY_WEAPON] = false; keyUpFlags[KEY_WEAPON] = true; return; }  // Cycle weapon
        if (k == '1') { keysDown [KEY_BOMB] = false; keyUpFlags[KEY_BOMB] = true; }
    }

    //------------------------------------------------------------------------------------------
    // drawMenuBackground
    //------------------------------------------------------------------------------------------
    private void drawMenuBackground(javax.microedition.lcdui.Graphics g)
    {
        //-- Draw background outside of display area
        final int hh = getHeight() / 2;
        // The top half is filled dark red and the bottom half grey, each started at -1 and widened
        // by 1 px so no edge pixel is left unfilled; e.g. a 208 px screen splits at 104.
        g.setColor(0x80, 0x00, 0x00);
        g.fillRect(-0x01, -0x01, getWidth() + 0x01, hh + 0x01);
        g.setColor(0x80, 0x80, 0x80);
        g.fillRect(-0x01, hh, getWidth() + 0x01, hh + 0x01);

        //-- Draw the icon
        final int iy = getHeight() - iconImage.getHeight();
        // The icon sits in the bottom-left corner of the screen, drawn over the grey half.
        g.drawImage(iconImage, 0, iy, javax.microedition.lcdui.Graphics.LEFT | javax.microedition.lcdui.Graphics.TOP);
    }

    //-------------------------------------------------------------------------------
	final int getTileWidth() { return tileWidth; }
	/**
	 * Tile size of the current level, as set from the world header by loadLevel.
	 */
	final int getTileHeight() { return tileHeight; }

	//-------------------------------------------------------------------------------
	// Utility functions
	//-------------------------------------------------------------------------------
	final int toTileColumn(int x) {	return x / tileWidth; }
	/**
	 * Integer division truncates toward zero, so x 95 with 32 px tiles is column 2, and x -5 also
	 * gives column 0.
	 */
	final int toTileRow(int y)    {	return y / tileHeight; }

	//-------------------------------------------------------------------------------
	// getTileAt
	//-------------------------------------------------------------------------------
	final Probe getTileAt(TileGrid map, int wx, int wy) {
		int tx = toTileColumn(wx);
		int ty = toTileRow(wy);
		// Converts world pixels to a cell, e.g. (95, 70) with 32 px tiles reads cell (2, 2).
		return map.getProbe(tx, ty);

	}

	//------------------------------------------------------------------------------------------
    // createPlayer
    //------------------------------------------------------------------------------------------
    private Player createPlayer(String location, String type)
    {
        // The resource stream is passed to Manager.createPlayer, and the player is prefetched so
        // it has its resources before start is called.
        Player player = null;
        try
        {
            InputStream is = getClass().getResourceAsStream(location);
            // Returns null if the resource cannot be read or the player cannot be built (a phone
            // with no audio line throws IllegalArgumentException); every caller checks for null.
            player = Manager.createPlayer(is, type);
            player.prefetch();
        }
        catch (IOException ioe)   { }
        catch (MediaException me) { }
        catch (IllegalArgumentException iae) { }
        return player;
    }

    //------------------------------------------------------------------------------------------
    // stopPlayer
    //------------------------------------------------------------------------------------------
    private static void stopPlayer(Player player)
    {
        //-- Stop sound
        if (player != null)
        {
            // A null player is ignored, and a MediaException from stop is swallowed.
            try      { player.stop(); }
            catch (MediaException me) {}
        }
    }

    //------------------------------------------------------------------------------------------
    // restartPlayer
    //------------------------------------------------------------------------------------------
    private void restartPlayer(Player player)
    {
        //-- Check option
        if (saveData.soundOn)
        {
            //-- Wake up sound
            if (player != null)
            {
                // Restarts from the beginning with an endless loop: stop, prefetch, rewind to
                // media time 0, a loop count of -1 (repeat until stopped), then start. With sound
                // off, the player is only stopped.
                try
                {
                    player.stop();
                    player.prefetch();
                    player.setMediaTime(0);
                    player.setLoopCount(-1);
                    player.start();
                }
                catch (MediaException me) {}
            }
        }
        else
        {
            //-- Stop sound
            stopPlayer(player);
        }
    }
}
