/*
 * Runs the game in a headless MicroEmulator inside the test's own JVM. restart writes a descriptor
 * from the jar's manifest, starts the emulator, and polls until a new MIDlet has its game and
 * settings. start first deletes the emulator's folder in the user's home directory. Tests press
 * keys by calling the canvas's handlers directly, read private fields by reflection, and poll with
 * waitFor.
 */
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.util.jar.JarFile;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Starts the game's MIDlet in MicroEmulator without a window, as the start command does with the
 * jar (the MIDlet jar's manifest serves as its descriptor, the SMS stand-in is given with --impl,
 * the record store lives in files under target/phone), and drives it with the phone's keys.
 */
final class Phone
{
  /** Everything the phone prints, the SMS outbox among it. */
  static final ByteArrayOutputStream printed = new ByteArrayOutputStream();

  static
  {
    // This runs once per class load, so printed collects the output of every test in the JVM.
    final PrintStream console = System.out;
    // Each byte goes to the real console and, under printed's lock, into printed, which test
    // threads read while the emulator writes.
    System.setOut(new PrintStream(new java.io.OutputStream()
    {
      public void write(int b)
      {
        console.write(b);
        synchronized (printed) { printed.write(b); }
      }
    }, true));
  }

  MerdekaAtauMatiMIDlet midlet;
  GameView game;

  /**
   * A condition that waitFor polls; if it throws, the wait ends with that exception.
   */
  interface Check
  {
    boolean holds() throws Exception;
  }

  /** A new phone with an empty record store. */
  static Phone start() throws Exception
  {
    File store = new File(System.getProperty("user.home"), ".microemulator");
    deleteAll(store);
    return restart();
  }

  /** The game started again on the record store the last one left. */
  static Phone restart() throws Exception
  {
    File jad = new File("target/phone/merdeka.jad");
    jad.getParentFile().mkdirs();
    JarFile jar = new JarFile("target/merdeka-atau-mati.jar");
    FileOutputStream out = new FileOutputStream(jad);
    jar.getManifest().write(out);
    out.close();
    jar.close();

    // Remembered so that the wait below ignores a MIDlet left by an earlier test.
    final Object before = MIDletBridge.getCurrentMIDlet();
    // These options select file-based record stores, add sms.SmsOutbox as an implementation, and
    // use the system class loader, so the MIDlet's classes are the ones this test casts to.
    Headless.main(new String[] { "--rms", "file", "--impl", "sms.SmsOutbox", "--appclassloader", "system",
        "MerdekaAtauMatiMIDlet", "--propertiesjad", jad.getPath() });
    final Phone phone = new Phone();
    waitFor(10000, new Check()
    {
      public boolean holds()
      {
        Object m = MIDletBridge.getCurrentMIDlet();
        return m != before && m instanceof MerdekaAtauMatiMIDlet && ((MerdekaAtauMatiMIDlet) m).game != null;
      }
    });
    phone.midlet = (MerdekaAtauMatiMIDlet) MIDletBridge.getCurrentMIDlet();
    phone.game = phone.midlet.game;
    // The settings are filled in after game exists, so a second wait covers them.
    waitFor(5000, new Check()
    {
      public boolean holds() { return phone.game.saveData != null; }
    });
    return phone;
  }

  /** Ends the game as its Quit does, and waits until its loop has stopped. */
  void quit() throws Exception
  {
    midlet.quitting = true;
    game.stop();
    Thread.sleep(100);
  }

  static void deleteAll(File f)
  {
    // Children are deleted first because File.delete leaves a non-empty directory in place.
    // listFiles gives null for a plain or missing file, which ends the recursion.
    File[] inner = f.listFiles();
    for (int i = 0; inner != null && i < inner.length; i++)
    {
      deleteAll(inner[i]);
    }
    f.delete();
  }

  static void waitFor(long millis, Check check) throws Exception
  {
    // Polls every 10 ms; a check still false after the deadline fails the test.
    long end = System.currentTimeMillis() + millis;
    while (!check.holds())
    {
      if (System.currentTimeMillis() > end)
      {
        throw new AssertionError("Not reached in " + millis + " ms");
      }
      Thread.sleep(10);
    }
  }

  /** A key pressed, held, and released, as the emulator gives it to the canvas. */
  void hold(int key, long millis) throws Exception
  {
    game.keyPressed(key);
    Thread.sleep(millis);
    game.keyReleased(key);
    // This pause keeps consecutive presses apart.
    Thread.sleep(40);
  }

  void press(int key) throws Exception
  {
    hold(key, 60);
  }

  Displayable screen()
  {
    return Display.getDisplay(midlet).getCurrent();
  }

  /** The screen once it is of the given kind, or the given one itself. */
  Displayable showing(final Object kindOrScreen) throws Exception
  {
    // A Class matches any instance of it, and any other object matches only by identity.
    waitFor(3000, new Check()
    {
      public boolean holds()
      {
        Displayable d = screen();
        return d == kindOrScreen || (kindOrScreen instanceof Class && ((Class) kindOrScreen).isInstance(d));
      }
    });
    return screen();
  }

  /** A private field of the game's view. */
  Object get(String name) throws Exception
  {
    return get(game, name);
  }

  static Object get(Object of, String name) throws Exception
  {
    // Given a Class, this reads a static field; otherwise it reads the object's field. It searches
    // superclasses and rethrows NoSuchFieldException past Object.
    Class c = of instanceof Class ? (Class) of : of.getClass();
    while (true)
    {
      try
      {
        Field f = c.getDeclaredField(name);
        f.setAccessible(true);
        return f.get(of instanceof Class ? null : of);
      }
      catch (NoSuchFieldException e)
      {
        c = c.getSuperclass();
        if (c == null) throw e;
      }
    }
  }

  int state() throws Exception
  {
    return ((Integer) get("state")).intValue();
  }

  /** The number of one of GameView's STATE_ constants. */
  static int state(String name) throws Exception
  {
    return ((Integer) get(GameView.class, name)).intValue();
  }

  void waitForState(String name, long millis) throws Exception
  {
    final int wanted = state(name);
    waitFor(millis, new Check()
    {
      public boolean holds() throws Exception { return state() == wanted; }
    });
  }

  /** The title reached, past the logo and "Presents". */
  void toTitle() throws Exception
  {
    waitForState("STATE_TITLE", 10000);
  }

  /** The right code stored, as the code form stores it, so 5 on the title opens the game menu. */
  void unlock() throws Exception
  {
    game.saveData.playerName = MerdekaAtauMatiMIDlet.toHexCode(game.saveData.difficulty);
    game.saveData.save();
  }

  /** From the title, through the game menu's Start, into level 1 with the tutorial closed. */
  void playLevelOne() throws Exception
  {
    unlock();
    toTitle();
    press(Canvas.KEY_NUM5);
    waitForState("STATE_SP_MENU", 2000);
    press(Canvas.KEY_NUM5);
    waitForState("STATE_PLAYING", 5000);
    // Each press moves the tutorial on by one message until it closes.
    while (Boolean.TRUE.equals(get("dialogActive")))
    {
      press(Canvas.KEY_NUM5);
    }
  }

  /** A key held until the check holds. */
  void holdUntil(int key, long millis, Check check) throws Exception
  {
    game.keyPressed(key);
    try
    {
      waitFor(millis, check);
    }
    finally
    {
      game.keyReleased(key);
      Thread.sleep(40);
    }
  }

  /** Through the level menu's Continue into the saved level, with the saved health. */
  void continueAt(int level, int health) throws Exception
  {
    // These fields are written into the settings that the level menu's Continue then loads.
    Settings save = game.saveData;
    save.savedGame = 1;
    save.level = level;
    save.health = health;
    save.ammo = 50;
    unlock();
    toTitle();
    press(FIRE);
    waitForState("STATE_SP_MENU", 2000);
    press(FIRE);
    waitForState("STATE_LEVEL_MENU", 2000);
    // Two downs and fire pick Continue, the third item.
    press(DOWN);
    press(DOWN);
    press(FIRE);
    waitForState("STATE_PLAYING", 5000);
  }

  /**
   * Directions are on 2, 4, 6 and 8, fire on 5, and weapon change on 3.
   */
  static final int UP = Canvas.KEY_NUM2;
  static final int DOWN = Canvas.KEY_NUM8;
  static final int LEFT = Canvas.KEY_NUM4;
  static final int RIGHT = Canvas.KEY_NUM6;
  static final int FIRE = Canvas.KEY_NUM5;
  static final int WEAPON = Canvas.KEY_NUM3;
}
