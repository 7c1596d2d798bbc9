package unnamed;

import static org.junit.Assert.fail;

import com.vlm.redstar.client.ui.GameMenu;
import com.vlm.redstar.client.ui.UiState;

/**
 * Starts Mid under MicroEmulator once in this test JVM (surefire forks one a test class) and
 * presses keys on Mid.game as the phone does. The system class loader shares the game's classes
 * with the test; music then finds no resource and stays silent.
 */
final class Phone
{
    static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, LEFT_SOFT = -6, RIGHT_SOFT = -7;

    interface Condition
    {
        boolean holds() throws Exception;
    }

    /**
     * Returns with the launch's sound question on screen.
     */
    static void start() throws Exception
    {
        org.microemu.app.Headless.main(new String[] { "--rms", "memory", "--appclassloader", "system", "unnamed.Mid" });
        waitFor(() -> Mid.game != null && GameMenu.isOpen() && UiState.isVisible());
    }

    /**
     * Answers the sound question with no and skips the logo.
     */
    static void startToMainMenu() throws Exception
    {
        start();
        press(RIGHT);
        press(FIRE);
        waitFor(() -> Core.lastMenuEvent == 2);
    }

    /**
     * From the main menu: Play, slot 0, then the level, counted from the tutorial (0).
     */
    static void startLevel(int level) throws Exception
    {
        openLevelChoice();
        chooseLevel(level);
    }

    /**
     * From the main menu: Play, then slot 0, to the level choice.
     */
    static void openLevelChoice() throws Exception
    {
        press(FIRE);
        waitFor(() -> Core.state == 7 && !GameMenu.isOpen());
        press(FIRE);
        waitFor(() -> Core.state == 1);
    }

    /**
     * In the level choice: the level, counted from the tutorial (0), and its round begun.
     */
    static void chooseLevel(int level) throws Exception
    {
        for (int i = 0; i < 15; i++)
        {
            press(LEFT);
        }
        for (int i = 0; i < level; i++)
        {
            press(RIGHT);
        }
        press(FIRE);
        waitFor(() -> Core.state == 0 && Core.player != null && (!Mid.game.paused || UiState.isVisible()));
    }

    static void press(int key)
    {
        Mid.game.keyPressed(key);
        Mid.game.keyReleased(key);
        pause(60);
    }

    /**
     * Walks to the middle of a column on the avatar's storey, closing any message on the way.
     */
    static void walkTo(int column) throws Exception
    {
        int key = column * 20 + 10 > x() ? RIGHT : LEFT;
        Avatar avatar = Core.player;
        while (true)
        {
            Mid.game.keyPressed(key);
            waitFor(() -> x() / 20 == column && (key == RIGHT ? x() % 20 >= 7 : x() % 20 <= 13) || Core.roundStopped || Core.player != avatar || UiState.isVisible());
            Mid.game.keyReleased(key);
            if (!UiState.isVisible() || Core.player != avatar)
            {
                break;
            }
            while (UiState.isVisible())
            {
                press(FIRE);
            }
        }
        waitFor(() -> Core.player.state == 0 || Core.roundStopped || Core.player != avatar);
    }

    /**
     * Takes the door the avatar stands in, up or down.
     */
    static void door(int key) throws Exception
    {
        int from = row();
        press(key);
        waitFor(() -> row() != from || Core.roundStopped);
        // the avatar stays hidden, taking no keys, for 400 ms after the door
        pause(450);
    }

    /**
     * A private field of the game's own classes, read for what no key shows.
     */
    static Object field(Class type, Object owner, String name) throws Exception
    {
        java.lang.reflect.Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }

    static int x()
    {
        return Core.fixedToInt(Core.player.posX);
    }

    static int row()
    {
        return Core.fixedToInt(Core.player.posY) / 20;
    }

    static void waitFor(Condition condition) throws Exception
    {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.holds())
        {
            if (System.currentTimeMillis() > end)
            {
                fail("timed out in state " + Core.state + (Core.player == null ? "" : " at x " + x() + ", row " + row() + ", avatar state " + Core.player.state));
            }
            Thread.sleep(5);
        }
    }

    static void pause(long millis)
    {
        try
        {
            Thread.sleep(millis);
        }
        catch (InterruptedException e)
        {
        }
    }
}
