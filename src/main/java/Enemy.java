/*
 * Drives an enemy each frame: it blinks after a hit, walks one pixel per frame and turns wherever
 * the tile under its feet stops reading 10, and starts attacks once the player is close. Each
 * attack spawns a Shot or Rocket into canvas.sprites and places the enemy's own MuzzleFlash.
 * walkLeft, walkRight, stand, startAttack and hit all write the shared mode, row, col and timer
 * fields. update() then reads mode to pick the animation rule for the current tick. hit() leads
 * either to a short recoil or to the death animation that ends with gameOver set. reset()
 * re-enables the sprite and rerolls its health and attack delay.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import engine.tiles.world.TileGrid;
import engine.tiles.world.render.Tile;

/**
 * Enemy sprite. Modes: -1 unset, 0 standing, 1 walking left, 2 walking right, 3 attacking, 4 hit
 * recoil, 5 dying. Row 0 faces left and row 1 faces right.
 */
final class Enemy extends SheetSprite
{
  /**
   * Starts at -1 so the first stand(), walkLeft() or walkRight() is not skipped by its early
   * return.
   */
  private int mode = -1;
  private MuzzleFlash flash;
  /**
   * Interval ticks spent in the current attack; startAttack() sets it to 0, and mode 3 calls
   * stand() once it reaches 2.
   */
  private int attackCount;
  /**
   * Set only by the death animation in update(); reset() and the constructors clear it.
   */
  public boolean gameOver;
  /**
   * blinkTimer and activeTime restart in hit(). activeTime keeps growing on every update, but it
   * is only checked while isActive() is true.
   */
  private long blinkTimer = 0L;
  private long activeTime = 0L;
  private boolean blinkVisible = true;
  
  /**
   * Step of +1 or -1 for the walk-column bounce; walkLeft and walkRight start it at +1.
   */
  private int direction = 1;
  
  /**
   * 0, 1 or 2; picks the stand column, the attack column and the projectile type. reset() returns
   * it to 0.
   */
  private int weaponType = 0;
  /**
   * Limits weapons 0 and 2 to one projectile per startAttack(); startAttack() clears it for those
   * two weapons.
   */
  private boolean fired = false;
  
  /**
   * grenades is spent by weapon 0, missiles by weapon 1 and bullets by weapon 2.
   */
  private int grenades = 50;
  private int missiles = 50;
  private int bullets = 50;
  

  /**
   * attackTimer counts ms since the last attack started while attacking. attackDelay is rerolled
   * by the constructors and reset() as 1500 plus canvas.randomInt(3000).
   */
  private long attackTimer = 0L;
  private long attackDelay;
  /**
   * hit() compares this against 0 to choose between recoil and death.
   */
  public int health = 6;
  
  /**
   * True while the player is in range. moveAndCollide() clears it and turns the enemy away when
   * the player leaves range.
   */
  private boolean attacking = false;
  
  /**
   * Placeholder sprite with a single one-pixel frame and no flash.
   */
  public Enemy() {
    rows = 1;
    cols = 1;
    row = 0;
    col = 0;
    
    frameHeight = 1;
    frameWidth = 1;
    
    gameOver = false;
    attackTimer = 0L;
    attackDelay = (1500 + canvas.randomInt(3000));
    health = (4 + canvas.randomInt(4));
    attacking = false;
  }
  
  /**
   * The sheet has 2 rows by 15 columns. The second image drives a MuzzleFlash that starts hidden
   * and is placed beside the enemy whenever it fires.
   */
  public Enemy(GameView thegame, Image image, Image flash)
  {
    // canvas is assigned before anything else because randomInt below reads it.
    canvas = thegame;
    setPosition(0, 0);
    resetOffset(0, 0);
    setImage(image);
    resetFrame(0);
    resetTimer(0L);
    // The 80 ms interval paces the walk, attack, recoil and death steps in update().
    setInterval(80L);
    
    setRows(2);
    setCols(15);
    setVisible(true);
    
    gameOver = false;
    
    attacking = false;
    

    this.flash = new MuzzleFlash(thegame, flash);
    this.flash.setVisible(false);
    

    attackTimer = 0L;
    attackDelay = (1500 + canvas.randomInt(3000));
    health = (4 + canvas.randomInt(4));
    
    setState(GameView.TYPE_ENEMY);
  }
  
  /**
   * stand() does nothing if mode is already 0, so the columns set here are what stays on screen in
   * that case.
   */
  public final void reset()
  {
    setEnabled(true);
    // Row 1 is the right-facing row.
    setRow(1);
    setCol(0);
    timer = 0L;
    setCol(0);
    offsetX = 0;
    offsetY = 0;
    setVisible(true);
    gameOver = false;
    // Clears any blinking left over from an earlier hit.
    setActive(false);
    attacking = false;
    attackTimer = 0L;
    attackDelay = (1500 + canvas.randomInt(3000));
    health = (4 + canvas.randomInt(4));
    weaponType = 0;
    
    // stand() sets mode 0, and offsetX is already 0. The enemy stays in place until
    // setWeaponType() or the end of an attack starts a walk.
    stand();
  }
  
  /**
   * Turns to walk the way the player faces. walkLeft/walkRight only restart the animation when the
   * mode actually changes.
   */
  public final void setWeaponType(int type) {
    weaponType = type;
    
    if (canvas.player.isFacingLeft())
    {
      walkLeft();
    }
    else
    {
      walkRight();
    }
  }
  

  /**
   * Order per frame: blink, then chase or attack, then animation for the current mode, then the
   * flash.
   */
  public final void update(long elapsedTime)
  {
    super.update(elapsedTime);
    
    // hit() zeroes this before it turns blinking on, so each blink window is measured from the
    // latest hit.
    activeTime += elapsedTime;
    
    if (isActive())
    {
      // After a hit, the sprite blinks for 1500 ms, toggling visibility each time more than 80 ms
      // has passed.
      if (activeTime <= 1500L)
      {
        blinkTimer += elapsedTime;
        
        if (blinkTimer > 80L)
        {
          blinkVisible = (!blinkVisible);
          blinkTimer = 0L;
        }
      }
      else
      {
        setActive(false);
        blinkVisible = true;
      }
    }
    


    // timer is the animation clock. It is shared by every mode, and each mode change zeroes it.
    timer += elapsedTime;
    

    // hit() disables the enemy when it starts dying, so a dying enemy neither moves nor attacks,
    // though its animation still runs below.
    if (isEnabled())
    {
      // The player counts as in range within two tiles horizontally (tileWidth << 1) and one tile
      // vertically. Facing left compares against the player's right edge; facing right compares
      // the enemy's right edge with the player's left.
      if (canvas.player.isFacingLeft())
      {
        int x1 = canvas.player.getPosX() + canvas.player.getWidth();
        // Example with tile width 16: the range is 32 px. An enemy at posX 100 and a player right
        // edge at 75 are 25 px apart, so the enemy attacks if the vertical gap is under one tile.
        if ((Math.abs(posX - x1) < canvas.getTileWidth() << 1) && (Math.abs(posY - canvas.player.getPosY()) < canvas.getTileHeight()))
        {
          // The enemy takes the row that matches the branch chosen by the player's facing.
          row = 0;
          
          // The flag stops startAttack() from restarting on every frame in range; repeat attacks
          // come from the attackDelay timer below.
          if (!attacking)
          {
            attacking = true;
            attackTimer = 0L;
            startAttack();
          }
        }
        else
        {
          // Out of range, the enemy steps along the floor, turning away first if an attack was
          // running.
          moveAndCollide();
        }
      }
      else if (canvas.player.isFacingRight())
      {
        int x2 = posX + getWidth();
        if ((Math.abs(x2 - canvas.player.getPosX()) < canvas.getTileWidth() << 1) && (Math.abs(posY - canvas.player.getPosY()) < canvas.getTileHeight()))
        {



          row = 1;
          
          if (!attacking)
          {
            attacking = true;
            attackTimer = 0L;
            startAttack();
          }
        }
        else
        {
          moveAndCollide();
        }
      }
      
      // While attacking, a new attack starts every attackDelay ms.
      if (attacking)
      {
        attackTimer += elapsedTime;
        
        // The first attack starts as soon as the player enters range. With attackDelay 2500, later
        // attacks follow about every 2.5 s while the player stays in range.
        if (attackTimer > attackDelay)
        {
          attackTimer = 0L;
          startAttack();
        }
      }
    }
    


    if (mode == 0)
    {
      // When standing, every 3000 ms the weapon's stand column is restored, unless the flash is
      // still moving.
      if (timer > 3000L)
      {
        timer = 0L;
        
        if (!flash.isVisible())
        {
          if (weaponType == 1)
          {
            col = 2;
          } else if (weaponType == 2)
          {
            col = 1;
          } else
          {
            col = 0;
            

          }
        }
      }
      
    }
    else if (timer > interval) {
      timer = 0L;
      
      if ((mode == 1) || (mode == 2))
      {
        // The walk frame freezes while the flash is visible, but moveAndCollide() still moves the
        // enemy.
        if (!flash.isVisible())
        {
          // The walk frames bounce: 3,4,5,4,3,4,5… Overshooting to 6 or 2 snaps back to 4 and
          // flips direction.
          col += direction;
          
          if (col > 5)
          {
            direction = -1;
            col = 4;
          }
          else if (col < 3)
          {
            direction = 1;
            col = 4;
          }
        }
        

      }
      else if (mode == 3)
      {
        // An attack lasts two ticks and then the enemy stands. Weapon 1 has no `fired` guard, so it
        // spawns on both ticks. The other weapons spawn once per startAttack().
        if (attackCount >= 2)
        {
          // Ends the attack on the third tick; if the player is still in range, the attackDelay
          // timer starts the next one.
          stand();
        }
        else
        {
          attackCount += 1;
          

          if (weaponType == 1)
          {
            // Weapon 1 fires a Shot built from bulletImage and set to mode 5; the player's Shots
            // use mode 0.
            Shot r = new Shot(canvas, canvas.bulletImage);
            r.setMode(5);
            
            int x = 0;
            int y = 0;
            Rect box = new Rect();
            // Only box.right is read, to place a right-facing shot beyond the flash.
            getBox(box);
            
            // isFacingLeft() reads row, which the range check set on this frame.
            if (isFacingLeft())
            {
              r.setRow(0);
              r.setOffsetX(-8);
              
              // Flash offsets from posX are -18 and +54 for weapon 1, -21 and +57 for weapon 2,
              // and -17 and +53 for weapon 0.
              flash.setPosition(posX - 18, posY + 7);
              flash.showLeft();
              
              x = posX + 10;
              y = posY + 20;
            }
            else
            {
              r.setRow(1);
              r.setOffsetX(8);
              
              flash.setPosition(posX + 54, posY + 7);
              flash.showRight();
              
              // Example: box.right 130 and a flash 16 px wide start the shot at x 146.
              x = box.right + flash.getWidth();
              y = posY + 20;
            }
            
            r.setPosition(x, y);
            
            // Inserting at index 0 puts the projectile ahead of every existing sprite in the list.
            canvas.sprites.insertElementAt(r, 0);
            
            // The ammo counters are clamped at zero. Firing does not read them.
            missiles -= 1;
            
            if (missiles < 0) {
              missiles = 0;
            }
            
          }
          else if (weaponType == 2)
          {
            if (!fired)
            {
              fired = true;
              
              // Weapon 2 fires a Rocket. Its rows are swapped relative to the Shot, with row 1
              // when the enemy faces left.
              Rocket b = new Rocket(canvas, canvas.rocketImage);
              b.setPhase(5);
              
              int x = 0;
              int y = 0;
              
              Rect box = new Rect();
              getBox(box);
              
              if (isFacingLeft())
              {
                b.setRow(1);
                b.setOffsetX(-8);
                
                flash.setPosition(posX - 21, posY + 6);
                flash.showLeft();
                
                x = posX + 10;
                y = posY + 20;
              }
              else
              {
                b.setRow(0);
                b.setOffsetX(8);
                
                flash.setPosition(posX + 57, posY + 6);
                flash.showRight();
                
                x = box.right + flash.getWidth();
                y = posY + 20;
              }
              
              b.setPosition(x, y);
              
              canvas.sprites.insertElementAt(b, 0);
              
              bullets -= 1;
              
              if (bullets < 0) {
                bullets = 0;
              }
            }
          }
          else if (!fired)
          {
            // Any other weaponType, including 0, lands here and spawns a Shot 10 px higher than
            // weapon 1's.
            fired = true;
            
            Shot mine = new Shot(canvas, canvas.bulletImage);
            mine.setMode(5);
            
            int x = 0;
            int y = 0;
            
            Rect box = new Rect();
            getBox(box);
            
            if (isFacingLeft())
            {
              mine.setRow(0);
              mine.setOffsetX(-8);
              
              flash.setPosition(posX - 17, posY - 3);
              flash.showLeft();
              
              x = posX + 10;
              y = posY + 10;
            }
            else
            {
              mine.setRow(1);
              mine.setOffsetX(8);
              
              flash.setPosition(posX + 53, posY - 3);
              flash.showRight();
              
              x = box.right + flash.getWidth();
              y = posY + 10;
            }
            
            mine.setPosition(x, y);
            
            canvas.sprites.insertElementAt(mine, 0);
            
            grenades -= 1;
            
            if (grenades < 0)
            {
              grenades = 0;
            }
          }
        }
        
      }
      else if (mode == 4)
      {
        // Recoil starts at column 10. The next tick reaches 11, which is above 10, so the enemy
        // stands.
        col += 1;
        
        if (col > 10)
        {
          stand();
        }
      }
      else if (mode == 5)
      {
        // The death animation advances to column 12 and holds there, and gameOver is set on the
        // tick after that.
        col += 1;
        
        if (col > 12)
        {
          col = 12;
          gameOver = true;
        }
      }
    }
    
    // The flash advances on every frame, even while the enemy is disabled or dying, so a flash
    // already showing still finishes and hides.
    flash.update(elapsedTime);
  }
  
  /**
   * The early return keeps the walk animation from restarting. offsetX moves the enemy 1 px per
   * step.
   */
  private void walkLeft()
  {
    if (mode == 1)
    {
      return;
    }
    
    // Restarting timer makes the first walk step wait a full interval.
    timer = 0L;
    
    row = 0;
    // Column 3 is the first walk frame, from which the bounce climbs.
    col = 3;
    direction = 1;
    
    offsetX = -1;
    
    mode = 1;
  }
  
  /**
   * Mirror of walkLeft on row 1 with offsetX +1; it also returns early when already in mode 2.
   */
  private void walkRight() {
    if (mode == 2)
    {
      return;
    }
    
    timer = 0L;
    
    row = 1;
    col = 3;
    direction = 1;
    
    offsetX = 1;
    
    mode = 2;
  }
  
  /**
   * Ignored during recoil, so there is one hit per recoil. Once health is 0 or less, the score is
   * incremented before the mode-5 check, so every call counts.
   */
  public final void hit()
  {
    if (mode == 4)
    {
      return;
    }
    
    if (health > 0)
    {
      // A fresh 1500 ms blink window starts with visibility on.
      blinkTimer = 0L;
      activeTime = 0L;
      blinkVisible = true;
      
      setActive(true);
      

      timer = 0L;
      // Column 10 is the recoil frame that mode 4 steps past on the next interval tick.
      col = 10;
      
      mode = 4;
    }
    else
    {
      canvas.score += 1;
      

      if (mode == 5)
      {
        return;
      }
      
      setActive(false);
      timer = 0L;
      
      // Disabling stops the range check and movement in update(); reset() re-enables them.
      setEnabled(false);
      
      // Death starts on whichever of 10 and 11 is not already showing, so the frame visibly
      // changes.
      if (col == 10) {
        col = 11;
      } else {
        col = 10;
      }
      
      mode = 5;
    }
  }
  
  /**
   * Reads only row, so it reflects the last facing set by a walk or by the range check.
   */
  private boolean isFacingLeft() {
    if (row == 0)
    {
      return true;
    }
    
    return false;
  }
  
  /**
   * Stand column by weapon: 0 gives 0, 1 gives 2, 2 gives 1.
   */
  private void stand() {
    if (mode == 0)
    {
      return;
    }
    
    timer = 0L;
    // Zeroing the step keeps moveAndCollide() from shifting the enemy while it stands.
    offsetX = 0;
    offsetY = 0;
    
    if (weaponType == 1)
    {
      col = 2;
    } else if (weaponType == 2)
    {
      col = 1;
    } else {
      col = 0;
    }
    
    mode = 0;
  }
  
  /**
   * Attack column by weapon: 0 gives 6, 2 gives 7, 1 gives 8. `fired` is reset only for weapons 0
   * and 2.
   */
  private void startAttack()
  {
    timer = 0L;
    
    if (weaponType == 1)
    {
      col = 8;
    } else if (weaponType == 2)
    {
      fired = false;
      col = 7;
    }
    else {
      fired = false;
      col = 6;
    }
    
    // Two interval ticks follow before update() calls stand().
    attackCount = 0;
    
    mode = 3;
  }
  
  /**
   * Leaving range ends the attack by walking away from the way the player faces.
   */
  private void moveAndCollide() {
    if (attacking)
    {
      if (canvas.player.isFacingLeft())
      {
        walkRight();
      }
      else
      {
        walkLeft();
      }
      
      attacking = false;
    }
    
    // offsetX is +1 or -1 while walking and 0 while standing, so the enemy moves per frame, not
    // per millisecond.
    int newPosX = posX + offsetX;
    int newPosY = posY + offsetY;
    


    // Floor probes always use the first tile's grid.
    Tile tile = canvas.worldRenderer.getTiles()[0];
    TileGrid grid = tile.getGrid();
    // The tile under the feet at the next position must read 10 in field 2. Any other value
    // reverses direction, but the position still advances this step.
    if (canvas.getTileAt(grid, newPosX, newPosY + getHeight()).getValue(2) != 10)
    {
      if (mode == 1)
      {
        walkRight();
      }
      else
      {
        walkLeft();
      }
    }
    
    posX = newPosX;
    posY = newPosY;
  }
  



  /**
   * Draws nothing during the hidden blink phase. World coordinates are mapped to the screen
   * through the first tile's origin and the canvas offset.
   */
  public final void draw(Graphics g)
  {
    if (!isVisible()) {
      return;
    }
    if ((isActive()) && (!blinkVisible))
    {
      return;
    }
    
    Tile tile = canvas.worldRenderer.getTiles()[0];
    
    // Example: canvas.offsetX 0, posX 200 and tile x 150 draw the enemy at screen x 50.
    int drawX = canvas.offsetX + (posX - tile.getX());
    int drawY = canvas.offsetY + (posY - tile.getY());
    
    g.setClip(drawX, drawY, getWidth(), getHeight());
    
    // The clip covers one frame, and the image is shifted by col and row so that frame lands at
    // drawX, drawY.
    g.drawImage(image, drawX - getWidth() * col, drawY - getHeight() * row, Graphics.TOP | Graphics.LEFT);
    

    // The full-screen clip is restored before the flash draws.
    g.setClip(0, 0, canvas.getWidth(), canvas.getHeight());
    
    flash.draw(g);
  }
}
