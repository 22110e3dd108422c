/*
 * Feeds WorldParser text worlds through a byte stream, then checks the header, the grid's size and
 * per-layer cell values, the IOException it gives for broken input, and the floor and wall queries
 * on a small world. Cells outside the grid read as 0. Each query traced below uses the middle row
 * or the span of a box against the solid cells it touches.
 */
package engine.tiles.world;

import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.io.IOException;

import org.junit.Test;

import engine.tiles.world.loader.WorldParser;

/** The world parser and the grid's answers on a small world. */
public class EngineTest
{
  // 4 columns, 3 rows of 10 px tiles: ground on the bottom row and one block on the middle row
  private static final String WORLD = "4 3 10 10\n"
      + "0 0 0 0\n0 0 7 0\n6 6 6 6\n"
      + "1 0 0 0\n0 0 0 0\n0 11 0 12\n"
      + "0 0 0 0\n0 0 21 0\n10 10 10 0\n";

  private static WorldData parse(String text) throws IOException
  {
    return WorldParser.parse(new ByteArrayInputStream(text.getBytes()));
  }

  @Test
  public void parserReadsHeaderAndLayers() throws IOException
  {
    WorldData world = parse(WORLD);
    // Header "4 3 10 10" gives 4 columns and 3 rows of 10 px tiles, so the grid is 4*10=40 wide
    // and 3*10=30 high.
    assertEquals(10, world.getHeader().getTileWidth());
    TileGrid grid = world.getGrid();
    assertEquals(4, grid.getColumns());
    assertEquals(3, grid.getRows());
    assertEquals(40, grid.getWidth());
    assertEquals(30, grid.getHeight());
    // getProbe takes column then row, and getValue the layer, in the order the three blocks of
    // rows appear in the text.
    assertEquals(7, grid.getProbe(2, 1).getValue(0));
    assertEquals(1, grid.getProbe(0, 0).getValue(1));
    assertEquals(12, grid.getProbe(3, 2).getValue(1));
    assertEquals(21, grid.getProbe(2, 1).getValue(2));
    // Column 4 and column -1 lie outside the four columns and read 0 instead of failing.
    assertEquals(0, grid.getProbe(4, 2).getValue(0));
    assertEquals(0, grid.getProbe(-1, 0).getValue(2));
  }

  @Test
  public void parserRefusesBrokenWorlds()
  {
    // A header short of a number, zero columns, a cell that is not a number, and a world whose
    // last row is cut to "10 10 1".
    String[] broken = { "4 3 10", "0 3 10 10\n", "2 1 10 10\n1 x\n", WORLD.substring(0, WORLD.length() - 4) };
    for (int i = 0; i < broken.length; i++)
    {
      try
      {
        parse(broken[i]);
        fail(broken[i]);
      }
      catch (IOException expected)
      {
      }
    }
    try
    {
      WorldParser.parse(null);
      fail();
    }
    catch (IOException expected)
    {
    }
  }

  @Test
  public void floorIsMetWhereTheMiddleOfTheBoxIsInTheGround() throws IOException
  {
    TileGrid grid = parse(WORLD).getGrid();
    // middle row 20: the first row of the ground
    assertEquals(20, grid.findFloor(2, 16, 4, 8));
    // middle row 19: just above it, as on the way up of a jump
    assertEquals(-1, grid.findFloor(2, 15, 4, 8));
    // the block on the middle row holds too, under any column of the box
    assertEquals(14, grid.findFloor(16, 10, 10, 8));
    // Columns 30 to 38 lie only in column 3, which is empty on row 1.
    assertEquals(-1, grid.findFloor(30, 10, 9, 8));
  }

  @Test
  public void wallsAreTheEdgesOfTheSolidCellsMet() throws IOException
  {
    TileGrid grid = parse(WORLD).getGrid();
    // The box covers x 15 to 24 and y 12 to 15, meeting only the block at x 20 to 29; the left
    // wall is its first pixel and the right wall is its last.
    assertEquals(20, grid.findWallLeft(15, 12, 10, 4));
    assertEquals(29, grid.findWallRight(15, 12, 10, 4));
    assertEquals(-1, grid.findWallLeft(0, 0, 40, 9));
    assertEquals(-1, grid.findWallRight(30, 10, 10, 10));
    // reaching into the ground: leftmost and rightmost cells of it
    assertEquals(0, grid.findWallLeft(5, 15, 30, 10));
    // Cells met only in part still count: column 0 starts at x 0 although the box starts at 5.
    assertEquals(39, grid.findWallRight(5, 15, 30, 10));
  }
}
