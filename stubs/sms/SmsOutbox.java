package sms;

import java.io.IOException;
import java.util.Date;
import java.util.Map;

import javax.microedition.io.Connection;
import javax.wireless.messaging.Message;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.MessageListener;
import javax.wireless.messaging.TextMessage;

import org.microemu.microedition.ImplFactory;
import org.microemu.microedition.ImplementationInitialization;
import org.microemu.microedition.io.ConnectorAdapter;

/**
 * Stand-in for the phone's SMS sending, given to MicroEmulator with --impl sms.SmsOutbox. It
 * serves "sms://" connections; a sent text message goes to the outbox, a line on standard output
 * with its address and text. Nothing ever answers: no reply, no code.
 */
public final class SmsOutbox extends ConnectorAdapter implements ImplementationInitialization
{
  public void registerImplementation(Map parameters)
  {
    ImplFactory.registerGCF("sms", this);
  }

  public void notifyMIDletStart()
  {
  }

  public void notifyMIDletDestroyed()
  {
  }

  public Connection open(String name, int mode, boolean timeouts) throws IOException
  {
    return new Outbox(name);
  }

  private static final class Outbox implements MessageConnection
  {
    private final String address;

    Outbox(String address)
    {
      this.address = address;
    }

    public Message newMessage(String type)
    {
      return newMessage(type, address);
    }

    public Message newMessage(String type, String to)
    {
      // Binary messages are refused here as well, whereas a WMA client connection can also create
      // them.
      if (!TEXT_MESSAGE.equals(type))
      {
        throw new IllegalArgumentException("Only text messages: " + type);
      }
      Text message = new Text();
      message.setAddress(to);
      return message;
    }

    public int numberOfSegments(Message message)
    {
      // Always 1, whatever the text's length, where WMA counts the segments the payload needs.
      return 1;
    }

    public void send(Message message) throws IOException
    {
      // Prints the text instead of sending it; nothing is delivered.
      System.out.println("SMS to " + message.getAddress() + ": " + ((TextMessage) message).getPayloadText());
    }

    public Message receive() throws IOException
    {
      // Fails at once, whereas a WMA receive blocks until a message arrives.
      throw new IOException("Nothing answers");
    }

    public void setMessageListener(MessageListener listener)
    {
    }

    public void close()
    {
    }
  }

  private static final class Text implements TextMessage
  {
    private String address;
    private String text;
    private Date timestamp = new Date();

    public String getAddress() { return address; }

    public void setAddress(String address) { this.address = address; }

    public Date getTimestamp() { return timestamp; }

    public String getPayloadText() { return text; }

    public void setPayloadText(String text) { this.text = text; }
  }
}
