package unnamed;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;

import java.lang.reflect.Method;

import javax.microedition.midlet.MIDlet;

import org.junit.Test;
import org.microemu.MIDletBridge;

/**
 * Mid under MicroEmulator's own class loader, the only one that serves Mid.createPlayer its songs.
 * The game's classes are then its own, so they are reached by reflection.
 */
public class MusicTest
{
    private static Class<?> mid;

    private static Object call(String name, Object... arguments) throws Exception
    {
        for (Method method : mid.getDeclaredMethods())
        {
            if (method.getName().equals(name))
            {
                method.setAccessible(true);
                return method.invoke(null, arguments);
            }
        }
        throw new NoSuchMethodException(name);
    }

    private static Object player() throws Exception
    {
        return Phone.field(mid, null, "currentPlayer");
    }

    @Test
    public void aSongIsLoadedAgainAfterItsPlayerClosedOrTheDeathThemeTookItsPlace() throws Exception
    {
        org.microemu.app.Headless.main(new String[] { "--rms", "memory", "unnamed.Mid" });
        Phone.waitFor(() -> MIDletBridge.getCurrentMIDlet() != null);
        MIDlet midlet = MIDletBridge.getCurrentMIDlet();
        mid = midlet.getClass();
        Class<?> menu = mid.getClassLoader().loadClass("com.vlm.redstar.client.ui.GameMenu");
        // the launch has loaded the menu song and asks for sound
        Phone.waitFor(() -> Phone.field(menu, null, "open") != null);
        menu.getField("soundOn").setBoolean(null, true);

        call("playTrack", (byte) 0, -1);
        Object song = player();
        assertNotNull("the song is found", song);
        // a level's start releases the menu song
        call("releaseBasicTrack");
        call("playTrack", (byte) 0, -1);
        assertNotSame("the closed player is not started again", song, player());

        call("playEndTheme", (byte) 3);
        Object death = player();
        call("playTrack", (byte) 0, -1);
        assertNotSame("the song, not the death theme, plays", death, player());
    }
}
