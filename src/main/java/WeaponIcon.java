/*
 * Selects one frame of a weapon sheet for the HUD. The two-argument constructor binds the icon to
 * the view and the image as 2 rows by 4 columns. setWeapon then points it at row 1, column k, and
 * reset returns it to row 0, column 0 with the timer cleared.
 */
import javax.microedition.lcdui.Image;

/**
 * HUD icon of the current weapon, from a 2-row by 4-column sheet. The no-argument constructor
 * only sets up a 1x1 placeholder.
 */
final class WeaponIcon extends SheetSprite
{
  public WeaponIcon()
  {
    rows = 1;
    cols = 1;
    row = 0;
    col = 0;
    
    frameHeight = 1;
    frameWidth = 1;
  }
  
  public WeaponIcon(GameView thegame, Image icons)
  {
    canvas = thegame;
    setPosition(0, 0);
    resetOffset(0, 0);
    setImage(icons);
    resetFrame(0);
    resetTimer(0L);
    setInterval(80L);
    
    setRows(2);
    setCols(4);
    setVisible(true);
    
    setState(8);
  }
  
  /**
   * Shows weapon k's icon: row 1, col 0 ammo, col 1 missiles, col 2 lasers, as its pickups.
   */
  public final void setWeapon(int k)
  {
    // After one press of 3 the weapon type is 1, so the icon shows row 1, column 1, which the play
    // test checks.
    setRow(1);
    setCol(k);
  }
  
  public final void reset()
  {
    setRow(0);
    setCol(0);
    timer = 0L;
  }
}
