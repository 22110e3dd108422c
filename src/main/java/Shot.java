/*
 * Shot projectile that moves by a fixed offset each update and disables itself once it no longer
 * overlaps the view anchored at the first renderer tile. The screen constructor loads a two-row,
 * one-column sheet, binds the GameView and tags the sprite with the shot type. Update and draw
 * both read that canvas, so a canvas must be set before either runs. Unlike the rocket it has no
 * explode or animation, so its frame never changes on its own.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import engine.tiles.world.render.Tile;

/**
	Shot sprite
	
	Moves by its offset until it leaves the view
*/
final class Shot
extends SheetSprite {

	//
	// Private data
	//

	public int damage;

	private int mode;

	//
	// Methods
	//
	
	final void setMode( int newMode ) { mode = newMode; }
	
	final int getMode() { return mode; }
		
	//
	// Constructor
	//
	
	public Shot() {
		rows		= 1;
		cols		= 1;
		row			= 0;
		col			= 0;
		frameHeight	= 1;
		frameWidth	= 1;
		// Damage is 1 in both constructors; nothing in this class reads it.
		damage		= 1;
	}

	/**
	 * Two rows by one column; the default constructor sets no canvas, so update and draw need one
	 * assigned first.
	 */
	public Shot( GameView screen, Image image ) {	
		canvas = screen;

		setPosition( 0, 0 );
		resetOffset( 0, 0 );
		// The image is set before setRows and setCols, which divide its size into frames.
		setImage( image );
		resetFrame( 0 );
		resetTimer( 0 );
		setInterval( 80 );

		setRows( 2 );
		setCols( 1 );

		setRow( 0 );
		setCol( 0 );
		
		setVisible( true );
		
		damage		= 1;
		
		// The state tags this sprite with the shot type from GameView.
		setState( GameView.TYPE_SHOT );
	}

	//
	// Methods from SheetSprite
	//
	
	/** 
		Moves the shot and disables it once it leaves the view
	*/
	public final void update( long elapsed ) {
		super.update( elapsed );
		
		// The timer wraps at the interval but drives no frame change here; row and col stay as
		// set.
		timer += elapsed;

		if ( timer > interval ) {	
			timer = 0;
		}

		//
		// Shot update sprite position
		//
		
		int nextPosX	= posX + offsetX;
		// The shot has no dying state, so it moves on every update until it leaves the view.
		int nextPosY	= posY + offsetY;

		// The first renderer tile gives the view's top-left world position used for the bounds
		// test.
		Tile firstTile = canvas.worldRenderer.getTiles()[0];
		// Kept while any part overlaps the view that starts at the first tile; bounds are
		// exclusive.
		if (nextPosX <= firstTile.getX() - getWidth()
		 || nextPosX >= firstTile.getX() + GameView.canvasWidth
		 || nextPosY <= firstTile.getY() - getHeight()
		 || nextPosY >= firstTile.getY() + GameView.canvasHeight
		 ) {
			// Left the view
			offsetY = 0;
			
			// Disabled at its last in-view position; the next position is discarded.
			visible = false;
			enabled = false;
		}

		else {
			posX = nextPosX;
			posY = nextPosY;
		}
	}

	/**
		Draw the current frame relative to the first tile of the view
	*/
	public final void draw( Graphics g ) {
		if (!isVisible()) return;

		// The same first-tile anchor as update is used, so the on-screen position follows the
		// scrolling view.
		Tile firstTile = canvas.worldRenderer.getTiles()[0];
		// World position relative to the first tile, plus the canvas offset.
		int dx = canvas.offsetX + (posX - firstTile.getX());
		int dy = canvas.offsetY + (posY - firstTile.getY());

		// Clip to a single frame, then shift the image so frame (row, col) lands at dx, dy.
		g.setClip(dx, dy, getWidth(), getHeight());
		g.drawImage( image,
			dx 
			- getWidth() * col,
			dy 
			- getHeight() * row, Graphics.LEFT | Graphics.TOP
			);

		g.setClip( 0, 0, canvas.getWidth(), canvas.getHeight() );
	}
}
