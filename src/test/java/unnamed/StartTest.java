package unnamed;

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
    }
}
