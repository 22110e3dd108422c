/*
 * MIDlet lifecycle for the game: startApp asks KaladorFP.fp_startApp what to do, building a fresh
 * GameView on 0, only resuming on 2 and doing nothing otherwise. destroyApp and quit go through
 * shutdown, which stops any game before asking to end the application. The started flag makes
 * resumeGame show and start a game once per createGame. Helpers switch screens, show alerts and
 * load .cpf images from the JAR root.
 */
import java.io.IOException;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

public class MerdekaAtauMatiMIDlet extends MIDlet
{
  public GameView game;
  private boolean started;
  public boolean quitting;
  public void pauseApp() {
  }
  
  public void createGame()
  {
    // Flags are cleared so the following resumeGame is not skipped by a leftover started value.
    this.game = null;
    this.started = false;
    this.quitting = false;
    this.game = new GameView(this, Display.getDisplay(this));
  }
  
  public void shutdown(boolean unconditional) throws MIDletStateChangeException
  {
    if (this.game != null) {
      this.game.stop();
    }
    notifyDestroyedUnlessHooked();
  }
  
  public void resumeGame()
  {
    if (this.started) {
      return;
    }
    this.started = true;
    this.quitting = false;
    Display.getDisplay(this).setCurrent(this.game);
    this.game.start();
  }
  
  public final void setScreen(Displayable screen) {
    Display.getDisplay(this).setCurrent(screen);
  }
  /**
   * Applies two fixed XOR masks and formats the result with Integer.toHexString: lowercase, no
   * leading zeros, eight digits when negative.
   */
  public static String toHexCode(int v) {
    try {
      v ^= 0x524ca3b;
      v ^= 0x46be2c4;
      return Integer.toHexString(v);
    }
    catch (NumberFormatException nfe) {
      return null; } catch (Exception e) {
    }
    return null;
  }
  
  public final void showAlert(String title, AlertType alertType, String message)
  {
    Alert alert = new Alert(title);
    // The alert stays up until the user dismisses it.
    alert.setTimeout(Alert.FOREVER);
    alert.setString(message);
    alert.setType(alertType);
    setScreen(alert);
  }
  
  protected static Image[] loadImages(String imageName, int frameCount) {
    // Always returns one element, read from "/name_0.cpf"; a failed load leaves that slot null.
    Image[] images = new Image[1];
    try {
      for (int i = 0; i < 1; i++) {
        images[i] = Image.createImage('/' + imageName + '_' + i + ".cpf");
      }
    } catch (IOException e) {
      System.out.println("Image " + imageName + " could not be loaded.");
    }
    return images;
  }
  
  protected static Image loadImage(String imageName) {
    Image image = null;
    try {
      // Returns null if the resource cannot be read.
      image = Image.createImage('/' + imageName + ".cpf");
    } catch (IOException e) {
      System.out.println("Image " + imageName + " could not be loaded.");
    }
    return image;
  }
  
  public final void startApp() throws MIDletStateChangeException {
    int r = KaladorFP.fp_startApp(this);
    if (r == 0) {
      createGame();
      resumeGame();
    } else if (r == 2) {
      resumeGame();
    }
  }
  
  public final void destroyApp(boolean unconditional) throws MIDletStateChangeException {
    shutdown(unconditional);
    // Thrown only after shutdown, so the game is already stopped even when the destroy request is
    // refused.
    if (KaladorFP.fp_destroyApp(unconditional)) {
      throw new MIDletStateChangeException();
    }
  }
  public final void quit(boolean unconditional) {
    try {
      shutdown(unconditional);
    } catch (MIDletStateChangeException e) {
    }
  }
  public final void notifyDestroyedUnlessHooked() {
    // notifyDestroyed runs only when the KaladorFP hook returns false.
    if (!KaladorFP.fp_notifyDestroyed()) {
      notifyDestroyed();
    }
  }
}
