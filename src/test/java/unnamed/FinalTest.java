/*
 * Plays the first slot's last level to its end and checks what follows: a dialog about the hard
 * slot, then the FINAL menu screen, which any key leaves for the main menu.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.junit.Test;

import com.vlm.redstar.client.ui.GameMenu;
import com.vlm.redstar.client.ui.UiState;

public class FinalTest
{
    @Test
    public void winningTheSlotsLastLevelOpensHardAndShowsTheFinalScreen() throws Exception
    {
        Phone.startToMainMenu();
        Phone.openLevelChoice();
        // as if levels 1 to 14 were won
        Arrays.fill((boolean[]) Phone.field(Core.class, Mid.game, "unlockedSlot0"), true);
        // With unlockedSlot0 filled, level 15 can be chosen without winning the ones before it.
        Phone.chooseLevel(15);
        assertEquals(12, Core.world.height);

        Phone.walkTo(5);
        Phone.door(Phone.UP);
        Phone.walkTo(0);
        Phone.door(Phone.UP);
        Phone.walkTo(5);
        for (int i = 0; i < 3; i++)
        {
            Phone.door(Phone.UP);
        }
        Phone.walkTo(0);
        Phone.press(Phone.UP);

        Phone.waitFor(() -> Core.state == 5);
        Phone.press(Phone.FIRE);
        assertTrue(UiState.isVisible());
        assertEquals("HARD UNLOCKED", Phone.field(UiState.class, null, "title"));
        assertTrue(Mid.game.slot1Unlocked);
        Phone.press(Phone.FIRE);
        Phone.press(Phone.FIRE);
        Phone.waitFor(() -> GameMenu.isOpen() && Core.lastMenuEvent == 6);
        assertEquals("WELL DONE", Phone.field(GameMenu.class, Mid.game.menu, "title"));
        Phone.press(Phone.FIRE);
        // FINAL takes any key to MAIN, and entering MAIN sends event 2.
        assertEquals(2, Core.lastMenuEvent);
    }
}
