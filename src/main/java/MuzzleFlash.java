/*
 * Plays a short muzzle flash from a four-column sheet. showLeft() or showRight() set the start
 * column and stepping direction and make the sprite visible. update() then steps the column once
 * per 80 ms interval toward the sheet edge, bounces back once, and hides the sprite on the second
 * edge hit. direction and turned hold this progress, so a flash only ends after one of the show
 * methods has set them. draw() clips to one frame at the camera-relative position.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import engine.tiles.world.render.Tile;

/**
 * One-shot muzzle flash animation that hides itself when done.
 */
final class MuzzleFlash extends SheetSprite
{
    /**
     * 0 steps col down toward column 0; 1 steps it up toward column 3.
     */
    private int direction;
    /**
     * Set to 1 after the first bounce, so the next edge hit hides the sprite.
     */
    private int turned;

    /**
     * Placeholder with a single one-pixel frame and no image.
     */
    public MuzzleFlash()
    {
        direction = 0;
        turned = 0;
        rows = 1;
        cols = 1;
        row = 0;
        col = 0;
        frameHeight = 1;
        frameWidth = 1;
    }

    /**
     * The sheet is 1 row by 4 columns. The sprite stays hidden until showLeft or showRight is
     * called.
     */
    public MuzzleFlash(GameView pm, Image sprite)
    {
        direction = 0;
        turned = 0;
        canvas = pm;
        setPosition(0, 0);
        resetOffset(0, 0);
        setImage(sprite);
        resetFrame(0);
        resetTimer(0);
        setInterval(80);
        setRows(1);
        setCols(4);
        setRow(0);
        setCol(0);
        setVisible(false);
        direction = 0;
        setState(1);
    }

    public final void update(long deltaTimeMillis)
    {
        super.update(deltaTimeMillis);
        // The show methods never reset timer, so the first step of a new flash can come sooner
        // than a full interval.
        timer += deltaTimeMillis;

        // showLeft holds col 1 and showRight holds col 2. The first tick reaches edge column 0 or
        // 3 and bounces back. The second tick hides the sprite, so a flash shows for just over two
        // intervals (over 160 ms at 80).
        if (timer > interval)
        {
            timer = 0;

            if (direction == 0)
            {
                col--;

                if (col == 0)
                {
                    if (turned == 1)
                    {
                        // Returns while col still holds the edge value; it is never drawn because
                        // the sprite is now hidden.
                        setVisible(false);
                        return;
                    }

                    col = 1;
                    turned = 1;
                }
            }
            else if (direction == 1)
            {
                col++;

                if (col == 3)
                {
                    if (turned == 1)
                    {
                        setVisible(false);
                        return;
                    }

                    col = 2;
                    turned = 1;
                }
            }
        }
    }

    public final void showLeft()
    {
        // Clearing turned gives a restarted flash its full two ticks, even mid-flash.
        turned = 0;
        col = 1;
        direction = 0;
        setVisible(true);
    }

    public final void showRight()
    {
        turned = 0;
        col = 2;
        direction = 1;
        setVisible(true);
    }

    public final void draw(Graphics g)
    {
        if (!isVisible())
        {
            return;
        }

        Tile[] mid = canvas.worldRenderer.getTiles();

        int cameraX = mid[0].getX();
        int cameraY = mid[0].getY();

        // Same world-to-screen conversion as FrameSprite, based on the first tile.
        int viewX = canvas.offsetX + (this.posX - cameraX);
        int viewY = canvas.offsetY + (this.posY - cameraY);

        // Clips to one frame and shifts the sheet so column col falls inside the clip.
        g.setClip(viewX, viewY, getWidth(), getHeight());
        g.drawImage(this.image, viewX - this.getWidth() * this.col, viewY - this.getHeight() * this.row, Graphics.TOP | Graphics.LEFT);
        g.setClip(0, 0, canvas.getWidth(), canvas.getHeight());
    }
}
