/*
 * Base sprite that treats its image as a grid of equal frames and draws one cell by clipping to it
 * and offsetting the image. setImage sizes the frame to the whole image. setRows and setCols then
 * divide that size and reset the current row or column, so the image must be set before either.
 * Subclasses pick the frame through row and col and may override draw to apply a view offset; this
 * draw uses the raw position.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Sprite sheet cut into rows by cols equal frames; one frame is drawn at a time.
 */
class SheetSprite extends Sprite {
    /**
     * Grid size and current cell; row and col index the frame that draw shows and stay within rows
     * and cols when set through the setters.
     */
    protected int rows = 1;
    protected int cols = 1;
    protected int row = 0;
    protected int col = 0;
    /**
     * Pixel size of one frame, derived from the image by setImage, setRows and setCols.
     */
    protected int frameHeight = 1;
    protected int frameWidth = 1;
    
    public SheetSprite() {
        // New sheet sprites start enabled.
        this.setEnabled(true);
    }
    
    /**
     * Frame size becomes the whole image. Call this before setRows and setCols, which divide the
     * image size.
     */
    public final void setImage(final Image image) {
        this.image = image;
        this.frameHeight = this.image.getHeight();
        this.frameWidth = this.image.getWidth();
    }
    
    public final int getCols() {
        return this.cols;
    }
    
    public final int getRow() {
        return this.row;
    }
    
    public final int getCol() {
        return this.col;
    }
    
    /**
     * Both sizes are of one frame, not the whole image, once rows or cols exceed 1.
     */
    public final int getHeight() {
        return this.frameHeight;
    }
    
    public final int getWidth() {
        return this.frameWidth;
    }
    
    /**
     * Resets row to 0 and rejects counts that would make frames less than 1 px high. Integer
     * division drops any remainder: height 80 with 2 rows gives 40.
     */
    public final boolean setRows(final int rows) {
        if (rows < 1) {
            return false;
        }
        final int frameHeight;
        // The check fails when the image is shorter than rows pixels; height 3 with 4 rows gives
        // 0, so nothing changes.
        if ((frameHeight = this.image.getHeight() / rows) < 1) {
            return false;
        }
        this.rows = rows;
        this.row = 0;
        this.frameHeight = frameHeight;
        return true;
    }
    
    /**
     * Resets col to 0 and rejects counts that would make frames less than 1 px wide. For example,
     * width 360 with 15 columns gives 24.
     */
    public final boolean setCols(final int cols) {
        if (cols < 1) {
            return false;
        }
        final int frameWidth;
        if ((frameWidth = this.image.getWidth() / cols) < 1) {
            return false;
        }
        this.cols = cols;
        this.col = 0;
        this.frameWidth = frameWidth;
        return true;
    }
    
    /**
     * Returns false when the row is out of range or already current.
     */
    public final boolean setRow(final int row) {
        if (row >= this.rows || row < 0) {
            return false;
        }
        // Re-selecting the current row is reported as no change.
        if (row == this.row) {
            return false;
        }
        this.row = row;
        return true;
    }
    
    public final boolean setCol(final int col) {
        if (col >= this.cols || col < 0) {
            return true;
        }
        if (col == this.col) {
            return false;
        }
        this.col = col;
        return true;
    }
    
    public void update(final long n) {
        // Adds nothing to the superclass update; subclasses override it.
        super.update(n);
    }
    
    /**
     * Draws at posX and posY as given, with no camera or map offset applied.
     */
    public void draw(final Graphics graphics) {
        if (!this.isVisible()) {
            return;
        }
        // The clip keeps the rest of the sheet off screen; restoring the full canvas clip
        // afterward needs canvas to be set.
        graphics.setClip(this.posX, this.posY, this.frameWidth, this.frameHeight);
        graphics.drawImage(this.image, this.posX - this.frameWidth * this.col, this.posY - this.frameHeight * this.row, Graphics.TOP | Graphics.LEFT);
        graphics.setClip(0, 0, this.canvas.getWidth(), this.canvas.getHeight());
    }
}
