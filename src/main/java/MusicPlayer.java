/*
 * Wraps a single MIDI player that loops one resource file at a time. load swaps the player only
 * when the file name changes: it stops and closes the old one, then creates, realizes and
 * prefetches the new one. start begins endless looping, guarded by a playing flag so repeated
 * calls do nothing. stop and close clear that flag.
 */
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

public final class MusicPlayer
{
    private Player player;
    private String currentFile;

    private boolean playing;

    public MusicPlayer()
    {
        player = null;
        // The placeholder name only has to differ from real resource paths so the first load is
        // not skipped.
        currentFile = "xxx";
        playing = false;
    }

    public final boolean load(String s)
    {
        // Loading the current file again returns true at once, keeping the player and its playback
        // position.
        if (currentFile.compareTo(s) == 0)
        {
            return true;
        }

        // The name is recorded before loading, so after a failed load a second call with the same
        // name returns true with no player.
        currentFile = s;
        InputStream is = null;
        String type = "audio/midi";

        try
        {
            stop();
            close();
            is = getClass().getResourceAsStream(s);
            player = Manager.createPlayer(is, type);

            if (player != null)
            {
                player.realize();
                VolumeControl vc = (VolumeControl)player.getControl("VolumeControl");

                if (vc != null)
                {
                    // The level is on the 0 to 100 scale of VolumeControl, and prefetch runs only
                    // when that control exists.
                    vc.setLevel(60);
                    player.prefetch();
                }
            }
        }
        catch (Exception ex)
        {
            if (player != null)
            {
                player.close();
            }

            player = null;
            return false;
        }
        finally
        {
            if (is != null)
            {
                try
                {
                    is.close();
                }
                catch (IOException ex)
                {
                }
            }
        }

        return true;
    }

    public final void close()
    {
        if (player != null)
        {
            playing = false;
            player.deallocate();
            player.close();
            player = null;
        }
    }

    public final void stop()
    {
        try
        {
            if (player != null)
            {
                player.stop();
                playing = false;
            }
        }
        catch (MediaException ex)
        {
        }
    }

    public final void start(boolean replay)
    {
        // The playing flag keeps a running player from being restarted; the replay argument does
        // not affect this.
        if (playing)
        {
            return;
        }

        try
        {
            if (player != null)
            {
                // A loop count of -1 makes the player repeat without end.
                player.setLoopCount(-1);
                player.start();
                playing = true;
            }
        }
        catch (MediaException ex)
        {
        }
    }
}
