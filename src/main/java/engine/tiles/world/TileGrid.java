/*
 * Holds a world's layers as flat row-major arrays and answers rectangle queries against layer 0.
 * findFloor tests only the rectangle's middle row, while findWallLeft and findWallRight scan its
 * cells from either side for a solid one. Every lookup goes through getValue, so any layer, column
 * or row outside the data reads as 0, which is empty ground.
 */
package engine.tiles.world;

/**
 * Layers of numbers, one per cell. Layer 0 holds the ground: a cell is solid where it is not 0.
 * Layers 1 and 2 hold the markers the game reads.
 */
public final class TileGrid
{
  private int columns;
  private int rows;
  private int tileWidth;
  private int tileHeight;
  /**
   * One array per layer, each columns * rows long; with 50 columns, column 3 of row 2 sits at 2 *
   * 50 + 3 = 103.
   */
  private int[][] layers;

  public TileGrid(int columns, int rows, int tileWidth, int tileHeight, int[][] layers)
  {
    this.columns = columns;
    this.rows = rows;
    this.tileWidth = tileWidth;
    this.tileHeight = tileHeight;
    this.layers = layers;
  }

  public final int getColumns() { return columns; }

  public final int getRows() { return rows; }

  /** Width in pixels. */
  public final int getWidth() { return columns * tileWidth; }

  /** Height in pixels. */
  public final int getHeight() { return rows * tileHeight; }

  public final Probe getProbe(int column, int row)
  {
    return new Probe(this, column, row);
  }

  /**
   * 0 for a cell outside the grid or a layer the world does not have.
   */
  public final int getValue(int layer, int column, int row)
  {
    if (layer < 0 || layer >= layers.length || column < 0 || column >= columns || row < 0 || row >= rows)
    {
      return 0;
    }
    return layers[layer][row * columns + column];
  }

  private boolean isSolid(int column, int row)
  {
    return getValue(0, column, row) != 0;
  }

  /**
   * The y of the rectangle's middle row where that row lies in a solid cell, or -1. What has sunk
   * halfway into the ground stands on it; a jump that lifts the middle out of it leaves it.
   */
  public final int findFloor(int x, int y, int w, int h)
  {
    // With y = 100 and h = 55 the middle is 127, which is row 3 for 32-pixel tiles; x = 40 and w =
    // 20 check only column 1, from 40 / 32 to 59 / 32.
    int middle = y + h / 2;
    // Integer division rounds toward zero, so without this check a middle of -5 would be tested
    // against row 0.
    if (middle < 0)
    {
      return -1;
    }
    for (int c = x / tileWidth; c <= (x + w - 1) / tileWidth; c++)
    {
      if (isSolid(c, middle / tileHeight))
      {
        return middle;
      }
    }
    return -1;
  }

  /**
   * The left edge of the leftmost solid cell the rectangle meets, or -1.
   */
  public final int findWallLeft(int x, int y, int w, int h)
  {
    for (int c = x / tileWidth; c <= (x + w - 1) / tileWidth; c++)
    {
      // Columns are scanned left to right and each one top to bottom, so the first hit lies in the
      // leftmost solid column. With x = 60, w = 40 and 32-pixel tiles the scan covers columns 1 to
      // 3, and a solid column 2 gives 64.
      for (int r = y / tileHeight; r <= (y + h - 1) / tileHeight; r++)
      {
        if (isSolid(c, r))
        {
          return c * tileWidth;
        }
      }
    }
    return -1;
  }

  /**
   * The right edge of the rightmost solid cell the rectangle meets, or -1.
   */
  public final int findWallRight(int x, int y, int w, int h)
  {
    for (int c = (x + w - 1) / tileWidth; c >= x / tileWidth; c--)
    {
      for (int r = y / tileHeight; r <= (y + h - 1) / tileHeight; r++)
      {
        if (isSolid(c, r))
        {
          // This is the last pixel of column c: a solid column 2 of 32-pixel tiles gives 95.
          return (c + 1) * tileWidth - 1;
        }
      }
    }
    return -1;
  }
}
