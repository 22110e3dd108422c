/**
 * Fixed strings indexed by position 0 to 39. AlertHelper reads indexes 4 and 39, so reordering
 * changes what it shows.
 */
public final class GameStrings
{
    /**
     * Some labels appear twice, such as Back at 0 and 36, Controls at 3 and 14, Action at 16 and
     * 29, and Highscores at 2 and 35. Callers must pick by index, not by text.
     */
    private static final String[] strings = {"Back", "New Game", "Highscores", "Controls", "Help", "Credits",
                                                                        "Quit", "Please wait...", "Presents", "Level", "Game Over", "Win!", "Level Completed",
                                                                        "Press 5 to start", "Controls", "Key", "Action", "Move up, Jump", "Move down, Crouch", 
                                                                        "Move left", "Move right","Shoot", "Change Weapon", "Crouch", "Menu", "Pause", "Paused", 
                                                                        "Enter your name", "OK", "Action", "Score", "Music On",
                                                                        "Music Offf", "Sound On", "Sound Off", "Highscores","Back", "Start",
                                                                        "Continue","You play as a soldier that struggle against the dutch and imperial japan that occupied indonesia during world war 2 in 1945."};

    /**
     * No bounds check: an index outside 0 to 39 throws ArrayIndexOutOfBoundsException.
     */
    public static String get(int i)
    {
        // Returns the element itself; Java strings are immutable, so callers cannot change the
        // table through it.
        return strings[i];
    }
}
