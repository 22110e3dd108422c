/*
 * Ground tank that rolls sideways two pixels per update and turns when the tile sampled under its
 * next position is not the expected ground value. It also periodically launches rockets into the
 * GameView sprite list. The five-column sheet holds two track frames at cols 0 and 1 and caught
 * frames from col 2 on. reset starts it moving right, capture freezes movement and plays the
 * caught frames once, and update advances timers, animation, position and release in that order.
 * Update and draw read the canvas, so a canvas must be set first.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import engine.tiles.world.Probe;
import engine.tiles.world.TileGrid;
import engine.tiles.world.render.Tile;

/**
	Tank that drives along the ground and fires rockets while not on the player's row
*/
final class Tank
extends SheetSprite {

	//
	// Private data
	//
	
	/** Movement state, -1 until set **/
	private int mode = -1;

	/**
	 * Health is 100 from the default constructor and 150 from the screen constructor; nothing here
	 * reduces it.
	 */
	public int health;
	
	/**
	 * Set only by capture and cleared by reset; while true, movement and rocket release stop.
	 */
	private boolean caught;
	
	/** Time since the last release **/
	private long spawnTimer;
	
	/** Time span between releases **/
	private long spawnInterval;

	//
	// Constructor
	//
	
	public Tank() {
		rows		= 1;
		cols		= 1;
		row			= 0;
		col			= 0;
		frameHeight	= 1;
		frameWidth	= 1;
		caught		= false;
		spawnTimer	= 0;
		// Releases are at least 1000 apart, counted in the elapsed values passed to update.
		spawnInterval	= 1000;
		health		= 100;
	}

	public Tank( GameView screen, Image tankImage ) {	
		canvas	= screen;

		setPosition( 0, 0 );
		resetOffset( 0, 0 );
		setImage( tankImage );
		resetFrame( 0 );
		resetTimer( 0 );
		setInterval( 80 );		

		setRows( 1 );
		// Five columns split the image width into fifths, so 400 wide gives 80-pixel frames.
		setCols( 5 );
		
		setVisible( true );
		
		caught		= false;
		spawnTimer	= 0;
		spawnInterval	= 1000;
		health		= 150;
		
		setState( GameView.TYPE_TANK );
	}

	//
	// Methods
	//

	public final boolean isCaught() { return caught; }
	
	//
	// Methods from SheetSprite
	//
	
	/**
		Puts the tank back into its initial moving state
	*/
	public final void reset() {
		setRow( 0 );
		setCol( 0 );
		timer	= 0;
		setCol( 0 );
		// After reset the tank moves right by 2 pixels per update, the same speed retreat uses.
		offsetX	= 2;
		offsetY	= 0;
		
		caught		= false;
		spawnTimer	= 0;
		spawnInterval	= 1000;
		
		setVisible( true );
		
		// Mode 0 is the initial right-moving state; the turn logic in update moves it to 1, then
		// retreat moves it to 2.
		mode		= 0;
		if (mode != 0) {
			offsetX	= 0;
			offsetY	= 0;
			mode	= 0;
		}
	}

	/**
		Marks the tank as caught and starts its caught animation
	*/
	public final void capture() {
		// A second capture does not restart the caught animation.
		if (caught) return;

		// The caught animation runs from col 2 to the last column, then the tank hides; with
		// five columns that is three frames.
		setCol( 2 );
		caught	= true;
		timer	= 0;
	}	
	
	/** 
		Animates the tank, moves it, turns it around when it loses
		the ground and fires rockets at intervals
	*/
	public final void update( long elapsed ) {
		super.update( elapsed );
		
		timer += elapsed;

		if ( timer > interval ) {
			timer = 0;

			// Once caught, the tank neither rolls its tracks nor moves; only the caught frames
			// advance.
			if (caught) {				
				// Play this only once
				int nextCol = col + 1;
				if (nextCol == getCols()) {
					setVisible( false );
					setEnabled( false );
				}
				else {
					col = nextCol;
				}
			}

			// Roll the tracks while moving
			else if (offsetX != 0 || offsetY != 0) {
				// While moving, the tracks alternate between cols 0 and 1; a stopped tank keeps
				// its frame.
				if (++col > 1) col = 0;
			}
		}

		//
		// Tank update sprite position
		//
		
		if (!caught) {
			int nextPosX	= posX + offsetX;
			int nextPosY	= posY + offsetY;

			Tile firstTile = canvas.worldRenderer.getTiles()[0];			
			// The grid of the first tile is what getTileAt probes.
			TileGrid tileGrid	= firstTile.getGrid();

			// tile detection below the tank
			Probe probe		= canvas.getTileAt( tileGrid, nextPosX, nextPosY + getHeight() );
			// The probe point is the next position's left edge, one frame height down, just below
			// the tank; index 2 of the probe is the sample compared below.
			int groundValue	= probe.getValue( 2 );

			// Any sample other than 10 turns the tank: first left into state 1, then on the next
			// such sample it retreats right.
			if (groundValue != 10) {
				if (mode == 1) {
					// In mode 2 retreat returns at once, so further non-ground samples leave the
					// tank moving right.
					retreat();
				}
				else if (mode != 1) {
					col	= 0;
					offsetX	= -2;

					mode	= 1;
				}
			}

			// The move uses the offset taken before any turn, so the turn shows on the next
			// update.
			posX = nextPosX;
			posY = nextPosY;

			// The release timer only grows while not caught; if the player shares the row it keeps
			// growing, so the bullet goes out on the first update with differing rows.
			spawnTimer += elapsed;
			
			if (spawnTimer >= spawnInterval) {
				// Release only when not on the same row as the player
				if (canvas.player.getRow() != getRow()) {
					// Each release makes a new bullet and puts it at the front of the sprite list.
					Rocket bullet = new Rocket( canvas, canvas.rocketImage );

					// Phase 6 is stored on the rocket; nothing in Rocket's update or draw reads
					// it.
					bullet.setPhase( 6 );
	
					bullet.setRow( 0 );
					bullet.setOffsetX( 8 );

					// The rocket starts 260 pixels right of and 100 below the tank's position and
					// then travels right 8 pixels per update.
					int bulletX	= posX + 260;
					int bulletY	= posY + 100;
	
					bullet.setCol( 1 );
					bullet.setPosition( bulletX, bulletY );					
					
					canvas.sprites.insertElementAt( bullet, 0 );
					
					spawnTimer = 0;
				}
			}
		}
	}

	/**
	 * Turns right and restarts the track frames at col 0; does nothing while already retreating.
	 */
	public final void retreat() {
		if (mode == 2) return;

		col		= 0;
		offsetX	= 2;

		mode	= 2;
	}

	/**
		Draw the current frame relative to the first tile of the view
	*/
	public final void draw( Graphics g ) {
		if (!isVisible()) return;
		
		Tile firstTile = canvas.worldRenderer.getTiles()[0];
		// Screen position maps the world position through the first tile and the canvas offset, as
		// in Rocket and Shot.
		int dx = canvas.offsetX + (posX - firstTile.getX());
		int dy = canvas.offsetY + (posY - firstTile.getY());

		g.setClip(dx, dy, getWidth(), getHeight());
		g.drawImage( image,
			dx - getWidth() * col,
			dy - getHeight() * row, Graphics.LEFT | Graphics.TOP
			);

		g.setClip( 0, 0, canvas.getWidth(), canvas.getHeight() );
	}
}
