/*
 * Reads one cell through its grid on every call, so it follows later changes to the layer arrays
 * and gives 0 off the grid.
 */
package engine.tiles.world;

/**
 * One cell of a grid, read layer by layer. A cell outside the grid holds 0 in every layer.
 */
public final class Probe
{
  private TileGrid grid;
  private int column;
  private int row;

  /**
   * Package-private: instances come from TileGrid.getProbe.
   */
  Probe(TileGrid grid, int column, int row)
  {
    this.grid = grid;
    this.column = column;
    this.row = row;
  }

  /**
   * The number layer n holds in this cell.
   */
  public final int getValue(int n)
  {
    return grid.getValue(n, column, row);
  }
}
