/*
 * Shows a text field in which the player enters a code, with OK and Cancel commands. On OK, the
 * trimmed text is compared, ignoring case, with the string toHexCode returns for the saved
 * difficulty. A match stores that string as the player name, saves the settings and opens the game
 * menu. Empty or wrong input raises an error alert, and Cancel returns to the screen passed in.
 */
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

public final class NameEntryForm extends Form implements CommandListener
{
    private Command okCommand;
    private Command cancelCommand;
    private TextField nameField;
    private Displayable previous;
    private MerdekaAtauMatiMIDlet midlet;

    public NameEntryForm(MerdekaAtauMatiMIDlet m, Displayable prev)
    {
        super(StringTable.getString(2));

        this.okCommand = new Command(StringTable.getString(8), Command.OK, 1);
        this.cancelCommand = new Command(StringTable.getString(9), Command.BACK, 2);
        // The field allows up to 160 characters with constraint 0, which is the ANY input mode.
        this.nameField = new TextField(StringTable.getString(2), "", 160, 0);

        this.midlet = m;
        this.previous = prev;
        this.setCommandListener(this);
        this.addCommand(okCommand);
        this.addCommand(cancelCommand);
        this.nameField.setString("");
        this.append(nameField);
    }

    public final void commandAction(Command c, Displayable d)
    {
        if (c == okCommand)
        {
            String s = nameField.getString().trim();

            // Whitespace-only input is trimmed to empty and gets the same error alert as a wrong
            // code.
            if (s.length() > 0)
            {
                String valid = MerdekaAtauMatiMIDlet.toHexCode(midlet.game.saveData.difficulty);

                if (s.toLowerCase().compareTo(valid.toLowerCase()) != 0)
                {
                    midlet.showAlert(this.getTitle(), AlertType.ERROR, StringTable.getString(10));
                }
                else
                {
                    // The stored name is the generated string rather than the typed text, so its
                    // letter case is always the one toHexCode returns.
                    midlet.game.saveData.playerName = valid;
                    midlet.game.saveData.save();
                    midlet.game.openMenu();
                }
            }
            else
            {
                midlet.showAlert(this.getTitle(), AlertType.ERROR, StringTable.getString(10));
            }
        }
        else if (c == cancelCommand)
        {
            midlet.setScreen(previous);
        }
    }
}
