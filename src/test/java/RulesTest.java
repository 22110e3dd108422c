/*
 * Tests the saved settings record, menu selection, message box wrapping, the health bar and sprite
 * drawing and boxes, all against one phone started before the first test and quit after the last.
 * Phone.get reads private fields by name, such as a menu's selected index or a message box's
 * lines, so the checks look at internal state. Settings are saved through the game's own instance
 * and read back through a new one, and input is fed by setting a key flag on the game before a
 * single handleInput call.
 */
import static org.junit.Assert.*;

import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Image;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/** The rules under the jobs that need the phone: the saved record, the menus, the dialog. */
public class RulesTest
{
  /**
   * Shared by every test in the class, so a settings record saved in one test is still stored for
   * the others.
   */
  private static Phone phone;

  @BeforeClass
  public static void start() throws Exception
  {
    phone = Phone.start();
  }

  @AfterClass
  public static void quit() throws Exception
  {
    phone.quit();
  }

  @Test
  public void settingsRecordRoundTrip() throws Exception
  {
    // The values differ from any plain default (a long name, a large difficulty), so a read that
    // fell back to defaults or cut a field short would fail.
    Settings save = phone.game.saveData;
    save.musicOn = false;
    save.soundOn = true;
    save.difficulty = 1234567;
    save.playerName = "a much longer name than before";
    save.level = 9;
    save.score = 77;
    save.health = 3;
    save.weapon = 2;
    save.ammo = 5;
    save.missiles = 6;
    save.lasers = 8;
    save.savedGame = 1;
    save.save();

    // No load call follows, so the constructor itself is expected to read back what save() just
    // stored.
    Settings read = new Settings();
    assertFalse(read.musicOn);
    assertTrue(read.soundOn);
    assertEquals(1234567, read.difficulty);
    assertEquals("a much longer name than before", read.playerName);
    assertEquals(9, read.level);
    assertEquals(77, read.score);
    assertEquals(3, read.health);
    assertEquals(2, read.weapon);
    assertEquals(5, read.ammo);
    assertEquals(6, read.missiles);
    assertEquals(8, read.lasers);
    assertEquals(1, read.savedGame);
  }

  /**
   * Raises one key flag, lets the menu handle it once, and returns the private selected index; in
   * the test below, flag 4 steps back and flag 5 steps forward, both wrapping.
   */
  private static int selected(Menu menu, int flag) throws Exception
  {
    phone.game.keyUpFlags[flag] = true;
    menu.handleInput(phone.game);
    return ((Integer) Phone.get(menu, "selected")).intValue();
  }

  @Test
  public void menuWrapsAndSkipsItemZeroUnlessIncluded() throws Exception
  {
    Menu menu = new Menu(9, new String[] { "a", "b", "c", "d" }, 4, new Rect(0, 0, 100, 100),
        Font.getDefaultFont());
    // With item 0 left out, selection starts at 1; stepping back from 1 wraps to 3, the last of
    // the four items, and stepping forward from 3 wraps back to 1.
    assertEquals(1, ((Integer) Phone.get(menu, "selected")).intValue());
    assertEquals(3, selected(menu, 4));
    assertEquals(1, selected(menu, 5));
    menu.includeFirst = true;
    // The reset is needed for the new includeFirst to take effect: the start becomes 0, and
    // wrapping forward from 3 lands on 0.
    menu.reset();
    assertEquals(0, ((Integer) Phone.get(menu, "selected")).intValue());
    assertEquals(3, selected(menu, 4));
    assertEquals(0, selected(menu, 5));
  }

  @Test
  public void messageBoxWrapsAtSpacesAndNewlines() throws Exception
  {
    Font font = Font.getDefaultFont();
    Label[] labels = { new Label(0, "one two three four five six seven eight nine ten"), new Label(0, "top\none two three four five six seven eight") };
    MessageBox box = new MessageBox(font, new Image[] { Image.createImage(10, 10) }, labels, 100, 100);
    int width = ((Rect) Phone.get(box, "bounds")).width();

    box.setCurrent(0);
    // The Vector is fetched only once and read again after setCurrent(1), so the box is expected
    // to refill this same Vector rather than replace it.
    Vector lines = (Vector) Phone.get(box, "lines");
    assertTrue(lines.size() > 1);
    StringBuffer all = new StringBuffer();
    for (int i = 0; i < lines.size(); i++)
    {
      String line = (String) lines.elementAt(i);
      assertTrue(line, font.stringWidth(line) <= width);
      // Rejoining with single spaces must give back the label text exactly, so breaks fall only at
      // spaces and each break drops exactly one space.
      all.append(i == 0 ? "" : " ").append(line);
    }
    assertEquals(labels[0].text, all.toString());
    assertFalse(box.isLast());

    box.setCurrent(1);
    assertEquals("top", lines.elementAt(0));
    assertEquals("one", ((String) lines.elementAt(1)).substring(0, 3));
    assertTrue(box.isLast());
  }

  private static int pixel(Image image, int x, int y)
  {
    int[] rgb = new int[1];
    image.getRGB(rgb, 0, 1, x, y, 1, 1);
    // The mask drops the alpha byte, so only the colour is compared.
    return rgb[0] & 0xFFFFFF;
  }

  @Test
  public void healthBarAndSpriteTakeTheirArguments() throws Exception
  {
    HealthBar bar = new HealthBar(0, 0, 20, 2, 20, 0, 0, 255, 0, 255, 0);
    bar.setValue(15);
    assertEquals(15, bar.getValue());
    Image drawn = Image.createImage(30, 10);
    bar.render(drawn.getGraphics());
    assertEquals(0x00FF00, pixel(drawn, 5, 2));

    Sprite sprite = new Sprite();
    sprite.canvas = phone.game;
    sprite.image = Image.createRGBImage(new int[] { 0xFF0000FF, 0xFF0000FF, 0xFF0000FF, 0xFF0000FF }, 4, 1, false);
    sprite.setPosition(3, 2);
    assertEquals(4, sprite.getWidth());
    drawn = Image.createImage(10, 10);
    sprite.draw(drawn.getGraphics());
    // The sprite is placed at (3, 2), so pixel (4, 2) is the second of its four blue pixels.
    assertEquals(0x0000FF, pixel(drawn, 4, 2));

    Rect r = new Rect();
    sprite.setHitBox(1, 2, 3, 4);
    sprite.getHitBox(r);
    // Box arguments are offsets and sizes from the position (3, 2): left 3+1=4, top 2+2=4, right
    // 4+3=7, bottom 4+4=8.
    assertEquals("4 4 7 8", r.left + " " + r.top + " " + r.right + " " + r.bottom);
    sprite.setAttackBox(2, 3, 4, 5);
    sprite.getAttackBox(r);
    assertEquals("5 5 9 10", r.left + " " + r.top + " " + r.right + " " + r.bottom);
    sprite.setSightBox(0, 1, 2, 3);
    sprite.getSightBox(r);
    assertEquals("3 3 5 6", r.left + " " + r.top + " " + r.right + " " + r.bottom);
  }
}
