/*
 * Paints part of a grid onto the screen. draw fills the view with the sky colour and then paints
 * layer 0, and drawLayer paints any layer from the origin that WorldRenderer.refresh sets.
 * CpfResource.drawFrame clips to one cell at a time, so the view's clip is restored afterwards.
 */
package engine.tiles.world.render;

import javax.microedition.lcdui.Graphics;

import engine.tiles.world.TileGrid;
import engine.tiles.world.render.resource.CpfResource;

/**
 * Draws the cells of a grid that lie in the view. Its origin is the view's top-left corner in
 * world pixels.
 */
public final class Tile
{
  private TileGrid grid;
  private CpfResource resource;
  private WorldRenderer view;
  private int screenX;
  private int screenY;
  private int originX;
  private int originY;

  Tile(TileGrid grid, CpfResource resource, WorldRenderer view, int screenX, int screenY)
  {
    this.grid = grid;
    this.resource = resource;
    this.view = view;
    this.screenX = screenX;
    this.screenY = screenY;
  }

  public final TileGrid getGrid() { return grid; }

  public final int getX() { return originX; }

  public final int getY() { return originY; }

  final void setOrigin(int x, int y)
  {
    originX = x;
    originY = y;
  }

  /**
   * Clears the view to the sky colour, then draws the ground, layer 0.
   */
  public final void draw(Graphics g, boolean flag)
  {
    g.setClip(screenX, screenY, view.getViewWidth(), view.getViewHeight());
    g.setColor(0x60, 0xA0, 0xE0);
    g.fillRect(screenX, screenY, view.getViewWidth(), view.getViewHeight());
    drawLayer(g, 0);
  }

  /**
   * Draws layer n: each cell as the frame of its number. The clip is left on the view.
   */
  public final void drawLayer(Graphics g, int n)
  {
    // The tile size is recovered from the grid's pixel size, because the grid exposes no tile
    // width of its own.
    int tw = grid.getWidth() / grid.getColumns();
    int th = grid.getHeight() / grid.getRows();
    // Only cells that touch the view are drawn. An origin x of 40, a view 176 wide and 32-pixel
    // tiles give columns 1 to 6, with column 1 starting 8 pixels left of screenX.
    int lastColumn = (originX + view.getViewWidth() - 1) / tw;
    int lastRow = (originY + view.getViewHeight() - 1) / th;
    for (int r = originY / th; r <= lastRow; r++)
    {
      for (int c = originX / tw; c <= lastColumn; c++)
      {
        resource.drawFrame(g, grid.getValue(n, c, r), screenX + c * tw - originX, screenY + r * th - originY);
      }
    }
    g.setClip(screenX, screenY, view.getViewWidth(), view.getViewHeight());
  }
}
