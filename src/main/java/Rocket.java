/*
 * Rocket projectile that moves by a per-update offset across the tiled view and, once exploded,
 * swaps to a four-frame strip and plays it once before hiding. The screen constructor loads a
 * two-row, one-column sheet and binds the GameView. That view's first renderer tile anchors both
 * the leave-view test in update and the screen mapping in draw. Calling explode sets the dying
 * flag, which switches update from moving to advancing columns. Update and draw both read the
 * canvas, so a canvas must be set before either runs.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import engine.tiles.world.render.Tile;

/**
	Rocket sprite
	
	Moves by its offset until it leaves the view, or plays its
	explosion frames once after exploding.
*/
final class Rocket extends SheetSprite {

	//
	// Private data
	//
	
	private boolean dying;
	
	/**
	 * Damage value, 25 from either constructor; nothing in this class reads it.
	 */
	public int damage;
	
	/** Rocket type **/
	private int phase;

	public final boolean isDying() { return dying; }
	
	/**
	 * Only the first call has effect; while dying it returns at once, so the upward shift and the
	 * switch to a one-row, four-column strip happen once.
	 */
	public final void explode( Image imageBulletX ) {
		if (dying) return;
		
		posY -= 32;
		
		// The new image must be set before setRows and setCols, since both divide its size; a
		// 128-wide strip with four columns gives 32-pixel frames.
		setImage( imageBulletX );
		setRows( 1 );
		setCols( 4 );			

		// setRows and setCols already reset row and col to 0, so these calls return false and
		// change nothing.
		setRow( 0 );
		setCol( 0 );

		dying = true;

		// Restarting the timer gives the first explosion frame a full interval before update
		// advances it.
		timer = 0;
	}

	//
	// Methods
	//
	
	final void setPhase( int newPhase ) {
		phase = newPhase;
	}
	
	final int getPhase() { return phase; }
	
	//
	// Constructor
	//
	
	public Rocket() {
		// No image is set here, so setImage must run before setRows or setCols, which read the
		// image size.
		rows		= 1;
		cols		= 1;
		row			= 0;
		col			= 0;
		frameHeight	= 1;
		frameWidth	= 1;
		dying		= false;
		damage		= 25;
	}

	/**
	 * Two rows by one column with an 80 ms frame interval; the default constructor sets no canvas,
	 * so update and draw need one assigned first.
	 */
	public Rocket( GameView screen, Image bullet1Image ) {	
		canvas = screen;

		setPosition( 0, 0 );
		resetOffset( 0, 0 );
		setImage( bullet1Image );
		resetFrame( 0 );
		resetTimer( 0 );
		setInterval( 80 );		

		setRows( 2 );
		setCols( 1 );

		setRow( 0 );
		setCol( 0 );
		
		setVisible( true );
		
		damage		= 25;
		
		dying	= false;
		
		// The state tags this sprite with the rocket type from GameView.
		setState( GameView.TYPE_ROCKET );
	}

	//
	// Methods from SheetSprite
	//
	
	/** 
		Plays the explosion frames while dying, otherwise moves the bullet
		and disables it once it leaves the view
	*/
	public final void update( long elapsed ) {
		// The superclass update runs first; the timer and position handling here follow it.
		super.update( elapsed );
		
		//
		// Handle explosion
		//
		
		timer += elapsed;

		// Time past the interval is dropped on reset, so at most one frame advances per update.
		if ( timer > interval ) {
			timer = 0;

			if (dying) {
				// Play this only once
				int nextCol = col + 1;
				// Past the last column the sprite hides and disables instead of wrapping; with
				// four columns the explosion lasts four intervals.
				if (nextCol == getCols()) {
					setVisible( false );
					setEnabled( false );
				}
				else {
					col = nextCol;
				}
			}
		}

		//
		// Rocket update sprite position
		//
		
		if (!dying) {
			// Movement stops as soon as dying is set, so an exploding rocket stays where explode
			// left it.
			int nextPosX	= posX + offsetX;
			int nextPosY	= posY + offsetY;

			// Index 0 of the renderer tiles is taken as the view's top-left world position.
			Tile firstTile = canvas.worldRenderer.getTiles()[0];
			// The bullet stays while any part overlaps the view that starts at the first tile,
			// e.g. x must lie between tileX - width and tileX + canvasWidth, exclusive.
			if (nextPosX <= firstTile.getX() - getWidth()
			 || nextPosX >= firstTile.getX() + GameView.canvasWidth
			 || nextPosY <= firstTile.getY() - getHeight()
			 || nextPosY >= firstTile.getY() + GameView.canvasHeight
			 ) {
				// Left the view
				offsetY = 0;

				// The position is not advanced, so it keeps its last in-view value.
				visible = false;
				enabled = false;
			}

			else {
				posX = nextPosX;
				posY = nextPosY;
			}
		}
		
	}

	/**
		Draw the current frame relative to the first tile of the view
	*/
	public final void draw( Graphics g ) {
		// A hidden rocket, including one past its last explosion frame, draws nothing.
		if (!isVisible()) return;
		
		Tile firstTile = canvas.worldRenderer.getTiles()[0];
		// Screen position is the canvas offset plus the world position relative to the first tile.
		int dx = canvas.offsetX + (posX - firstTile.getX());
		int dy = canvas.offsetY + (posY - firstTile.getY());

		// The clip shows one frame; the image is shifted left by col widths and up by row heights,
		// e.g. col 2 at width 16 draws it 32 pixels left.
		g.setClip(dx, dy, getWidth(), getHeight());
		g.drawImage( image,
			dx - getWidth() * col,
			dy - getHeight() * row, Graphics.LEFT | Graphics.TOP
			);
		// The full-canvas clip is restored for whatever draws next.
		g.setClip( 0, 0, canvas.getWidth(), canvas.getHeight() );
	}
}
