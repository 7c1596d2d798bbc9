/*
 * Serves as the MIDlet that creates Core, puts it on screen and starts or stops it, and holds
 * static helpers used across the game for loading images, playing MIDI through one shared Player,
 * and vibrating. currentPlayer and currentTrack are kept together: playTrack reuses the player
 * when the requested track is already loaded, and the load and release helpers set currentTrack so
 * that playTrack loads a fresh player after a release. Music helpers do nothing when sound is off,
 * and errors from the player are caught and ignored.
 */
package unnamed;

import java.io.InputStream;

import com.vlm.redstar.client.ui.GameMenu;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;
import javax.microedition.midlet.MIDlet;

public class Mid extends MIDlet
{
    public static Core game;
    public static Display display;

    /**
     * Indexed by track number: playTrack takes 0-2 and playEndTheme takes 3-4.
     */
    static String []songs = new String [5];

    static Player currentPlayer = null;

    /**
     * playTrack and createPlayer both lock on it; Java monitors are reentrant, so createPlayer
     * called from inside playTrack does not block.
     */
    private static Object lock = new Object();

    /**
     * Starts at 0, matching playFirstSong, which loads track 0 without starting it.
     */
    public static byte currentTrack;

    public boolean started = false;

    static
    {
        songs[0] = "/song2.mid";
        songs[1] = "/song1.mid";
        songs[2] = "/victory.mid";
        songs[3] = "/death theme.mid";
        songs[4] = "/in game success effect.mid";
    }

    public Mid()
    {
        game = new Core(this);

        display = Display.getDisplay(this);
        // Core is built first so it is the current screen before the platform calls startApp.
        display.setCurrent(game);
    }

    public void startApp()
    {
        // Also runs when the platform resumes the MIDlet after pauseApp.
        game.start();
    }

    public void pauseApp()
    {
    }

    public void destroyApp(boolean unconditional)
    {
        try
        {
            game.stop();

            // Only an unconditional destroy drops the Core reference; errors from stopping are
            // swallowed.
            if (unconditional)
            {
                releaseGame();
            }

            notifyDestroyed();
        }
        catch (Throwable cause)
        {

        }
    }

    public static void releaseGame()
    {
        try
        {
            game = null;

            // Clearing the static reference before the collection request lets Core and what it
            // holds be reclaimed.
            System.gc();
        }
        catch (Throwable cause)
        {
            
        }
    }

    static Image loadImage(String name)
    {
        // Stays null when the resource is missing or cannot be decoded, so callers receive null
        // instead of an exception.
        Image image = null;

        try
        {
            image = Image.createImage(name);
        }
        catch (Exception e)
        {
        }

        return image;
    }

    // tracks 0-2 are looping songs
    static void playTrack(byte newTrack, int repeats)
    {
        if (!GameMenu.soundOn || newTrack >= 3)
        {
            return;
        }

        synchronized (lock)
        {
            // The player is stopped even when it is reused, because MMAPI does not allow
            // setLoopCount on a started player.
            stopBeforeSwitch();

            if (currentTrack != newTrack)
            {
                Mid.stopPlayer(currentPlayer);
                Mid.releasePlayer(currentPlayer);

                currentPlayer = null;

                System.gc();

                currentPlayer = createPlayer(songs[newTrack], true);
                currentTrack = newTrack;
            }

            // If createPlayer failed this is null, and the calls below throw into the empty catch,
            // so nothing plays.
            Player player = currentPlayer;

            try
            {
                // repeats goes straight to MMAPI, where -1 loops without end.
                player.setLoopCount(repeats);
                player.start();
            }
            catch (Throwable cause)
            {
            }
        }
    }

    // tracks 3-4 are played once
    static void playEndTheme(byte theme)
    {
        if (!GameMenu.soundOn || theme < 3 || theme >= 5)
        {
            return;
        }

        // Theme 4 reuses whatever player is current, normally the one playSuccessEffect loaded.
        // Theme 3 replaces it and becomes currentTrack, so a later playTrack loads its song again.
        if (theme == 3)
        {
            stopPlayer(currentPlayer);
            releasePlayer(currentPlayer);

            currentPlayer = createPlayer(songs[3], true);
            currentTrack = 3;
        }

        try
        {
            if (currentPlayer.getState() != Player.STARTED)
            {
                currentPlayer.setLoopCount(1);
                currentPlayer.start();
            }
        }
        catch (Throwable cause)
        {
        }
    }

    static void playFirstSong()
    {
        try
        {
            // Realized and prefetched but not started; a later playTrack(0) finds currentTrack
            // already 0 and starts this player.
            currentPlayer = createPlayer(songs[0], true);
            currentTrack = 0;
        }
        catch (Throwable cause)
        {
            
        }
    }

    static void playSuccessEffect()
    {
        if (currentPlayer != null)
        {
            stopPlayer(currentPlayer);
            releasePlayer(currentPlayer);
        }

        try
        {
            // Loaded but not started; playEndTheme(4) starts it.
            currentPlayer = createPlayer(songs[4], true);
            currentTrack = 4;
        }
        catch (Throwable cause)
        {
            
        }
    }

    public static void releaseBasicTrack()
    {
        try
        {
            if (currentTrack < 3)
            {
                releasePlayer(currentPlayer);
                // the closed player is no longer the track's: the next playTrack loads it again
                currentTrack = -1;
            }

            System.gc();
        }
        catch (Throwable cause)
        {

        }
    }

    public static void releaseEndingTrack()
    {
        try
        {
            // currentTrack stays 3 or 4, which no playTrack request matches, so the next playTrack
            // still loads a fresh player.
            if (currentTrack >= 3)
            {
                releasePlayer(currentPlayer);
            }

            System.gc();
        }
        catch (Throwable cause)
        {

        }
    }

    private static void releasePlayer(Player player)
    {
        // Skipping null and closed players lets every release helper call this repeatedly.
        if (player == null || player.getState() == Player.CLOSED)
        {
            return;
        }

        player.deallocate();
        player.close();
    }

    private static Player createPlayer(String name, boolean isMIDI)
    {
        synchronized (lock)
        {
            Player player = null;

            try
            {
                InputStream sound = new Object().getClass().getResourceAsStream(name);
                String type = isMIDI ? "audio/midi" : "audio/x-wav";

                player = Manager.createPlayer(sound, type);

                player.realize();
                // Realizing and prefetching here moves loading work ahead of start; every call in
                // this class passes isMIDI true, so the WAV volume branch is not reached from
                // here.
                player.prefetch();

                if (!isMIDI)
                {
                    VolumeControl vc = (VolumeControl)player.getControl("VolumeControl");
                    vc.setLevel(30);
                }

                return player;
            }
            catch (Throwable cause)
            {
                // a player that failed to realize or prefetch is released, not left open
                releasePlayer(player);

                return null;
            }
        }
    }

    static void stopBeforeSwitch()
    {
        stopPlayer(currentPlayer);
    }

    static void stopMusic()
    {
        stopPlayer(currentPlayer);
    }

    private static void stopPlayer(Player player)
    {
        if (player == null)
        {
            return;
        }

        try
        {
            if (player.getState() != Player.CLOSED)
            {
                player.stop();
            }
        }
        catch (Throwable cause)
        {
        }
    }

    static void vibrate(int duration)
    {
        if (!GameMenu.vibrationOn)
        {
            return;
        }

        // duration is in milliseconds, as Display.vibrate takes it.
        display.vibrate(duration);
    }
}
