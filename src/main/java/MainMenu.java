import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.List;

/**
 * Implicit list menu. Selections are dispatched by comparing the item text with StringTable
 * entries, so item labels must equal those strings exactly.
 */
public final class MainMenu extends List implements CommandListener
{
    private Command selectCommand;
    private MerdekaAtauMatiMIDlet midlet;

    public MainMenu(MerdekaAtauMatiMIDlet m, Displayable parent)
    {
        super(StringTable.get(0), List.IMPLICIT);
        selectCommand = new Command(StringTable.get(17), Command.SCREEN, 1);

        for (int i = 0; i < size(); i++)
        {
            delete(i);
        }

        MerdekaAtauMatiMIDlet.loadImage("ccpicons/getkey");
        MerdekaAtauMatiMIDlet.loadImage("ccpicons/unlock");
        MerdekaAtauMatiMIDlet.loadImage("ccpicons/moregames");
        MerdekaAtauMatiMIDlet.loadImage("ccpicons/help");
        MerdekaAtauMatiMIDlet.loadImage("ccpicons/about");
        MerdekaAtauMatiMIDlet.loadImage("ccpicons/quit");

        this.midlet = m;
        this.setCommandListener(this);
        // The select key now delivers selectCommand instead of List.SELECT_COMMAND; both are
        // handled below.
        setSelectCommand(selectCommand);
        addCommand(selectCommand);
    }

    public final void commandAction(Command c, Displayable d)
    {
        if (c == List.SELECT_COMMAND || c == selectCommand)
        {
            int index = this.getSelectedIndex();

            // Guards the -1 that getSelectedIndex returns when nothing is selected.
            if (index >= 0 && index < size())
            {
                String s = getString(index);

                if (s.compareTo(StringTable.get(1)) == 0)
                {
                    // The confirmation form reuses this listener. Its two commands are told apart
                    // below by label text, not identity, since they are created inline.
                    Form form = new Form(StringTable.get(0));
                    form.setCommandListener(this);
                    form.append(StringTable.get(16));
                    form.addCommand(new Command(StringTable.get(14), Command.SCREEN, 1));
                    form.addCommand(new Command(StringTable.get(15), Command.SCREEN, 2));
                    midlet.setScreen(form);
                }
                else if (s.compareTo(StringTable.get(2)) == 0)
                {
                    midlet.game.showHelp();
                }
                else if (s.compareTo(StringTable.get(3)) == 0)
                {
                    try
                    {
                        // platformRequest throws ConnectionNotFoundException when the device
                        // cannot handle the request. That and any other exception show the same
                        // info alert.
                        midlet.platformRequest("http://wap.acmegames.example");
                    }
                    catch (ConnectionNotFoundException cnfe)
                    {
                        midlet.showAlert(StringTable.get(0), AlertType.INFO, StringTable.get(7));
                    }
                    catch (Exception ex)
                    {
                        midlet.showAlert(StringTable.get(0), AlertType.INFO, StringTable.get(7));
                    }
                }
                else if (s.compareTo(StringTable.get(4)) == 0)
                {
                    midlet.showAlert(StringTable.get(4), AlertType.INFO, StringTable.get(13));
                }
                else if (s.compareTo(StringTable.get(5)) == 0)
                {
                    // The version comes from the MIDlet-Version application property; if it is
                    // absent, concatenation shows "null".
                    midlet.showAlert(StringTable.get(5), AlertType.INFO, StringTable.get(0) +"\nVersion " + midlet.getAppProperty("MIDlet-Version") + "\nCopyright \u00a9 2008 Acme Games");
                }
                else if (s.compareTo(StringTable.get(6)) == 0)
                {
                    midlet.destroyApp2(false);
                }
            }
        }
        else if (c.getLabel().compareTo(StringTable.get(14)) == 0)
        {
            // The send runs on its own thread, so commandAction returns at once and the menu is
            // shown without waiting for it. The message text carries the current difficulty value.
            new Thread(new SMSSender("5555", "CSCD MerdekaAtauMati1 " + midlet.game.saveData.difficulty, StringTable.get(12), midlet)).start();
            midlet.setScreen(this);
        }
        else if (c.getLabel().compareTo(StringTable.get(15)) == 0)
        {
            midlet.setScreen(this);
        }
    }
}
