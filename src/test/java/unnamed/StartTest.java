package unnamed;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import com.vlm.redstar.client.ui.GameMenu;

public class StartTest
{
    @Test
    public void midStartsTheLoopAndOpensTheLaunchMenu() throws Exception
    {
        Phone.start();
        int frames = Core.frameCounter;
        Phone.pause(500);
        assertTrue(Mid.game.running);
        assertTrue(GameMenu.isOpen());
        assertTrue("paint runs", Core.frameCounter > frames);
        // the loop reads these on its own thread, which finds resources only after startApp
        assertNotNull(Phone.field(Core.class, null, "levelTypesImage"));
        assertNotNull(Phone.field(Core.class, null, "lockImage"));

        // restoring the minimised window calls startApp again: the one loop goes on
        Thread loop = Mid.game.gameThread;
        Mid.game.midlet.startApp();
        frames = Core.frameCounter;
        Phone.pause(200);
        assertSame(loop, Mid.game.gameThread);
        assertTrue("paint runs", Core.frameCounter > frames);
    }
}
