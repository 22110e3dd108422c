/*
 * Pairs the parsed header with the grid built from the same numbers; WorldParser.parse creates it,
 * and no setters follow.
 */
package engine.tiles.world;

/**
 * A loaded world: its header and its grid of layers.
 */
public final class WorldData
{
  private WorldHeader header;
  private TileGrid grid;

  public WorldData(WorldHeader header, TileGrid grid)
  {
    this.header = header;
    this.grid = grid;
  }

  public final WorldHeader getHeader() { return header; }

  public final TileGrid getGrid() { return grid; }
}
