/*
 * Keeps the four header numbers as read. CpfResource takes the tile size from here to slice its
 * image strip, while TileGrid receives its own copy of the same values.
 */
package engine.tiles.world;

/**
 * The first line of a world file: its size in tiles and the size of one tile in pixels.
 */
public final class WorldHeader
{
  private int columns;
  private int rows;
  private int tileWidth;
  private int tileHeight;

  public WorldHeader(int columns, int rows, int tileWidth, int tileHeight)
  {
    this.columns = columns;
    this.rows = rows;
    this.tileWidth = tileWidth;
    this.tileHeight = tileHeight;
  }

  public final int getColumns() { return columns; }

  public final int getRows() { return rows; }

  public final int getTileWidth() { return tileWidth; }

  public final int getTileHeight() { return tileHeight; }
}
