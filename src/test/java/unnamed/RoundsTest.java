/*
 * Reaches the main menu once, then plays levels 1 to 3 through the same key presses a player would
 * use. Each test checks its level's mode (0, 1, 2), plays to the win, and leaves through won(), so
 * the next test starts from the main menu that Phone.startLevel expects.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import com.vlm.redstar.client.ui.GameMenu;
import com.vlm.redstar.client.ui.UiState;

/**
 * Levels 1, 2 and 3 are one of each mode; winning each opens the next, so they run in order.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class RoundsTest
{
    @BeforeClass
    public static void start() throws Exception
    {
        Phone.startToMainMenu();
    }

    /**
     * Two FIREs lead from the win (state 5) to the end dialog (menu event 8). Its right soft key
     * returns to the main menu (event 2), where the next test begins.
     */
    private static void won() throws Exception
    {
        Phone.waitFor(() -> Core.state == 5);
        Phone.press(Phone.FIRE);
        Phone.press(Phone.FIRE);
        Phone.waitFor(() -> GameMenu.isOpen() && Core.lastMenuEvent == 8);
        assertEquals(Mid.game.getDialogButtons((byte) 8)[0], "Play again");
        Phone.press(Phone.RIGHT_SOFT);
        Phone.waitFor(() -> Core.lastMenuEvent == 2);
    }

    @Test
    public void a_sprayTheFireOutAndRescueEveryoneToWinLevel1() throws Exception
    {
        Phone.startLevel(1);
        assertEquals(0, Core.world.mode);
        Phone.walkTo(2);
        Mid.game.keyPressed(55);
        Phone.pause(2000);
        Mid.game.keyReleased(55);
        Phone.walkTo(4);
        assertEquals("the fire was out", 12, Core.player.energy);
        assertEquals(0, Core.world.entities.size());
        won();
    }

    @Test
    public void b_sprinklerControlRefusesUntilPipeAndWheelThenWinsLevel2() throws Exception
    {
        Phone.startLevel(2);
        assertEquals(1, Core.world.mode);
        Phone.walkTo(1);
        // Before the pipe and wheel are fetched, FIRE at the control only shows a message that
        // pauses the game; the second FIRE closes it.
        Phone.press(Phone.FIRE);
        assertTrue(UiState.isVisible());
        assertTrue(Mid.game.paused);
        Phone.press(Phone.FIRE);
        assertFalse(UiState.isVisible());
        Phone.walkTo(4);
        // Column 4 completes the avatar's task and leaves one entity, so the same FIRE at column 1
        // now finishes the round without a message.
        assertTrue(Core.player.hasCompleted());
        assertEquals(1, Core.world.entities.size());
        Phone.walkTo(1);
        Phone.press(Phone.FIRE);
        assertFalse(UiState.isVisible());
        assertTrue(Core.player.finished);
        won();
    }

    @Test
    public void c_escapeThroughTheExitWinsLevel3() throws Exception
    {
        Phone.startLevel(3);
        assertEquals(2, Core.world.mode);
        Phone.walkTo(5);
        // Two doors up from columns 5 and 0 reach the top storey, where UP at column 4 takes the
        // exit.
        Phone.door(Phone.UP);
        Phone.walkTo(0);
        Phone.door(Phone.UP);
        Phone.walkTo(4);
        assertEquals("Floor 3/3", Core.world.getStatusText());
        Phone.press(Phone.UP);
        won();
    }
}
