/*
 * Plays levels through the keys and checks the outcome on the game's fields. Each test starts a
 * clean phone and reaches a level from the title or through continueAt. It then holds a direction
 * until a condition on the player holds and asserts what followed. Columns are turned into pixels
 * at 32 per column.
 */
import static org.junit.Assert.*;

import java.util.Enumeration;

import javax.microedition.lcdui.Canvas;

import org.junit.After;
import org.junit.Test;

/** Playing the levels, driven with the phone's keys. */
public class PlayTest
{
  private Phone phone;

  @After
  public void quit() throws Exception
  {
    phone.quit();
  }

  private PlayerSprite player()
  {
    return phone.game.player;
  }

  /**
   * Returns the first sprite of that class in the sprite list, or null.
   */
  private Object sprite(Class kind)
  {
    for (Enumeration e = phone.game.sprites.elements(); e.hasMoreElements();)
    {
      Object s = e.nextElement();
      if (kind.isInstance(s))
      {
        return s;
      }
    }
    return null;
  }

  private Phone.Check xAtLeast(final int x)
  {
    return new Phone.Check()
    {
      public boolean holds() { return player().getPosX() >= x; }
    };
  }

  /** Walks up to the enemy placed at column c and shoots until it is dead. */
  private void shootEnemyAt(int c) throws Exception
  {
    // For column 22 the player walks until x is at least 600, and the enemy taken is the last one
    // within 96 pixels of 704.
    phone.holdUntil(Phone.RIGHT, 8000, xAtLeast(c * 32 - 104));
    Enemy enemy = null;
    for (Enumeration e = phone.game.sprites.elements(); e.hasMoreElements();)
    {
      Object s = e.nextElement();
      if (s instanceof Enemy && Math.abs(((Enemy) s).getPosX() - c * 32) <= 96)
      {
        enemy = (Enemy) s;
      }
    }
    int score = phone.game.score;
    // The test fires up to 100 times, each a 100 ms press followed by a 150 ms wait.
    for (int i = 0; i < 100 && !enemy.gameOver; i++)
    {
      phone.hold(Phone.FIRE, 100);
      Thread.sleep(150);
    }
    assertTrue(enemy.gameOver);
    assertTrue(phone.game.score > score);
  }

  @Test
  public void levelOneFromTheTutorialToTheExit() throws Exception
  {
    phone = Phone.start();
    phone.unlock();
    phone.toTitle();
    phone.press(Phone.FIRE);
    phone.waitForState("STATE_SP_MENU", 2000);
    phone.press(Phone.FIRE);
    phone.waitForState("STATE_PLAYING", 5000);

    // The tutorial: 5 steps through its ten messages and closes it
    MessageBox tutorial = (MessageBox) phone.get("tutorialDialog");
    // The tutorial starts on message 0: nine presses reach message 9, and a tenth closes it.
    for (int i = 1; i < 10; i++)
    {
      phone.press(Phone.FIRE);
      assertEquals(i, tutorial.getCurrent());
    }
    phone.press(Phone.FIRE);
    assertEquals(Boolean.FALSE, phone.get("dialogActive"));

    // Walking right, the camera keeps room ahead; the ammo on the way is picked up
    int x = player().getPosX();
    phone.holdUntil(Phone.RIGHT, 5000, new Phone.Check()
    {
      public boolean holds() { return player().ammo == 110; }
    });
    assertTrue(player().getPosX() > x);
    // After walking, the player stays 20 pixels right of the view's left edge.
    assertEquals(20, player().getPosX() - phone.game.worldRenderer.getViewX());

    // 3 cycles the weapons and the HUD shows the one in use
    phone.press(Phone.WEAPON);
    assertEquals(1, player().getWeaponType());
    WeaponIcon hud = (WeaponIcon) phone.get("hud");
    Thread.sleep(60);
    assertEquals(1, hud.getRow());
    assertEquals(1, hud.getCol());
    phone.press(Phone.WEAPON);
    phone.press(Phone.WEAPON);
    // Two more presses bring the type back to 0.
    assertEquals(0, player().getWeaponType());

    // # pauses: nothing moves until # again
    phone.press(Canvas.KEY_POUND);
    assertEquals(Boolean.TRUE, phone.get("paused"));
    x = player().getPosX();
    // While paused, a 200 ms hold of right leaves x unchanged.
    phone.hold(Phone.RIGHT, 200);
    assertEquals(x, player().getPosX());
    phone.press(Canvas.KEY_POUND);

    // The enemy is shot dead for score; the exit saves the progress and leads to level 2
    shootEnemyAt(22);
    phone.holdUntil(Phone.RIGHT, 15000, new Phone.Check()
    {
      public boolean holds() throws Exception { return phone.state() == Phone.state("STATE_WAITING_NEXT_LEVEL"); }
    });
    assertEquals(2, phone.game.saveData.level);
    assertEquals(1, phone.game.saveData.savedGame);
    phone.waitForState("STATE_NEW_LEVEL", 5000);
    assertEquals(Integer.valueOf(2), phone.get("level"));
  }

  @Test
  public void aWallStopsAndAJumpClearsIt() throws Exception
  {
    phone = Phone.start();
    // Walking stops before x 640, column 20, and holding up while walking clears it; the player
    // then settles at y = 10 * 32 - 55 = 265.
    phone.continueAt(2, 10);
    phone.hold(Phone.RIGHT, 3000);
    int x = player().getPosX();
    assertTrue(x < 20 * 32);
    phone.hold(Phone.RIGHT, 200);
    assertEquals(x, player().getPosX());
    phone.game.keyPressed(Phone.UP);
    phone.holdUntil(Phone.RIGHT, 3000, xAtLeast(21 * 32));
    phone.game.keyReleased(Phone.UP);
    Phone.waitFor(2000, new Phone.Check()
    {
      public boolean holds() { return player().getPosY() == 10 * 32 - 55; }
    });
  }

  @Test
  public void theDeadlyFloorRestartsTheLevel() throws Exception
  {
    phone = Phone.start();
    // After dying, the player reappears at the starting x, still playing and still with health 5.
    phone.continueAt(4, 5);
    final int start = player().getPosX();
    phone.holdUntil(Phone.RIGHT, 5000, new Phone.Check()
    {
      public boolean holds() { return player().isDying(); }
    });
    Phone.waitFor(3000, new Phone.Check()
    {
      public boolean holds() { return !player().isDying() && player().getPosX() == start; }
    });
    assertEquals(Phone.state("STATE_PLAYING"), phone.state());
    assertEquals(5, phone.game.healthBar.getValue());
  }

  @Test
  public void losingTheLastHealthEndsTheGame() throws Exception
  {
    phone = Phone.start();
    // Dying empties the bar, and game over leads back to the game menu.
    phone.continueAt(8, 1);
    phone.holdUntil(Phone.RIGHT, 8000, new Phone.Check()
    {
      public boolean holds() { return player().isDying(); }
    });
    assertEquals(0, phone.game.healthBar.getValue());
    phone.waitForState("STATE_GAME_OVER", 3000);
    phone.waitForState("STATE_SP_MENU", 5000);
  }

  @Test
  public void aLadderIsClimbedUpAndDown() throws Exception
  {
    phone = Phone.start();
    phone.continueAt(3, 10);
    // Up climbs to y = 6 * 32 - 55 = 137, and down returns to the y that the walk ended on.
    phone.holdUntil(Phone.RIGHT, 5000, xAtLeast(14 * 32 - 24));
    final int floor = player().getPosY();
    phone.holdUntil(Phone.UP, 5000, new Phone.Check()
    {
      public boolean holds() { return player().getPosY() == 6 * 32 - 55; }
    });
    phone.holdUntil(Phone.DOWN, 5000, new Phone.Check()
    {
      public boolean holds() { return player().getPosY() == floor; }
    });
  }

  @Test
  public void theTankIsCapturedWithLasers() throws Exception
  {
    phone = Phone.start();
    phone.continueAt(5, 10);
    phone.holdUntil(Phone.LEFT, 5000, new Phone.Check()
    {
      public boolean holds() { return player().laserCount == 9; }
    });
    phone.hold(Phone.LEFT, 300);
    // Two presses of 3 select type 2, the laser column of the icon sheet; the tank's capture must
    // bring the score to exactly 10.
    phone.press(Phone.WEAPON);
    phone.press(Phone.WEAPON);
    Tank tank = (Tank) sprite(Tank.class);
    for (int i = 0; i < 60 && !tank.isCaught(); i++)
    {
      phone.hold(Phone.FIRE, 100);
      Thread.sleep(300);
    }
    assertTrue(tank.isCaught());
    assertEquals(10, phone.game.score);
  }

  @Test
  public void theLastLevelRaisesTheFlagThenTheCredits() throws Exception
  {
    phone = Phone.start();
    phone.continueAt(10, 10);
    // After the flag rises and the win music plays, STATE_WAITING_NEXT_LEVEL leads to the credits
    // instead of a new level.
    shootEnemyAt(20);
    phone.holdUntil(Phone.RIGHT, 15000, new Phone.Check()
    {
      public boolean holds() throws Exception { return Boolean.TRUE.equals(phone.get("levelComplete")); }
    });
    final Flag flag = (Flag) phone.get("goalFlag");
    final int y = flag.getPosY();
    Phone.waitFor(2000, new Phone.Check()
    {
      public boolean holds() { return flag.getPosY() < y; }
    });
    assertEquals("mam_win.m", Phone.get(phone.get("musicPlayer"), "currentFile"));
    phone.waitForState("STATE_WAITING_NEXT_LEVEL", 45000);
    phone.waitForState("STATE_CREDITS", 5000);
  }
}
