/*
 * Turns a text stream into WorldData in one pass: four header numbers, then three layers of
 * columns * rows numbers, each read by readInt one character at a time. A header value below 1
 * stops the load with an IOException, and so does any character other than a digit or white space
 * where a number should start.
 */
package engine.tiles.world.loader;

import java.io.IOException;
import java.io.InputStream;

import engine.tiles.world.TileGrid;
import engine.tiles.world.WorldData;
import engine.tiles.world.WorldHeader;
import engine.tiles.world.config.Config;

/**
 * Reads a world file: a line "columns rows tileWidth tileHeight", then layers 0, 1 and 2, each as
 * rows lines of columns numbers. Numbers are separated by any white space.
 */
public final class WorldParser
{
  private static final int LAYERS = 3;

  public static WorldData parse(InputStream in) throws IOException
  {
    if (in == null)
    {
      throw new IOException("No world");
    }
    int columns = readInt(in);
    int rows = readInt(in);
    int tileWidth = readInt(in);
    int tileHeight = readInt(in);
    if (columns < 1 || rows < 1 || tileWidth < 1 || tileHeight < 1)
    {
      throw new IOException("Bad world header");
    }

    // Layer 0 fills completely before layer 1, row by row; a 2 by 2 world takes twelve numbers,
    // and anything after them is left unread.
    int[][] layers = new int[LAYERS][columns * rows];
    for (int n = 0; n < LAYERS; n++)
    {
      for (int i = 0; i < columns * rows; i++)
      {
        layers[n][i] = readInt(in);
      }
    }

    if (Config.verbose)
    {
      System.out.println("World " + columns + "x" + rows + " of " + tileWidth + "x" + tileHeight + " tiles");
    }

    WorldHeader header = new WorldHeader(columns, rows, tileWidth, tileHeight);
    return new WorldData(header, new TileGrid(columns, rows, tileWidth, tileHeight, layers));
  }

  /**
   * The next whole number, skipping white space before it.
   */
  private static int readInt(InputStream in) throws IOException
  {
    int ch = in.read();
    // Only space, tab, CR and LF are skipped, so a minus sign fails as a bad number.
    while (ch == ' ' || ch == '\t' || ch == '\r' || ch == '\n')
    {
      ch = in.read();
    }
    if (ch < '0' || ch > '9')
    {
      throw new IOException(ch == -1 ? "World ends early" : "Bad number in world");
    }
    int value = 0;
    // The character that ends the number is read and dropped. At the end of the stream the loop
    // stops on -1, so the last number may end the file.
    while (ch >= '0' && ch <= '9')
    {
      value = value * 10 + (ch - '0');
      ch = in.read();
    }
    return value;
  }
}
