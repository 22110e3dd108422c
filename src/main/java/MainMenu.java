/*
 * Builds an implicit list of six icon entries and reacts to the chosen one. Each choice is found
 * by comparing the item's text with the matching string-table entry. One entry opens a form with
 * two commands. That form reuses this class as its listener, so commandAction also handles the
 * form's commands, which it tells apart by label. The other entries show help, open a web page,
 * show alerts or quit through the MIDlet.
 */
import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.List;

public final class MainMenu extends List implements CommandListener
{
    private Command selectCommand;
    private MerdekaAtauMatiMIDlet midlet;

    public MainMenu(MerdekaAtauMatiMIDlet m, Displayable parent)
    {
        super(StringTable.getString(0), List.IMPLICIT);
        selectCommand = new Command(StringTable.getString(17), Command.SCREEN, 1);

        // Clears any items already in the list before the six fixed entries are appended.
        for (int i = 0; i < size(); i++)
        {
            delete(i);
        }

        append(StringTable.getString(1), MerdekaAtauMatiMIDlet.loadImage("ccpicons/getkey"));
        append(StringTable.getString(2), MerdekaAtauMatiMIDlet.loadImage("ccpicons/unlock"));
        append(StringTable.getString(3), MerdekaAtauMatiMIDlet.loadImage("ccpicons/moregames"));
        append(StringTable.getString(4), MerdekaAtauMatiMIDlet.loadImage("ccpicons/help"));
        append(StringTable.getString(5), MerdekaAtauMatiMIDlet.loadImage("ccpicons/about"));
        append(StringTable.getString(6), MerdekaAtauMatiMIDlet.loadImage("ccpicons/quit"));

        this.midlet = m;
        this.setCommandListener(this);
        // Making selectCommand the select command means both it and the implicit
        // List.SELECT_COMMAND reach the first branch of commandAction.
        setSelectCommand(selectCommand);
        addCommand(selectCommand);
    }

    public final void commandAction(Command c, Displayable d)
    {
        if (c == List.SELECT_COMMAND || c == selectCommand)
        {
            int index = this.getSelectedIndex();

            // A negative index, returned when nothing is selected, is skipped, so the handler does
            // nothing in that case.
            if (index >= 0 && index < size())
            {
                String s = getString(index);

                // The branch is chosen by matching the item text with the same string entries used
                // to append it, so entries 1 to 6 map to the six branches in order.
                if (s.compareTo(StringTable.getString(1)) == 0)
                {
                    Form form = new Form(StringTable.getString(0));
                    // This form's commands come back to this listener, where they are matched by
                    // label in the last two branches.
                    form.setCommandListener(this);
                    form.append(StringTable.getString(16));
                    form.addCommand(new Command(StringTable.getString(14), Command.SCREEN, 1));
                    form.addCommand(new Command(StringTable.getString(15), Command.SCREEN, 2));
                    midlet.setScreen(form);
                }
                else if (s.compareTo(StringTable.getString(2)) == 0)
                {
                    midlet.game.showHelp();
                }
                else if (s.compareTo(StringTable.getString(3)) == 0)
                {
                    // Any failure of the platform request, including a missing handler for the
                    // connection, ends in the same info alert using string 7.
                    try
                    {
                        midlet.platformRequest("http://wap.acmegames.example");
                    }
                    catch (ConnectionNotFoundException cnfe)
                    {
                        midlet.showAlert(StringTable.getString(0), AlertType.INFO, StringTable.getString(7));
                    }
                    catch (Exception ex)
                    {
                        midlet.showAlert(StringTable.getString(0), AlertType.INFO, StringTable.getString(7));
                    }
                }
                else if (s.compareTo(StringTable.getString(4)) == 0)
                {
                    midlet.showAlert(StringTable.getString(4), AlertType.INFO, StringTable.getString(13));
                }
                else if (s.compareTo(StringTable.getString(5)) == 0)
                {
                    // The version text comes from the MIDlet-Version application property.
                    midlet.showAlert(StringTable.getString(5), AlertType.INFO, StringTable.getString(0) +"\nVersion " + midlet.getAppProperty("MIDlet-Version") + "\nCopyright \u00a9 2008 Acme Games");
                }
                else if (s.compareTo(StringTable.getString(6)) == 0)
                {
                    midlet.quit(false);
                }
            }
        }
        else if (c.getLabel().compareTo(StringTable.getString(14)) == 0)
        {
            // The SMS is sent on a new thread so the UI is not blocked, and its text carries the
            // saved difficulty value; the list is shown again at once without waiting for the
            // send.
            new Thread(new SmsSender("5555", "CSCD MerdekaAtauMati1 " + midlet.game.saveData.difficulty, StringTable.getString(12), midlet)).start();
            midlet.setScreen(this);
        }
        else if (c.getLabel().compareTo(StringTable.getString(15)) == 0)
        {
            midlet.setScreen(this);
        }
    }
}
