/**
 * Mutable integer rectangle whose width and height are differences of opposite edges; intersects
 * checks overlap on both axes with strict comparisons.
 */
public final class Rect
{
    public int left;
    public int top;
    public int right;
    public int bottom;
    
    public Rect() {
        this.bottom = 0;
        this.right = 0;
        this.top = 0;
        this.left = 0;
    }
    
    public Rect(final int left, final int top, final int right, final int bottom) {
        this.left = left;
        this.top = top;
        this.right = right;
        this.bottom = bottom;
    }
    
    public final int width() {
        // Not checked for order, so right smaller than left gives a negative width.
        return this.right - this.left;
    }
    
    public final int height() {
        return this.bottom - this.top;
    }
    
    public final boolean intersects(final Rect rect) {
        // Strict comparisons mean touching edges don't count: for (0,0,10,10) and (10,0,20,10), 10
        // > 10 fails, so the result is false.
        if (this.right > rect.left && this.bottom > rect.top && rect.right > this.left && rect.bottom > this.top) {
            return true;
        }
        return false;
    }
}
