/*
 * Starts a fresh phone for this test and quits it after; checks the logo, then the title, then
 * that pausing and starting again keeps the same GameView instance at the title state.
 */
import static org.junit.Assert.*;

import org.junit.After;
import org.junit.Test;

public class StartTest
{
  private Phone phone;

  @After
  public void quit() throws Exception
  {
    phone.quit();
  }

  /** Logo, "Presents", the title; a later startApp resumes the same game. */
  @Test
  public void startReachesTheTitleAndResumes() throws Exception
  {
    phone = Phone.start();
    assertNotNull(phone.get("logoImage"));
    phone.toTitle();
    assertNotNull(phone.get("titleImage"));
    GameView game = phone.game;
    phone.midlet.pauseApp();
    phone.midlet.startApp();
    assertSame(game, phone.midlet.game);
    assertEquals(Phone.state("STATE_TITLE"), phone.state());
  }
}
