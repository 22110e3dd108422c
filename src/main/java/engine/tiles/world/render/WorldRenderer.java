/*
 * Holds the camera for one world. Callers set the view position and then call refresh so the
 * single Tile takes it as its origin. Until then the Tile draws from the previous position, which
 * starts at 0, 0.
 */
package engine.tiles.world.render;

import engine.tiles.world.WorldData;
import engine.tiles.world.render.resource.CpfResource;

/**
 * A view onto a world: its position in world pixels, its size, and where on the screen it goes.
 */
public final class WorldRenderer
{
  private Tile[] tiles;
  private int viewX;
  private int viewY;
  private int viewWidth;
  private int viewHeight;

  public WorldRenderer(WorldData world, CpfResource resource, int viewWidth, int viewHeight, int screenX, int screenY)
  {
    this.viewWidth = viewWidth;
    this.viewHeight = viewHeight;
    // The Tile keeps this renderer so that it reads the view size while drawing.
    tiles = new Tile[] { new Tile(world.getGrid(), resource, this, screenX, screenY) };
  }

  public final Tile[] getTiles() { return tiles; }

  public final void setViewX(int x) { viewX = x; }

  public final void setViewY(int y) { viewY = y; }

  public final int getViewX() { return viewX; }

  public final int getViewY() { return viewY; }

  public final int getViewWidth() { return viewWidth; }

  public final int getViewHeight() { return viewHeight; }

  /**
   * Takes the view position over into the tiles, which draw from it.
   */
  public final void refresh()
  {
    for (int i = 0; i < tiles.length; i++)
    {
      tiles[i].setOrigin(viewX, viewY);
    }
  }
}
