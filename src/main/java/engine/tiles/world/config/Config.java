/*
 * A global switch that WorldParser.parse reads before it prints a loaded world's size.
 */
package engine.tiles.world.config;

/**
 * Engine settings.
 */
public final class Config
{
  /** When set, the loader reports what it reads. */
  public static boolean verbose = false;

  public static void setVerbose(boolean value)
  {
    verbose = value;
  }
}
