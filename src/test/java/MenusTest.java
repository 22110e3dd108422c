/*
 * Drives the game menu on the canvas with key presses. toMenu stores the right code and reaches
 * STATE_SP_MENU from the title. choose presses down a given number of times, then fire, and waits
 * for the named state unless that is null. The tests walk the items in order, load a saved game
 * through the level menu, and restart the phone to check that settings are kept.
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.Alert;

import org.junit.After;
import org.junit.Test;

/** The game menu, the level menu, and what they save. */
public class MenusTest
{
  private Phone phone;

  @After
  public void quit() throws Exception
  {
    phone.quit();
  }

  private void toMenu() throws Exception
  {
    // Without the stored code, fire on the title opens the activation list instead.
    phone.unlock();
    phone.toTitle();
    phone.press(Phone.FIRE);
    phone.waitForState("STATE_SP_MENU", 2000);
  }

  private void choose(int downs, String state) throws Exception
  {
    for (int i = 0; i < downs; i++)
    {
      phone.press(Phone.DOWN);
    }
    phone.press(Phone.FIRE);
    if (state != null)
    {
      phone.waitForState(state, 5000);
    }
  }

  @Test
  public void gameMenuItems() throws Exception
  {
    phone = Phone.start();
    toMenu();
    Menu menu = (Menu) phone.get("mainMenu");
    String[] labels = (String[]) phone.get("mainMenuLabels");
    assertFalse(menu.includeFirst);
    assertEquals("mam_menu.m", Phone.get(phone.get("musicPlayer"), "currentFile"));

    boolean music = phone.game.saveData.musicOn;
    // A toggle changes no state, so the test sleeps briefly before checking the saved flag and the
    // label.
    choose(1, null);
    Thread.sleep(100);
    assertEquals(!music, phone.game.saveData.musicOn);
    // The label follows the setting: string 32 if music was on before the toggle, 31 otherwise;
    // sound uses 34 and 33.
    assertEquals(GameStrings.get(music ? 32 : 31), labels[2]);
    boolean sound = phone.game.saveData.soundOn;
    choose(1, null);
    Thread.sleep(100);
    assertEquals(!sound, phone.game.saveData.soundOn);
    assertEquals(GameStrings.get(sound ? 34 : 33), labels[3]);

    choose(1, "STATE_HELP_MENU");
    phone.press(Phone.FIRE);
    phone.waitForState("STATE_SP_MENU", 1000);

    choose(4, null);
    assertEquals(GameStrings.get(39), ((Alert) phone.showing(Alert.class)).getString());
    phone.midlet.setScreen(phone.game);

    choose(1, "STATE_CREDITS");
    int y = ((Integer) phone.get("creditsY")).intValue();
    Thread.sleep(200);
    assertTrue(((Integer) phone.get("creditsY")).intValue() < y);
    phone.press(Phone.FIRE);
    phone.waitForState("STATE_SP_MENU", 1000);

    // Back (continue) is offered only while a level runs
    choose(0, "STATE_PLAYING");
    // Holding * leaves the running level for the menu, which then offers its first item; fire on
    // that item resumes play.
    phone.hold(javax.microedition.lcdui.Canvas.KEY_STAR, 60);
    phone.waitForState("STATE_SP_MENU", 1000);
    assertTrue(menu.includeFirst);
    phone.press(Phone.FIRE);
    phone.waitForState("STATE_PLAYING", 1000);

    // Quit, the last item, ends the game's loop and the MIDlet
    phone.hold(javax.microedition.lcdui.Canvas.KEY_STAR, 60);
    phone.waitForState("STATE_SP_MENU", 1000);
    // Up from the first item reaches the last one, Quit.
    phone.press(Phone.UP);
    phone.press(Phone.FIRE);
    Phone.waitFor(2000, new Phone.Check()
    {
      public boolean holds() throws Exception { return phone.get("gameThread") == null; }
    });
  }

  @Test
  public void levelMenuContinuesTheSavedGame() throws Exception
  {
    phone = Phone.start();
    Settings save = phone.game.saveData;
    // The saved game is written straight into the settings. The level menu's first item goes back,
    // and its third, after two downs, continues with every saved value.
    save.savedGame = 1;
    save.level = 3;
    save.score = 42;
    save.health = 7;
    save.weapon = 2;
    save.ammo = 11;
    save.missiles = 12;
    save.lasers = 13;
    toMenu();
    choose(0, "STATE_LEVEL_MENU");
    phone.press(Phone.FIRE);
    phone.waitForState("STATE_SP_MENU", 1000);
    choose(0, "STATE_LEVEL_MENU");
    choose(2, "STATE_NEW_LEVEL");
    assertEquals(Integer.valueOf(3), phone.get("level"));
    assertEquals(42, phone.game.score);
    assertEquals(7, phone.game.healthBar.getValue());
    assertEquals(2, phone.game.player.getWeaponType());
    assertEquals(11, phone.game.player.ammo);
    assertEquals(12, phone.game.player.missileCount);
    assertEquals(13, phone.game.player.laserCount);
  }

  @Test
  public void settingsAndTheCodeSurviveARestart() throws Exception
  {
    phone = Phone.start();
    toMenu();
    boolean music = phone.game.saveData.musicOn;
    choose(1, null);
    Thread.sleep(100);
    // A restart keeps the record store, so the toggled music flag must return and fire must reach
    // the menu with no unlock.
    phone.quit();

    phone = Phone.restart();
    assertEquals(!music, phone.game.saveData.musicOn);
    phone.toTitle();
    phone.press(Phone.FIRE);
    phone.waitForState("STATE_SP_MENU", 2000);
  }
}
