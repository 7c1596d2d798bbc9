/*
 * Drives one running game through its dialogs with simulated key presses. The tests run in name
 * order and share the game started once in start, so each begins where the one before stopped. a
 * checks that two locked choices each show a titled message that fire closes with no change of
 * state. b checks that the tutorial's first message leads into a second while the game is paused.
 * c answers a question with left to reach the main menu, and d answers the restart question no,
 * then yes.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import com.vlm.redstar.client.ui.GameMenu;
import com.vlm.redstar.client.ui.UiState;

/**
 * The dialogs over the level choice, the slot choice, the tutorial and the in-round options.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class DialogTest
{
    @BeforeClass
    public static void start() throws Exception
    {
        Phone.startToMainMenu();
    }

    /**
     * The field is static, so null stands in for the instance.
     */
    private static Object dialogTitle() throws Exception
    {
        return Phone.field(UiState.class, null, "title");
    }

    @Test
    public void a_lockedLevelAndLockedSlotSayWhatOpensThem() throws Exception
    {
        Phone.press(Phone.FIRE);
        // Fire on the main menu's first row calls restartGame.
        Phone.waitFor(() -> Core.state == 7);
        Phone.press(Phone.DOWN);
        Phone.press(Phone.FIRE);
        assertTrue(UiState.isVisible());
        assertEquals("HARD", dialogTitle());
        Phone.press(Phone.FIRE);
        assertFalse(UiState.isVisible());
        assertEquals(7, Core.state);

        Phone.press(Phone.UP);
        Phone.press(Phone.FIRE);
        Phone.waitFor(() -> Core.state == 1);
        Phone.press(Phone.RIGHT);
        Phone.press(Phone.RIGHT);
        Phone.press(Phone.FIRE);
        assertTrue(UiState.isVisible());
        assertEquals("Locked", dialogTitle());
        Phone.press(Phone.FIRE);
        assertFalse(UiState.isVisible());
        assertEquals(1, Core.state);
    }

    @Test
    public void b_tutorialMessageZeroChainsIntoOneThenTheRoundResumes() throws Exception
    {
        for (int i = 0; i < 3; i++)
        {
            Phone.press(Phone.LEFT);
        }
        Phone.press(Phone.FIRE);
        Phone.waitFor(() -> UiState.isVisible());
        assertEquals("Welcome", dialogTitle());
        // The game stays paused for as long as a tutorial message is showing.
        assertTrue(Mid.game.paused);
        Phone.press(Phone.FIRE);
        assertTrue(UiState.isVisible());
        assertEquals("Moving", dialogTitle());
        Phone.press(Phone.FIRE);
        assertFalse(UiState.isVisible());
        assertFalse(Mid.game.paused);
        Phone.pause(300);
        assertFalse("the trigger fires once", UiState.isVisible());
    }

    @Test
    public void c_backToTheMainMenuAfterAskingFirst() throws Exception
    {
        Phone.press(Phone.RIGHT_SOFT);
        Phone.press(Phone.UP);
        Phone.press(Phone.FIRE);
        assertTrue(UiState.isVisible());
        // Left answers a question yes.
        Phone.press(Phone.LEFT);
        Phone.waitFor(() -> GameMenu.isOpen() && Core.lastMenuEvent == 2);
    }

    @Test
    public void d_restartQuestionNoLeavesTheLevelYesRestartsIt() throws Exception
    {
        Phone.startLevel(1);
        Avatar avatar = Core.player;
        Phone.press(Phone.RIGHT_SOFT);
        assertEquals(2, Core.state);
        for (int i = 0; i < 3; i++)
        {
            Phone.press(Phone.DOWN);
        }
        Phone.press(Phone.FIRE);
        assertTrue(UiState.isVisible());
        Phone.press(Phone.RIGHT);
        assertFalse(UiState.isVisible());
        assertEquals(2, Core.state);
        // The same player object shows that the answer no kept the level; after yes, a different
        // object shows that it was rebuilt.
        assertSame(avatar, Core.player);

        // Fire asks the restart question again, and left answers yes.
        Phone.press(Phone.FIRE);
        Phone.press(Phone.LEFT);
        Phone.waitFor(() -> Core.state == 0);
        assertNotSame(avatar, Core.player);
    }
}
