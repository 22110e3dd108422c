import java.io.IOException;
import java.io.InterruptedIOException;

import javax.microedition.io.Connector;
import javax.microedition.lcdui.AlertType;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

/**
	Routine for sending SMS messages.
*/
public final class SmsSender
implements Runnable {

	/**
		Target phone number
	*/
	private String		address;

	/**
		Body of the sms
	*/
	private String		text;

	/**
		Sms sent confirmation
	*/
	private String		confirmation;

	/**
		Owning MIDlet, used to show alerts
	*/
	private MerdekaAtauMatiMIDlet midlet;

	/**
		Constructor
	*/
	public SmsSender(
			String aAddress,
			String aText,
			String aConfirmation,
			MerdekaAtauMatiMIDlet aClass )
	{
		address
			= aAddress;
		text
			= aText;
		confirmation
			= aConfirmation;
		midlet
			= aClass;
	}

	/**
	 Send the text message and show the confirmation or an error alert
	 */
	public final void
		run() {
			try {

				final String httpCall
					= "sms://" + address;

				MessageConnection connection
					= (MessageConnection) Connector.open( httpCall );

				try {

					TextMessage message
						= (TextMessage) connection.newMessage( MessageConnection.TEXT_MESSAGE );

					message.setPayloadText( text );

					connection.send( message );

					// A null or empty confirmation means a successful send shows no alert.
					if (null != confirmation
					 && confirmation.length() > 0) {
						midlet.showAlert(
							StringTable.getString(0),
							AlertType.CONFIRMATION,
							confirmation );
					}
				}
				finally {
					// Closing in finally releases the connection even when building or sending the
					// message throws.
					connection.close();
				}
			}
			catch (InterruptedIOException error) {
				midlet.showAlert(
						StringTable.getString(0),
						AlertType.ERROR,
						StringTable.getString(11) );

				error.printStackTrace();
			}
			catch (IOException error) {
				midlet.showAlert(
						StringTable.getString(0),
						AlertType.ERROR,
						StringTable.getString(11) );

				error.printStackTrace();
			}

			catch (SecurityException exceptionSecurity) {
				// A denied permission only prints the stack trace and shows no alert, unlike the
				// other failures.
				exceptionSecurity.printStackTrace();
				return;
			}
			catch (Exception error) {
				// all other exceptions need display
				midlet.showAlert(
						StringTable.getString(0),
						AlertType.ERROR,
						StringTable.getString(11) );

				error.printStackTrace();
			}
		}

}
