/*
 * Moves and animates a goal flag through a phase machine. raise() sets a one-pixel upward step and
 * phase 1. update() then moves the flag until the tile at its top-right corner stops reading 21 in
 * field 2, waits in phase 2 for 30 seconds, and enters phase 3, which isFinished() reports. The
 * rows cycle on the 80 ms interval whenever phase is nonzero. draw() clips to one frame at the
 * camera-relative position.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import engine.tiles.world.Probe;
import engine.tiles.world.TileGrid;
import engine.tiles.world.render.Tile;

/**
 * Goal flag, raised in phases: 0 idle, 1 moving, 2 stopped and waiting, 3 finished.
 */
final class Flag extends SheetSprite
{
    /**
     * Drives both movement and the row cycle; reset() returns it to 0.
     */
    private int phase;
    /**
     * Counts milliseconds only in phase 2, and is zeroed on entering phase 2 and on leaving it.
     */
    private long phaseTimer;

    /**
     * Placeholder with a single one-pixel frame, starting idle.
     */
    public Flag()
    {
        phase = 0;
        phaseTimer = 0;
        rows = 1;
        cols = 1;
        row = 0;
        col = 0;
        frameHeight = 1;
        frameWidth = 1;
        phaseTimer = 0;
    }

    /**
     * The sheet is 5 rows by 1 column. Row 0 is the idle frame, and rows 1 to 4 cycle while phase
     * is nonzero.
     */
    public Flag(GameView pm, Image sprite)
    {
        phase = 0;
        phaseTimer = 0;
        canvas = pm;
        setPosition(0, 0);
        resetOffset(0, 0);
        setImage(sprite);
        resetFrame(0);
        resetTimer(0);
        setInterval(80);
        setRows(5);
        setCols(1);
        setVisible(true);
        phaseTimer = 0;
        setState(7);
    }

    public final void reset()
    {
        // Shows the idle row again at the current position; the position itself is not reset.
        setRow(0);
        setCol(0);
        timer = 0;
        setVisible(true);

        // The step is cleared only when leaving a non-idle phase.
        if (phase != 0)
        {
            offsetX = 0;
            offsetY = 0;
            phase = 0;
        }
    }

    public final void update(long deltaTimeMillis)
    {
        super.update(deltaTimeMillis);
        timer += deltaTimeMillis;

        if (timer > interval)
        {
            timer = 0;

            // Every nonzero phase animates, including 3. After finishing sets row 0, the next tick
            // steps it to 1 and the cycle resumes.
            if (phase != 0)
            {
                row++;

                if (row == 5)
                {
                    // Cycles rows 1 to 4; row 0 is skipped while active, so 4 goes to 5 and wraps
                    // to 1.
                    row = 1;
                }
            }
        }

        if (phase == 1)
        {
            // The step is applied per update, not per millisecond. After raise() the sprite rises
            // one pixel per update whatever deltaTimeMillis is.
            int nextX = posX + offsetX;
            int nextY = posY + offsetY;

            Tile[] mid = canvas.worldRenderer.getTiles();

            Tile midTile = mid[0];
            // Probes the top-right corner of the next position.
            int tx = nextX + getWidth();
            int ty = nextY;
            TileGrid rtGrid = midTile.getGrid();

            // Probed on the first tile's grid, the same grid the other sprites use.
            Probe p = canvas.getTileAt(rtGrid, tx, ty);

            // Movement stops once the probed tile is no longer of type 21
            if (p.getValue(2) != 21)
            {
                // Stopping still commits the step already computed this update.
                if (phase != 2)
                {
                    offsetX = 0;
                    offsetY = 0;
                    phaseTimer = 0;
                    phase = 2;
                }
            }

            posX = nextX;
            posY = nextY;
            return;
        }
        else if (phase == 2)
        {
            phaseTimer += deltaTimeMillis;

            // After more than 30000 ms (30 s) in phase 2, the sprite reports finished with row 0
            // showing.
            if (phaseTimer > 30000)
            {
                phaseTimer = 0;
                row = 0;
                phase = 3;
                return;
            }
        }
    }

    public final void raise()
    {
        // Ignored while moving. Raising from phase 2 or 3 restarts upward movement from the current
        // position.
        if (phase == 1)
        {
            return;
        }

        setVisible(true);
        offsetX = 0;
        offsetY = -1;
        phase = 1;
    }

    public final boolean isFinished()
    {
        // Only phase 3 counts as finished; reset() returns to phase 0.
        if (phase == 3)
        {
            return true;
        }
        else
        {
            return false;
        }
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

        int viewX = canvas.offsetX + (this.posX - cameraX);
        int viewY = canvas.offsetY + (this.posY - cameraY);

        // Clips to one frame and shifts the sheet by row, so only the current row's frame is
        // drawn.
        g.setClip(viewX, viewY, getWidth(), getHeight());
        g.drawImage(this.image, viewX - this.getWidth() * this.col, viewY - this.getHeight() * this.row, Graphics.TOP | Graphics.LEFT);
        g.setClip(0, 0, canvas.getWidth(), canvas.getHeight());
    }

}
