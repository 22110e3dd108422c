/*
 * Runs the title's activation list end to end on a fresh phone. choose selects an item and fires
 * the list's select command, and alert waits for the Alert and puts the list back. enter types
 * into the code form's private field and fires its OK command. Each of the six entries is checked
 * against strings 1 to 6 and then used in turn.
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.TextField;

import org.junit.After;
import org.junit.Test;

/** The activation list that 5 on the title shows until a right code is stored. */
public class ActivationTest
{
  private Phone phone;

  @After
  public void quit() throws Exception
  {
    phone.quit();
  }

  private MainMenu list;

  private void choose(int item) throws Exception
  {
    list.setSelectedIndex(item, true);
    list.commandAction(List.SELECT_COMMAND, list);
  }

  private Alert alert() throws Exception
  {
    Alert alert = (Alert) phone.showing(Alert.class);
    // The list is put back directly, so the next choose acts on it.
    phone.midlet.setScreen(list);
    phone.showing(list);
    return alert;
  }

  private void enter(NameEntryForm form, String code) throws Exception
  {
    ((TextField) Phone.get(form, "nameField")).setString(code);
    form.commandAction((Command) Phone.get(form, "okCommand"), form);
  }

  @Test
  public void listSendsTheSmsAndTakesOnlyTheRightCode() throws Exception
  {
    phone = Phone.start();
    phone.toTitle();
    phone.press(Phone.FIRE);
    list = (MainMenu) phone.showing(MainMenu.class);
    assertEquals(6, list.size());
    for (int i = 0; i < 6; i++)
    {
      assertEquals(StringTable.getString(i + 1), list.getString(i));
      assertNotNull(list.getImage(i));
    }

    // Dapatkan Kode: "Tidak" goes back, "Ya" sends the SMS with the difficulty
    choose(0);
    // The commands are built fresh with the labels of strings 15 and 14 and passed with the form
    // as the source.
    list.commandAction(new Command(StringTable.getString(15), Command.SCREEN, 2), phone.showing(Form.class));
    phone.showing(list);
    choose(0);
    list.commandAction(new Command(StringTable.getString(14), Command.SCREEN, 1), phone.showing(Form.class));
    Alert sent = alert();
    assertEquals(StringTable.getString(12), sent.getString());
    // The sent message appears in Phone.printed and must contain the stored difficulty.
    assertTrue(Phone.printed.toString().indexOf("SMS to sms://5555: CSCD MerdekaAtauMati1 " + phone.game.saveData.difficulty) >= 0);

    // Bantuan, Tentang, Games Lainnya
    choose(3);
    assertEquals(StringTable.getString(13), alert().getString());
    choose(4);
    assertTrue(alert().getString().indexOf("Version 1.0") > 0);
    choose(2);
    phone.showing(list);

    // Masukkan Kode: empty and wrong codes refused, Batal back, the right one opens the game menu
    choose(1);
    NameEntryForm form = (NameEntryForm) phone.showing(NameEntryForm.class);
    enter(form, "  ");
    assertEquals(AlertType.ERROR, alert().getType());
    enter(form, "12345");
    assertEquals(StringTable.getString(10), alert().getString());
    form.commandAction((Command) Phone.get(form, "cancelCommand"), form);
    phone.showing(list);
    String code = MerdekaAtauMatiMIDlet.toHexCode(phone.game.saveData.difficulty);
    // The code is entered upper-cased and padded with spaces, yet the stored name must equal the
    // code exactly as toHexCode gives it.
    enter(form, " " + code.toUpperCase() + " ");
    assertEquals(code, phone.game.saveData.playerName);
    phone.showing(phone.game);
    phone.waitForState("STATE_SP_MENU", 1000);

    // Keluar ends the MIDlet, and tells the platform so once
    String before = Phone.printed.toString();
    choose(5);
    assertNull(Phone.get(phone.game, "gameThread"));
    Thread.sleep(300);
    String after = Phone.printed.toString().substring(before.length());
    assertTrue(after.indexOf("notifyDestroyed\n") >= 0);
    // The first and last positions agree only if notifyDestroyed was printed exactly once.
    assertEquals(after.indexOf("notifyDestroyed\n"), after.lastIndexOf("notifyDestroyed\n"));
  }
}
