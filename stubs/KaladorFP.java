import javax.microedition.midlet.MIDlet;

/**
 * Stand-in for the KaladorFP lifecycle SDK, which can't be had here. It answers as the MIDlet's
 * comments describe: 0 from a MIDlet's first fp_startApp (build the game and start it), 2 from each
 * later one (resume only), and false from the destroy hooks (the MIDlet goes ahead itself).
 */
public final class KaladorFP
{
  private static MIDlet started = null;

  public static int fp_startApp(MIDlet midlet)
  {
    if (started == midlet)
    {
      return 2;
    }
    started = midlet;
    return 0;
  }

  public static boolean fp_destroyApp(boolean unconditional)
  {
    return false;
  }

  public static boolean fp_notifyDestroyed()
  {
    return false;
  }
}
