/*
 * Base game object that holds a world position, visibility and flag state, a timer and interval
 * for subclasses, and several box rectangles stored relative to the position. The set*Box methods
 * store a box as offsets from the sprite's top-left corner. The get*Box methods turn it into
 * absolute coordinates by adding posX and posY. draw treats the image as a horizontal strip of
 * frames, and isInView tests the image bounds against the world renderer's view.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class Sprite
{
    /**
     * The owning view is used by isInView and draw, so it must be set before either is called.
     */
    protected GameView canvas = null;
    protected int posX;
    protected int posY;
    protected int offsetX;
    protected int offsetY;
    protected boolean visible;
    private int state;
    private int frame;
    private int reserved;
    protected long timer;
    protected long interval;
    protected boolean enabled;
    /**
     * The box rectangles hold offsets from the sprite origin, not absolute coordinates.
     */
    protected Rect box;
    protected Rect hitBox;
    private Rect touchBox;
    private Rect attackBox;
    private Rect sightBox;
    private boolean active;
    protected Image image = null;
    private Image[] frames = null;
    private int counter = 0;

    public Sprite()
    {
        offsetY = 0;
        offsetX = 0;
        visible = true;
        state = 0;
        frame = 0;
        reserved = 0;
        timer = 0;
        interval = 15;
        active = false;
        enabled = true;
        box = new Rect();
        hitBox = new Rect();
        touchBox = new Rect();
        attackBox = new Rect();
        sightBox = new Rect();
    }

    public final void setActive(boolean value)
    {
        active = value;
    }

    public final boolean isActive()
    {
        return active;
    }

    public final void setEnabled(boolean value)
    {
        enabled = value;
    }

    public final boolean isEnabled()
    {
        return enabled;
    }

    public final void setState(int value)
    {
        state = value;
    }

    public final int getState()
    {
        return state;
    }

    /**
     * The argument is not used, and the frame always goes back to 0.
     */
    public final void resetFrame(int startFrame)
    {
        frame = 0;
    }

    /**
     * The argument is not used, and the timer always goes back to 0.
     */
    public final void resetTimer(long startTime)
    {
        timer = 0;
    }

    public final void setInterval(long intervalMillis)
    {
        interval = intervalMillis;
    }

    public final void setVisible(boolean value)
    {
        visible = value;
    }

    public final boolean isVisible()
    {
        return visible;
    }

    public final void setPosX(int x)
    {
        posX = x;
    }

    public final int getPosX()
    {
        return posX;
    }

    public final int getPosY()
    {
        return posY;
    }

    public final void setPosition(int x, int y)
    {
        posX = x;
        posY = y;
    }

    /**
     * Without an image the size is 0, so bounds collapse to a point and draw does nothing.
     */
    public int getWidth()
    {
        if (image != null)
        {
            return image.getWidth();
        }

        return 0;
    }

    public int getHeight()
    {
        if (image != null)
        {
            return image.getHeight();
        }

        return 0;
    }

    public final void setOffsetX(int value)
    {
        offsetX = value;
    }

    /**
     * Both offsets are set to zero whatever arguments are passed.
     */
    public final void resetOffset(int x, int y)
    {
        offsetX = 0;
        offsetY = 0;
    }

    /**
     * An invisible sprite is never in view. Otherwise the image bounds are compared with a
     * rectangle built from the view's position plus its size.
     */
    public final boolean isInView()
    {
        if (!visible)
        {
            return false;
        }

        Rect bndSprite = new Rect();
        getBounds(bndSprite);

        // The view rectangle takes its right and bottom edges from the position plus the size: a
        // view at 40,0 that is 176 wide spans 40 to 216.
        Rect bndView = new Rect(
            canvas.worldRenderer.getViewX(),
            canvas.worldRenderer.getViewY(),
            canvas.worldRenderer.getViewX() + canvas.worldRenderer.getViewWidth(),
            canvas.worldRenderer.getViewY() + canvas.worldRenderer.getViewHeight()
        );

        return bndSprite.intersects(bndView);
    }

    /**
     * The result is written into the caller's Rect, so one instance can be reused across calls.
     */
    public final void getBounds(Rect r)
    {
        r.left = posX;
        r.top = posY;
        r.right = posX + getWidth();
        r.bottom = posY + getHeight();
    }

    /**
     * Width and height become right and bottom edges: setBox(4, 2, 10, 12) stores left 4, top 2,
     * right 14 and bottom 14.
     */
    public final void setBox(int left, int top, int width, int height)
    {
        box.left = left;
        box.top = top;
        box.right = left + width;
        box.bottom = top + height;
    }

    /**
     * The stored offsets are added to the current position, so a sprite at 100,50 with the box
     * above gives 104,52 to 114,64.
     */
    public final void getBox(Rect r)
    {
        r.left = posX + box.left;
        r.top = posY + box.top;
        r.right = posX + box.right;
        r.bottom = posY + box.bottom;
    }

    public final void setHitBox(int left, int top, int width, int height)
    {
        hitBox.left = left;
        hitBox.top = top;
        hitBox.right = left + width;
        hitBox.bottom = top + height;
    }

    public final void getHitBox(Rect r)
    {
        r.left = posX + hitBox.left;
        r.top = posY + hitBox.top;
        r.right = posX + hitBox.right;
        r.bottom = posY + hitBox.bottom;
    }

    public final void setAttackBox(int left, int top, int width, int height)
    {
        attackBox.left = left;
        attackBox.top = top;
        attackBox.right = left + width;
        attackBox.bottom = top + height;
    }

    public final void getAttackBox(Rect r)
    {
        r.left = posX + attackBox.left;
        r.top = posY + attackBox.top;
        r.right = posX + attackBox.right;
        r.bottom = posY + attackBox.bottom;
    }

    public final void setTouchBox(int left, int top, int width, int height)
    {
        touchBox.left = left;
        touchBox.top = top;
        touchBox.right = left + width;
        touchBox.bottom = top + height;
    }

    public final void setSightBox(int left, int top, int width, int height)
    {
        sightBox.left = left;
        sightBox.top = top;
        sightBox.right = left + width;
        sightBox.bottom = top + height;
    }

    public final void getSightBox(Rect r)
    {
        r.left = posX + sightBox.left;
        r.top = posY + sightBox.top;
        r.right = posX + sightBox.right;
        r.bottom = posY + sightBox.bottom;
    }

    /**
     * The base update does nothing beyond its visibility check, and subclasses add the behavior.
     */
    public void update(long deltaTimeMillis)
    {
        if (!visible)
        {
            return;
        }
    }

    public void draw(Graphics g)
    {
        if (!visible)
        {
            return;
        }

        // A negative frame index turns drawing off while the sprite stays visible.
        if (image != null && this.frame >= 0)
        {
            g.setClip(this.posX, this.posY, this.getWidth(), this.getHeight());
            // Frames sit side by side in the image, so with a frame width of 16 and frame 3 the
            // image shifts left 48 pixels and shows columns 48 to 63 inside the clip.
            g.drawImage(image, this.posX - this.getWidth() * this.frame, this.posY, Graphics.TOP | Graphics.LEFT);
            // The clip is reset to the full canvas after each draw so other drawing is not
            // confined to this sprite.
            g.setClip(0, 0, canvas.getWidth(), canvas.getHeight());
        }
    }
}
