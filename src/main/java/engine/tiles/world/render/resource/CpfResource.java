/*
 * Loads the tile strip once and draws one frame at a time by clipping to a single tile and
 * offsetting the whole strip. For example, frame 3 of 32-pixel tiles is drawn with the strip at x
 * - 96.
 */
package engine.tiles.world.render.resource;

import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import engine.tiles.world.WorldData;

/**
 * The tile images: one strip of frames of the world's tile size; frame n draws the number n.
 */
public final class CpfResource
{
  private Image strip;
  private int tileWidth;
  private int tileHeight;
  private int frames;

  public CpfResource(WorldData world, String name, boolean cached) throws IOException
  {
    strip = Image.createImage(name);
    tileWidth = world.getHeader().getTileWidth();
    tileHeight = world.getHeader().getTileHeight();
    frames = strip.getWidth() / tileWidth;
  }

  /**
   * Draws frame n with its top-left corner at x, y; a number past the strip draws nothing.
   */
  public final void drawFrame(Graphics g, int n, int x, int y)
  {
    // 0, the empty cell, and negative numbers draw nothing, as do numbers at or past the frame
    // count.
    if (n <= 0 || n >= frames)
    {
      return;
    }
    g.setClip(x, y, tileWidth, tileHeight);
    g.drawImage(strip, x - n * tileWidth, y, Graphics.LEFT | Graphics.TOP);
  }
}
