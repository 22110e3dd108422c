/*
 * Shows a modal alert titled with string 4 and showing string 39, which is read once when the
 * class is loaded.
 */
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Display;

public final class AlertHelper
{
	private static String message = GameStrings.get(39);

	private AlertHelper() {}

	public static void show(Display ownerDisplay) 
	{
		Alert alert = new Alert(GameStrings.get(4));
		alert.setTimeout(Alert.FOREVER);
		alert.setString(message);
		ownerDisplay.setCurrent(alert);
	}
}
