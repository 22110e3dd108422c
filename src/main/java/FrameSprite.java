/*
 * Draws one cell of a sprite sheet at a world position, translated into screen space relative to
 * the first rendered tile. The full constructor sets up a two-row by four-column sheet with an 80
 * ms interval and the goodies state. update advances the timer and wraps it once it passes the
 * interval. draw clips to one cell so only that cell of the sheet appears.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import engine.tiles.world.render.Tile;

final class FrameSprite extends SheetSprite
{
    public FrameSprite()
    {
        rows = 1;
        cols = 1;
        row = 0;
        col = 0;
        frameHeight = 1;
        frameWidth = 1;
    }

    public FrameSprite(GameView pm, Image sprite)
    {
        this.canvas = pm;
        this.setPosition(0, 0);
        this.resetOffset(0, 0);
        this.setImage(sprite);
        this.resetFrame(0);
        this.resetTimer(0);
        this.setInterval(80);
        this.setRows(2);
        this.setCols(4);
        this.setRow(0);
        this.setCol(0);
        this.setVisible(true);
        this.setState(GameView.TYPE_GOODIES);
    }

    public final void update(long deltaTimeMillis)
    {
        super.update(deltaTimeMillis);
        // The timer returns to zero once it exceeds the interval, so it stays within zero to the
        // interval plus one frame's delta.
        timer += deltaTimeMillis;

        if (timer > interval)
        {
            timer = 0;
        }
    }

    public final void draw(Graphics g)
    {
        if (!this.isVisible())
        {
            return;
        }

        Tile[] mid = canvas.worldRenderer.getTiles();

        int cameraX = mid[0].getX();
        int cameraY = mid[0].getY();

        // The camera origin is taken from the first tile's coordinates, so a sprite at world x 120
        // with tile 0 at x 100 and canvas offset 8 lands at screen x 28.
        int viewX = canvas.offsetX + (this.posX - cameraX);
        int viewY = canvas.offsetY + (this.posY - cameraY);

        g.setClip(viewX, viewY, getWidth(), getHeight());
        // The whole sheet is shifted so the chosen cell sits under the clip: with a width of 16
        // and col 2, the image is drawn 32 pixels left, exposing the third column.
        g.drawImage(this.image, viewX - this.getWidth() * this.col, viewY - this.getHeight() * this.row, Graphics.TOP | Graphics.LEFT);
        // The clip is restored to the full canvas so later drawing is not cut to this cell.
        g.setClip(0, 0, canvas.getWidth(), canvas.getHeight());
    }

}
