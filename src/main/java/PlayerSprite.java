/*
 * Moves and animates the hero. Input calls such as moveLeft, startJump, shoot and the slide
 * methods set mode, row, col and the per-tick offsets. update() applies those offsets, clamps to
 * the grid, pushes out of walls, snaps onto floors and reacts to the floor tile's flag, then steps
 * the animation for the current mode. Shots spawn Shot or Rocket sprites into canvas.sprites,
 * place the MuzzleFlash and spend the current weapon's counter. loseLife lowers canvas.healthBar
 * and starts either a blinking hurt or startDeath, which disables movement until reset().
 */
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import engine.tiles.world.render.Tile;
import engine.tiles.world.TileGrid;
import engine.tiles.world.Probe;

/**
 * Player sprite driven by the state machine in mode. The sheet has 2 rows and 15 columns: row 0
 * is what isFacingRight reports and row 1 is what isFacingLeft reports. A MuzzleFlash sprite is
 * drawn on top and placed on each shot.
 */
final class PlayerSprite extends SheetSprite
{
	/**
	 * Values compared against mode. The package-visible ones can be matched by other classes
	 * against the value getMode returns.
	 */
	private static final int STATE_IDLE = 0;
	static final int STATE_JUMP = 3;
	static final int STATE_SHOOT = 4;
	private static final int STATE_HURT = 5;
	private static final int STATE_DIE = 6;
	private static final int STATE_SLIDE = 7;
	private static final int STATE_SLIDE_LEFT = 8;
	private static final int STATE_SLIDE_RIGHT = 9;
	static final int STATE_STUN = 10;
	static final int STATE_LAND = 11;

	/**
	 * States 1 and 2 are walking with row 0 and row 1 (see moveLeft and moveRight); they have no
	 * named constant. stand() returns early when the state is 0, so any other starting value lets
	 * the first stand() run in full.
	 */
	private int mode = -1;
	/**
	 * update() ends the rise once jumpStartY minus posY reaches this value.
	 */
	private int maxDrop;
	/**
	 * posY at the moment the jump began.
	 */
	private int jumpStartY;
	/**
	 * False while rising. Once true, each interval tick adds moveSpeed to offsetY.
	 */
	private boolean descending;
	/**
	 * Also serves as the per-tick downward offsetY whenever the hero stands, stuns or lands, so
	 * the hero keeps falling until a floor is found.
	 */
	private int moveSpeed = 6;
	/**
	 * Owned by the hero; advanced at the end of update() and drawn after the hero.
	 */
	private MuzzleFlash flash;
	/**
	 * Shot ticks in the current shoot(); mode 4 calls stand() once it reaches 2.
	 */
	private int hitCount;
	/**
	 * Cleared by startJump, so a jump cannot be started again in mid-air.
	 */
	private boolean canJump;
	/**
	 * Set when the death frames reach 12; reset() clears it.
	 */
	public boolean gameOver;
	/**
	 * blinkTimer paces the 80 ms toggles, and invincibleTime measures the 1500 ms blink window
	 * since the last loseLife.
	 */
	private long blinkTimer = 0;
	private long invincibleTime = 0;
	private boolean blinkVisible = true;
	/**
	 * Step of +1 or -1 for the walk-column bounce.
	 */
	private int direction = 1;
	private int weaponType = 0;
	/**
	 * Limits laser and ammo to one projectile per shoot(); shoot() clears it.
	 */
	private boolean fired = false;
	/**
	 * getAmmo picks one of these three counters by weaponType.
	 */
	public int ammo = 50;
	/**
	 * Both start at 0, and each weapon's shoot branch fires only while its counter is above 0.
	 */
	public int missileCount = 0;
	public int laserCount = 0;

/**
 * Placeholder with a single one-pixel frame and no image, flash or canvas.
 */
public PlayerSprite()
{
    this.canJump = true;
    this.gameOver = false;
    this.rows = 1;
    this.cols = 1;
    this.row = 0;
    this.col = 0;
    this.frameHeight = 1;
    this.frameWidth = 1;
}

/**
 * Builds a 2 by 15 sheet at the origin with an 80 ms interval and a hidden flash. mode stays -1
 * until the first state call.
 */
public PlayerSprite(GameView canvas, Image image, Image image2)
{
    this.canvas = canvas;
    this.setPosition(0, 0);
    this.resetOffset(0, 0);
    this.setImage(image);
    this.resetFrame(0);
    this.resetTimer(0L);
    this.setInterval(80L);
    this.setRows(2);
    this.setCols(15);
    this.setVisible(true);
    this.canJump = true;
    this.gameOver = false;
    this.flash = new MuzzleFlash(canvas, image2);
    this.flash.setVisible(false);
    
    setState(GameView.TYPE_PLAYER);
}

public final void reset()
{
    // Re-enables movement and floor checks that startDeath turned off.
    this.setEnabled(true);
    // Row 1 is what isFacingLeft reports.
    this.setRow(1);
    this.setCol(0);
    this.timer = 0L;
    this.setCol(0);
    this.offsetX = 0;
    // With offsetY set to moveSpeed, gravity pulls the hero down until findFloor snaps it onto a
    // floor.
    this.offsetY = moveSpeed;
    this.setVisible(true);
    this.canJump = true;
    this.gameOver = false;
    // Disable blinking on spawn
    this.setActive(false);
    
    // stand() does nothing if the state is already 0, so in that case col stays at 0 whatever the
    // weapon.
    this.stand();
}

public final int getMode() { return this.mode; }

/**
 * Weapon types are 0 for ammo, 1 for missile and 2 for laser; each has its own idle frame.
 */
public final void setWeaponType(int type) {
    this.weaponType = type;
    
    this.timer = 0L;
    this.offsetX = 0;
    this.offsetY = moveSpeed;
    
    if (this.weaponType == 1) this.col = 2; // Missile
    else if (this.weaponType == 2) this.col = 1; // Laser
    else this.col = 0; // Ammo
    
    // Sets idle directly instead of calling stand(), so canJump keeps its current value.
    this.mode = STATE_IDLE;
}

/**
 * Any weapon type other than 1 or 2 falls back to ammo.
 */
public final int getAmmo() {
    if (this.weaponType == 1) return this.missileCount;
    if (this.weaponType == 2) return this.laserCount;
    return this.ammo;
}

public final int getWeaponType() { return this.weaponType; }

public final void update(long timeDelta)
{
    // invincibleTime grows every tick; loseLife sets it back to 0 when it turns blinking on.
    super.update(timeDelta);
    
    // Update invincibility/blink
    invincibleTime += timeDelta;
    // Use active field (inherited) as invincibility flag
    if (isActive()) {
        // Blink until 1.5 seconds have elapsed
        if (invincibleTime <= 1500) {
             blinkTimer += timeDelta;
             if (blinkTimer > 80) { // Fast blink
                 blinkVisible = !blinkVisible;
                 blinkTimer = 0;
             }
        } else {
            setActive(false);
            blinkVisible = true;
        }
    }

    // Movement and floor checks run only while enabled; startDeath disables them, so a dying hero
    // no longer moves.
    this.timer += timeDelta;
    if (this.isEnabled())
    {
        // This one Rect is refilled for the three boxes below.
        final Rect rect = new Rect();
        int left;
        int top;
        // The offsets are applied first, so the clamps and collisions below correct the already
        // moved position.
        this.posX = (left = this.posX + this.offsetX);
        this.posY = (top = this.posY + this.offsetY);
        // Bounds and collisions only consider the first tile's grid.
        final TileGrid grid = this.canvas.worldRenderer.getTiles()[0].getGrid();
        int minX = 0;
        int minY = 0;
        int width = this.getWidth();
        int height = this.getHeight();
        // When a box is set, the bounds use the box edges instead of the full frame size.
        if (this.box.width() != 0 || this.box.height() != 0)
        {
            // A positive box.left or box.top lets the frame go that far past the grid edge. For
            // example, box.left 4 gives minX -4.
            minX = -this.box.left;
            minY = -this.box.top;
            height = this.box.bottom;
        }
        // Largest allowed position, so the frame, or the box bottom, stays inside the grid.
        final int maxX = grid.getWidth() - width;
        final int maxY = grid.getHeight() - height;
        // Using <= means a hero resting exactly at the edge also has offsetX zeroed.
        if (left <= minX)
        {
            this.posX = (left = minX);
            // Hitting a side edge stops horizontal motion; hitting the top or bottom leaves
            // offsetY unchanged.
            this.offsetX = 0;
        }
        else
        {
            if (left >= maxX)
            {
                this.posX = (left = maxX);
                this.offsetX = 0;
            }
        }
        if (top <= minY)
        {
            this.posY = (top = minY);
        }
        else
        {
            if (top >= maxY)
            {
                this.posY = (top = maxY);
            }
        }
        this.posX = left;
        this.posY = top;
        // Each wall or floor test uses a different box, read after the position has been clamped.
        this.getHitBox(rect);
        // A result other than -1 counts as a hit. A hit from findWallRight moves the hero 4 px
        // right, and a hit from findWallLeft moves it 4 px left.
        if (grid.findWallRight(rect.left, rect.top, rect.width(), rect.height()) != -1)
        {
            this.posX += 4;
        }
        this.getAttackBox(rect);
        if (grid.findWallLeft(rect.left, rect.top, rect.width(), rect.height()) != -1)
        {
            this.posX -= 4;
        }
        this.getSightBox(rect);
        final int findFloor;
        if ((findFloor = grid.findFloor(rect.left, rect.top, rect.width(), rect.height())) != -1)
        {
            // Rounds the floor hit down to a tile boundary. The hero then sinks 5 px into it: with
            // tile 16, hit 100 and height 32, the floor is 96 and posY becomes 96 - 27 = 69.
            final int floorY = findFloor / this.canvas.getTileHeight() * this.canvas.getTileHeight();
            this.posY = floorY - (this.getHeight() - 5);
            // Samples the floor tile under the horizontal centre of the frame.
            final Probe tileAt = this.canvas.getTileAt(grid, this.posX + this.getWidth() / 2, findFloor);
            // Flag 12 ends the level, flag 11 kills the hero
            if (tileAt.getValue(1) == 12)
            {
                this.setVisible(false);
                this.canvas.onLevelFinished();
            }
            else if (tileAt.getValue(1) == 11)
            {
                this.startDeath();
            }
            else
            {
                // Only a jump turns into a landing on floor contact. Landing stops sideways motion
                // and restores gravity.
                if (this.mode == PlayerSprite.STATE_JUMP)
                {
                    if (this.mode != PlayerSprite.STATE_LAND)
                    {
                        this.timer = 0L;
                        this.offsetX = 0;
                        this.offsetY = this.moveSpeed;
                        this.col = 9;
                        this.mode = PlayerSprite.STATE_LAND;
                    }
                }
            }
        }
    }
    // Idle: restore the standing frame every 3 seconds
    if (mode == STATE_IDLE) {
        if (this.timer > 3000L) {
            this.timer = 0L;
            // While the flash shows, the shooting column stays on screen, but the timer still
            // restarts, so the next check is 3 s later.
            if (!this.flash.isVisible()) {
                if (this.weaponType == 1) this.col = 2;
                else if (this.weaponType == 2) this.col = 1;
                else this.col = 0;
            }
        }
    }
    // Stunned: restore the stun frame every 3 seconds
    else if (mode == STATE_STUN) {
        if (this.timer > 3000L) {
            this.timer = 0L;
            if (!this.flash.isVisible()) {
                this.col = 9;
            }
        }
    }
    // Landing: stand again after 300 ms
    else if (mode == STATE_LAND) {
        if (this.timer > 300L) {
            this.timer = 0L;
            // If the flash is still visible at 300 ms, the timer restarts and stand() waits
            // another 300 ms.
            if (!this.flash.isVisible()) {
                this.stand();
            }
        }
    }
    else if (this.timer > this.interval)
    {
        this.timer = 0L;
        // The walk frame bounces between 3 and 5: 3, 4, 5, 4, 3, 4 and so on. Stepping out of
        // range resets col to 4 and reverses direction.
        if (mode == 1 || mode == 2)
        {
            // The walk frame freezes while the flash is visible, but the position still moves by
            // offsetX.
            if (!this.flash.isVisible())
            {
                this.col += direction;
                if (this.col > 5) { direction = -1; this.col = 4; }
                else if (this.col < 3) { direction = 1; this.col = 4; }
            }
        }
        else if (mode == STATE_JUMP)
        {
            // When falling, offsetY grows by moveSpeed on each interval tick, 6, 12, 18 and so on,
            // so the fall speeds up.
            if (this.descending)
            {
                this.offsetY += this.moveSpeed;
            }
            else
            {
                // The hero rises until it is maxDrop px above jumpStartY, then stops in place
                // before falling.
                if (this.jumpStartY - this.getPosY() >= this.maxDrop)
                {
                    // With offsetY at 0 the hero hangs at the apex for one interval. On the next
                    // tick offsetY becomes moveSpeed and the fall begins. Zeroing offsetX also
                    // ends the sideways jump push.
                    this.offsetY = 0;
                    this.offsetX = 0;
                    this.descending = true;
                }
            }
        }
        else if (mode == STATE_SHOOT)
                {
                    // hitCount starts at 0 in shoot(), so at most two interval ticks fire and the
                    // third returns to stand.
                    if (this.hitCount >= 2)  { this.stand(); }
                    else
                    {
                        ++this.hitCount;
                        
                        // Missile has no fired guard, so one shoot() can launch two missiles.
                        // Laser and ammo launch once, because shoot() clears fired.
                        if (this.weaponType == 1) { // Missile
                            // A missile launches only while missileCount is above 0, so one
                            // shoot() can spend up to two missiles.
                            if (this.missileCount > 0) {
                                final Shot bullet = new Shot(this.canvas, this.canvas.bulletImage);
                                // Player shots use mode 0; the same Shot class is set to mode 5
                                // for enemies.
                                bullet.setMode(0);
                                
                                final Rect hitBox = new Rect();
                                // Only hitBox.right is read, for the row 1 launch point.
                                this.getBox(hitBox);

                                // With row 0 the bullet gets offsetX -8 and the flash shows on
                                // the left; with row 1 both go the other way.
                                if (this.isFacingRight())
                                {
                                    bullet.setRow(0);
                                    bullet.setOffsetX(-8);
                                    int flashX = this.posX - 18;
                                    int flashY = this.posY + 7;
                                    int bulletX = this.posX + 10;
                                    int bulletY = this.posY + 20;
                                    this.flash.setPosition(flashX, flashY);
                                    this.flash.showLeft();
                                    bullet.setPosition(bulletX, bulletY);
                                }
                                else
                                {
                                    bullet.setRow(1);
                                    bullet.setOffsetX(8);
                                    int flashX = this.posX + 54;
                                    int flashY = this.posY + 7;
                                    this.flash.setPosition(flashX, flashY);
                                    this.flash.showRight();
                                    // Example: hitBox.right 120 and a flash 16 px wide put the
                                    // bullet at x 136.
                                    int bulletX = hitBox.right + this.flash.getWidth();
                                    int bulletY = this.posY + 20;
                                    bullet.setPosition(bulletX, bulletY);
                                }
                                // The new bullet goes to the front of canvas.sprites.
                                this.canvas.sprites.insertElementAt(bullet, 0);
                                this.missileCount--;
                                if (this.missileCount < 0) this.missileCount = 0;
                            }
                        } else if (this.weaponType == 2) { // Laser
                            if (this.laserCount > 0 && !this.fired) {
                                this.fired = true;
                                // The Rocket takes row 1 where a Shot takes row 0 for the same
                                // facing.
                                final Rocket bullet = new Rocket(this.canvas, this.canvas.rocketImage);
                                bullet.setPhase(0);
                                
                                final Rect hitBox = new Rect();
                                this.getBox(hitBox);

                                if (this.isFacingRight())
                                {
                                    bullet.setRow(1);
                                    bullet.setOffsetX(-8);
                                    int flashX = this.posX - 21;
                                    int flashY = this.posY + 6;
                                    int bulletX = this.posX + 10;
                                    int bulletY = this.posY + 20;
                                    this.flash.setPosition(flashX, flashY);
                                    this.flash.showLeft();
                                    bullet.setPosition(bulletX, bulletY);
                                }
                                else
                                {
                                    bullet.setRow(0);
                                    bullet.setOffsetX(8);
                                    int flashX = this.posX + 57;
                                    int flashY = this.posY + 6;
                                    this.flash.setPosition(flashX, flashY);
                                    this.flash.showRight();
                                    int bulletX = hitBox.right + this.flash.getWidth();
                                    int bulletY = this.posY + 20;
                                    bullet.setPosition(bulletX, bulletY);
                                }
                                this.canvas.sprites.insertElementAt(bullet, 0);
                                this.laserCount--;
                                if (this.laserCount < 0) this.laserCount = 0;
                            }
                        } else { // Ammo
                            // The ammo shot starts 10 px higher than missile and laser shots, and
                            // its flash sits about 10 px higher too.
                            if (this.ammo > 0 && !this.fired) {
                                this.fired = true;
                                final Shot bullet = new Shot(this.canvas, this.canvas.bulletImage);
                                bullet.setMode(0);
                                
                                final Rect hitBox = new Rect();
                                this.getBox(hitBox);

                                
                                if (this.isFacingRight())
                                {
                                    bullet.setRow(0);
                                    bullet.setOffsetX(-8);
                                    int flashX = this.posX - 17;
                                    int flashY = this.posY - 3;
                                    int bulletX = this.posX + 10;
                                    int bulletY = this.posY + 10;
                                    this.flash.setPosition(flashX, flashY);
                                    this.flash.showLeft();
                                    bullet.setPosition(bulletX, bulletY);
                                }
                                else
                                {
                                    bullet.setRow(1);
                                    bullet.setOffsetX(8);
                                    int flashX = this.posX + 53;
                                    int flashY = this.posY - 3;
                                    this.flash.setPosition(flashX, flashY);
                                    this.flash.showRight();
                                    int bulletX = hitBox.right + this.flash.getWidth();
                                    int bulletY = this.posY + 10;
                                    bullet.setPosition(bulletX, bulletY);
                                }
                                this.canvas.sprites.insertElementAt(bullet, 0);
                                this.ammo--;
                                if (this.ammo < 0) this.ammo = 0;
                            }
                        }
                    }
                }
        else if (mode == STATE_SLIDE)
                {
                    // Centres the frame on its tile column, one pixel to the left: column 3, tile
                    // 16, width 24 gives 48 - 4 - 1 = 43.
                    this.posX = this.canvas.toTileColumn(this.posX + this.getWidth() / 2) * this.canvas.getTileWidth() + (this.canvas.getTileWidth() - this.getWidth()) / 2;
                    --this.posX;
                }
        else if (mode == STATE_SLIDE_LEFT || mode == STATE_SLIDE_RIGHT)
                {
                    // Both directional slides re-snap on every interval tick, which undoes any 4
                    // px wall push from earlier in the update.
                    this.posX = this.canvas.toTileColumn(this.posX + this.getWidth() / 2) * this.canvas.getTileWidth() + (this.canvas.getTileWidth() - this.getWidth()) / 2;
                    --this.posX;
                    // Starting from 14, the frame alternates between 13 and 14.
                    ++this.col;
                    if (this.col > 14) this.col = 13;
                }
        else if (mode == STATE_HURT)
                {
                    // Hurt starts at col 10, so one interval tick moves past 10 and returns to
                    // stand.
                    ++this.col;
                    // With col at 10 from loseLife, the next interval tick makes it 11 and stand()
                    // runs.
                    if (this.col > 10) this.stand();
                }
        else if (mode == STATE_DIE)
                {
                    // Death frames end at 12 and hold there; gameOver is set again on every later
                    // tick. The health bar is left as it is: GameView restarts the level while it
                    // holds lives.
                    ++this.col;
                    if (this.col > 12)
                    {
                        this.col = 12;
                        this.gameOver = true;
                    }
                }
    }

    // The flash updates after the hero, so it uses the positions set on this tick.
    this.flash.update(timeDelta);
}

public final void moveLeft()
{
    // Ignored while already walking this way, jumping or landing, so the walk cycle is not
    // restarted each key repeat.
    if (this.mode == 1) return;
    if (this.mode == STATE_JUMP) return;
    if (this.mode == STATE_LAND) return;
    this.timer = 0L;
    // moveLeft uses row 0, offsetX -4 and mode 1.
    this.row = 0;
    this.col = 3;
    // Starts the bounce upward from col 3.
    this.direction = 1;
    // Applied as 4 px per update in update() while the hero is enabled.
    this.offsetX = -4;
    this.mode = 1;
}

/**
 * Mirror of moveLeft with row 1, offsetX +4 and mode 2, and the same early returns.
 */
public final void moveRight()
{
    if (this.mode == 2) return;
    if (this.mode == STATE_JUMP) return;
    if (this.mode == STATE_LAND) return;
    this.timer = 0L;
    this.row = 1;
    this.col = 3;
    this.direction = 1;
    this.offsetX = 4;
    this.mode = 2;
}

public final boolean isOverGap() {
    // True only when a pit tile (flag 13) is below or ahead and the sight box finds no floor.
    if (this.isPitBelow() || this.isPitAhead()) {
        int found = 0;
        final TileGrid grid = this.canvas.worldRenderer.getTiles()[0].getGrid();
        final Rect rect = new Rect();
        this.getSightBox(rect);
        // -1 means findFloor found no floor in the sight box.
        if (grid.findFloor(rect.left, rect.top, rect.width(), rect.height()) != -1) {
            found = 1;
        }
        if (found == 0) {
            return true;
        }
    }
    return false;
}
public final void startSlide() {
    // Stops all motion, including gravity, and snaps to the current tile column.
    if (this.mode == STATE_SLIDE) return;
    this.timer = 0L;
    // Unlike the two directional slides, this one uses row 0.
    this.row = 0;
    this.col = 14;
    this.offsetX = 0;
    this.offsetY = 0;
    this.posX = this.canvas.toTileColumn(this.posX + this.getWidth() / 2) * this.canvas.getTileWidth() + (this.canvas.getTileWidth() - this.getWidth()) / 2;
    --this.posX;
    this.mode = STATE_SLIDE;
}
/**
 * Snaps to the tile column every time, even when switching from another slide.
 */
public final void startSlideLeft() {
    if (this.mode == STATE_SLIDE_LEFT) return;
    this.timer = 0L;
    this.row = 1;
    this.col = 14; 
    this.offsetX = 0;
    // Slide left moves up by 4 per tick; slide right moves down by 4.
    this.offsetY = -4;
    
    // Reuse slide pos logic
    this.posX = this.canvas.toTileColumn(this.posX + this.getWidth() / 2) * this.canvas.getTileWidth() + (this.canvas.getTileWidth() - this.getWidth()) / 2;
    --this.posX;
    
    this.mode = STATE_SLIDE_LEFT;
}
/**
 * Only this slide also sets posY, to the top of the tile row that toTileRow reports for the
 * frame's bottom edge, and only when coming from a non-slide state.
 */
public final void startSlideRight() {
    if (this.mode == STATE_SLIDE_RIGHT) return;
    this.timer = 0L;
    this.row = 1;
    this.col = 14;
    this.offsetX = 0;
    this.offsetY = 4;
    
    // Snap to the tile grid only when coming from a non-slide state
    if (this.mode != STATE_SLIDE_LEFT && this.mode != STATE_SLIDE_RIGHT && this.mode != STATE_SLIDE) {
	    final int tx = this.canvas.toTileColumn(this.posX + this.getWidth() / 2);
	    final int ty = this.canvas.toTileRow(this.posY + this.getHeight());
	    
	    this.posX = tx * this.canvas.getTileWidth();
	    this.posX += (this.canvas.getTileWidth() - this.getWidth()) / 2;
	    this.posX--;
	    this.posY = ty * this.canvas.getTileHeight();
    }
    
    this.mode = STATE_SLIDE_RIGHT;
}


public final boolean isPitBelow() {
    final TileGrid grid = this.canvas.worldRenderer.getTiles()[0].getGrid();
    // Probes 65 px below the frame top at the horizontal centre; isPitAhead probes 22 px below.
    final Probe tileAt = this.canvas.getTileAt(grid, this.posX + this.getWidth() / 2, this.posY + 65);
    if (tileAt.getValue(1) == 13) {
        return true;
    }
    return false;
}

public final boolean isPitAhead() {
    final TileGrid grid = this.canvas.worldRenderer.getTiles()[0].getGrid();
    final Probe tileAt = this.canvas.getTileAt(grid, this.posX + this.getWidth() / 2, this.posY + 22);
    if (tileAt.getValue(1) == 13) {
        return true;
    }
    return false;
}

// Loses a life (for spikes, etc.)
public final void loseLife()
{
    // Already hurt? Don't stack
    if (this.mode == STATE_HURT) return;
    
    // Subtract 1 life from health bar
    this.canvas.healthBar.setValue(this.canvas.healthBar.getValue() - 1);
    
    // Only go into hurt animation if we still have health
    if (this.canvas.healthBar.getValue() > 0)
    {
        // Start invincibility/blinking
        this.invincibleTime = 0;
        // Zeroing blinkTimer makes the first toggle wait a full 80 ms.
        this.blinkTimer = 0;
        this.blinkVisible = true;
        this.setActive(true);
        // Hurt state
        this.timer = 0L;
        this.col = 10; // Hurt frame
        this.mode = STATE_HURT;
        
        // Vibrate device for feedback
        Display.getDisplay(this.canvas.getMidlet()).vibrate(700);
    }
    else
    {
        // Health is 0 - trigger death
        startDeath();
    }
}

private void startDeath()
{
    // Ignored once dying, so repeated death triggers do not restart the animation.
    if (this.mode == STATE_DIE) return;
    
    // Clears blinking so the death animation is always drawn.
    this.setActive(false);
    
    this.timer = 0L;
    // Disabling skips movement, clamping and floor checks in update(). The death frames still
    // advance because the animation branch runs regardless.
    this.setEnabled(false);
    // Starts on a different frame from the hurt frame 10 that may be showing, then counts up to
    // 12.
    if (this.col == 10)
    {
        this.col = 11;
    }
    else
    {
        this.col = 10;
    }
    this.mode = STATE_DIE;
}

public final boolean isDying()
{
    return this.mode == STATE_DIE;
}

/**
 * Facing comes from row alone, which the move, slide, jump and reset paths set.
 */
public final boolean isFacingRight() { return this.row == 0; }
public final boolean isFacingLeft() { return this.row == 1; }
public final void stand()
{
    // Returns early when already idle, so repeated calls do not reset the timer.
    if (this.mode == STATE_IDLE) return;
    this.timer = 0L;
    this.offsetX = 0;
    // offsetY stays at moveSpeed while idle, so the standing hero is pulled down each update and
    // snapped back by findFloor.
    this.offsetY = this.moveSpeed;
    
    if (this.weaponType == 1) this.col = 2;
    else if (this.weaponType == 2) this.col = 1;
    else this.col = 0;
    
    // Only stand() and reset() allow jumping again after startJump.
    this.canJump = true;
    this.mode = STATE_IDLE;
}
/**
 * Stun stops sideways motion but keeps gravity; startJump breaks out of it by calling stand()
 * first.
 */
public final void startStunned() {
    if (this.mode == STATE_STUN) return;
    
    this.timer = 0L;
    this.offsetX = 0;
    this.offsetY = this.moveSpeed;
    this.col = 9;
    this.mode = STATE_STUN;
}

/**
 * Also true while landing, because landing uses col 9 too.
 */
public final boolean isStunned() {
    return this.col == 9;
}
public final void startJump(final int maxDrop) {
    // Both guards run first, so asking to jump in mid-air or during a jump changes nothing.
    if (!this.canJump) return;
    if (this.mode == STATE_JUMP) return;
    // Stun is left by standing first, then the jump goes ahead.
    if (this.mode == STATE_STUN) stand(); // Break stun on jump
    
    this.timer = 0L;
    // The rise height is always 32 px above jumpStartY.
    this.maxDrop = 32;
    this.jumpStartY = this.getPosY();
    this.descending = false;
    // The hero rises 2 px per update until the rise height is reached.
    this.offsetY = -2; // Initial upward force
    // Horizontal push is -5 for row 0 and 5 for row 1.
    if (this.isFacingRight())
    {
        this.offsetX = -5;
    }
    else
    {
        this.offsetX = 5;
    }
    this.canJump = false;
    this.mode = STATE_JUMP;
}

public final void shoot()
{
    // Resets per-shot state; hitCount and fired decide how many shots update launches.
    this.timer = 0L;
    
    if (this.weaponType == 1) { // Missile
        // Shooting columns are 8 for missile, 7 for laser and 6 for ammo.
        this.col = 8;
    } else if (this.weaponType == 2) { // Laser
        this.fired = false;
        this.col = 7;
    } else { // Ammo
        this.fired = false;
        this.col = 6;
    }

    this.hitCount = 0;
    this.mode = STATE_SHOOT;
}

public final void draw(final Graphics g) {
    if (!this.isVisible()) {
        return;
    }
    // While blinking, a hidden phase skips both the hero and its flash.
    if (isActive()) {
        if (!blinkVisible) {
            return;
        }
    }
    final Tile tile = this.canvas.worldRenderer.getTiles()[0];
    // World to screen: add the canvas offset and subtract the map origin.
    final int drawX = this.canvas.offsetX + (this.posX - tile.getX());
    final int drawY = this.canvas.offsetY + (this.posY - tile.getY());
    // Clips to one frame and shifts the sheet so frame (col, row) falls in the clip. Width 24 and
    // col 3 draws the image 72 px to the left.
    g.setClip(drawX, drawY, this.getWidth(), this.getHeight());
    g.drawImage(this.image, drawX - this.getWidth() * this.col, drawY - this.getHeight() * this.row, Graphics.TOP | Graphics.LEFT);
    // The full clip is restored before the flash is drawn.
    g.setClip(0, 0, this.canvas.getWidth(), this.canvas.getHeight());
    this.flash.draw(g);
}
}
