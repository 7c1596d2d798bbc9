/*
 * Walks one game through every menu with simulated key presses. The tests run in name order and
 * share the game started in the first, so each relies on the screen and cursor the one before left
 * behind. a ends on the main menu, and b to d each return there with the right soft key. e leaves
 * the cursor on row 0, f ends inside a round, and g quits.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import com.vlm.redstar.client.ui.GameMenu;
import com.vlm.redstar.client.ui.UiState;

/**
 * The menus one after another, from the launch to Exit, as a player goes through them.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MenuTest
{
    /**
     * Reads the open menu's private title by reflection.
     */
    private static Object screenTitle() throws Exception
    {
        return Phone.field(GameMenu.class, Mid.game.menu, "title");
    }

    /**
     * Presses down until the cursor is on item, then fire. A row above the cursor can be reached
     * only by wrapping.
     */
    private static void choose(int item) throws Exception
    {
        while (GameMenu.selectedIndex != item)
        {
            Phone.press(Phone.DOWN);
        }
        Phone.press(Phone.FIRE);
    }

    @Test
    public void a_launchAsksForSoundThenShowsLogoAndTitleUntilAKey() throws Exception
    {
        Phone.start();
        Phone.press(Phone.FIRE);
        assertTrue("select does not answer a question", UiState.isVisible());
        // Left answers the sound question yes.
        Phone.press(Phone.LEFT);
        assertFalse(UiState.isVisible());
        assertTrue(GameMenu.soundOn);
        assertNotNull("the logo", Mid.game.getPreviewImages()[1]);
        // Waits longer than the logo's 50 updates, so the title screen is up when fire is pressed.
        Phone.pause(2500);
        // Event 4, sent with the sound answer, is still the last one.
        assertEquals(4, Core.lastMenuEvent);
        Phone.press(Phone.FIRE);
        Phone.waitFor(() -> Core.lastMenuEvent == 2);
        assertNull(Mid.game.getPreviewImages()[1]);
        assertEquals("Main menu", screenTitle());
    }

    @Test
    public void b_optionsSwitchSoundAndVibration() throws Exception
    {
        choose(1);
        assertEquals("Options", screenTitle());
        // Each fire toggles the row's switch, and the cursor stays put because choose restores the
        // row after rebuilding.
        Phone.press(Phone.FIRE);
        assertFalse(GameMenu.soundOn);
        Phone.press(Phone.FIRE);
        assertTrue(GameMenu.soundOn);
        Phone.press(Phone.DOWN);
        Phone.press(Phone.FIRE);
        assertFalse(GameMenu.vibrationOn);
        Phone.press(Phone.FIRE);
        assertTrue(GameMenu.vibrationOn);
        Phone.press(Phone.RIGHT_SOFT);
        assertEquals("Main menu", screenTitle());
    }

    @Test
    public void c_helpAndAboutShowTheirTexts() throws Exception
    {
        choose(2);
        assertEquals("Help", screenTitle());
        // lines is a Vector, so its toString joins the wrapped lines for the search.
        assertTrue(Phone.field(GameMenu.class, Mid.game.menu, "lines").toString().contains("spray water"));
        Phone.press(Phone.RIGHT_SOFT);
        choose(4);
        assertEquals("About", screenTitle());
        assertTrue(Phone.field(GameMenu.class, Mid.game.menu, "lines").toString().contains("Version 1.0"));
        Phone.press(Phone.RIGHT_SOFT);
    }

    @Test
    public void d_recordsResetAfterAskingFirst() throws Exception
    {
        Mid.game.jumpCount = 5;
        choose(3);
        assertEquals("Records", screenTitle());
        // Select on Records asks about the reset. Right answers no and the count stays; then left
        // answers yes and zeroes it.
        Phone.press(Phone.FIRE);
        assertTrue(UiState.isVisible());
        Phone.press(Phone.RIGHT);
        assertEquals(5, Mid.game.jumpCount);
        Phone.press(Phone.FIRE);
        Phone.press(Phone.LEFT);
        assertEquals(0, Mid.game.jumpCount);
        // An answered records question re-enters Records whichever way it went.
        assertEquals("Records", screenTitle());
        Phone.press(Phone.RIGHT_SOFT);
    }

    @Test
    public void e_exitAnsweredNoKeepsTheMenu() throws Exception
    {
        // enter(MAIN) put the cursor on row 0, so up wraps to the last row.
        Phone.press(Phone.UP);
        assertEquals("the selection wraps to Exit", 5, GameMenu.selectedIndex);
        Phone.press(Phone.FIRE);
        assertTrue(UiState.isVisible());
        Phone.press(Phone.RIGHT);
        assertTrue(GameMenu.isOpen());
        assertTrue(Mid.game.running);
        // Down wraps back to row 0 for the tests that follow.
        Phone.press(Phone.DOWN);
    }

    @Test
    public void f_afterARoundPlayAgainReplaysTheLevel() throws Exception
    {
        Phone.startLevel(1);
        Phone.walkTo(4);
        Phone.waitFor(() -> Core.state == 5);
        Phone.press(Phone.FIRE);
        Phone.press(Phone.FIRE);
        Phone.waitFor(() -> GameMenu.isOpen() && Core.lastMenuEvent == 8);
        assertEquals("CLEARED", screenTitle());
        // Fire chooses the result screen's first row, which replays the level.
        Phone.press(Phone.FIRE);
        Phone.waitFor(() -> Core.state == 0 && !GameMenu.isOpen());
        assertEquals(2, Core.world.entities.size());
    }

    @Test
    public void g_exitAnsweredYesQuits() throws Exception
    {
        Phone.press(Phone.RIGHT_SOFT);
        for (int i = 0; i < 4; i++)
        {
            Phone.press(Phone.DOWN);
        }
        Phone.press(Phone.FIRE);
        Phone.press(Phone.LEFT);
        Phone.waitFor(() -> GameMenu.isOpen() && Core.lastMenuEvent == 2);
        choose(5);
        // Kept in a local because the last assertion expects Mid.game to be cleared.
        Core game = Mid.game;
        game.keyPressed(Phone.LEFT);
        assertFalse(game.running);
        assertNull("the MIDlet let the game go", Mid.game);
    }
}
