/*
 * Screens are held as numbers and moved between by enter, which resets the cursor and scroll and
 * then builds either a list of rows (items) or wrapped text (lines). keyPressed and choose react
 * to keys, and paint draws whichever of the two is set. A question goes out through UiState by way
 * of ask and comes back in answered, matched by the question id that ask stored. The public
 * statics are shared with the game: it sets the look before a menu is made, and it reads back the
 * layout, the cursor and the sound and vibration switches. Only one menu counts as open at a time.
 */
package com.vlm.redstar.client.ui;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import unnamed.Core;

/**
 * The full-screen menus. While one is open the game hands it paint, update and keys. Screen
 * numbers 2 (main menu), 6 (after a slot's last level) and 8 (after a round) are the ones the
 * game is told of through onMenuEvent; the others are this menu's own.
 *
 * Texts come from the game's help lines by position: 0 the sound question, 1 and 8-10, 14, 15
 * and 17 the help text, 2 back, 3 select, 4 the title screen's prompt, 11 and 12 on and off, 13
 * sound, 16 vibration, 18 the records reset, 19 records, 21 and 24-26 the final text with 23 its
 * title, 27 the version, 28 the credits, 31 play, 32 about, 33 options, 35 help, 36 the main
 * menu's title, 37 exit and 38 the are-you-sure question.
 */
public final class GameMenu
{
    // the look, set by the game before a menu is made
    public static int titleY;
    /**
     * When true, up from the first row goes to the last and down from the last goes to the first;
     * otherwise both stop at the ends.
     */
    public static boolean wrapSelection;
    /**
     * Row under the cursor; enter sets it back to 0 for each new screen.
     */
    public static int selectedIndex;
    public static int[] itemFlags;
    /**
     * Side margin: the wrap width loses twice this, and the scroll arrows sit this far in from the
     * right edge.
     */
    public static int borderSize;
    public static int itemHeight;
    public static int itemWidth;
    /**
     * Raw key codes whose positions action maps to actions; this must be set before the first key
     * arrives.
     */
    public static int[] keyCodes;
    /**
     * Lines moved by one up or down press on a text screen.
     */
    public static int scrollStep;
    public static byte[] screenIds;
    public static int pageIndex;

    // the layout, read back by the game for its own screens
    public static int footerY;
    public static int contentTop;
    public static int contentHeight;
    public static int itemSpacing;

    /**
     * Off until the launch's sound question is answered.
     */
    public static boolean soundOn = false;
    public static boolean vibrationOn = true;
    /**
     * Copied into soundOn when the sound question is answered, after event 4 has gone to the game.
     */
    public static boolean optionSelected;
    /**
     * Title of the RESULT screen, read each time that screen is entered.
     */
    public static String resultTitle;

    private static GameMenu open = null;

    /**
     * MAIN, FINAL and RESULT double as the codes that enter sends through onMenuEvent.
     */
    private static final int MAIN = 2;
    private static final int FINAL = 6;
    private static final int RESULT = 8;
    /**
     * SOUND and RECORDS double as question ids for answered; EXIT is only a question id.
     */
    private static final int SOUND = 10;
    private static final int LOGO = 11;
    private static final int TITLE = 12;
    private static final int OPTIONS = 13;
    private static final int HELP = 14;
    private static final int RECORDS = 15;
    private static final int ABOUT = 16;

    // key actions
    private static final int UP = 0;
    private static final int DOWN = 1;
    private static final int LEFT = 2;
    private static final int RIGHT = 3;
    private static final int SELECT = 4;
    private static final int BACK = 5;
    /**
     * Anything action cannot match; every screen ignores it except LOGO, TITLE and FINAL, where
     * any key moves on.
     */
    private static final int OTHER = 6;

    private static final int EXIT = 17;

    private Core game;
    private int width;
    private int height;
    private BitmapFont font;
    private BitmapFont titleFont;
    private String[] texts;

    private int screen;
    private int ticks = 0;
    private int question;
    private String title;
    private String[] items;
    private Vector lines;
    private int scroll;

    /**
     * type -1 is the launch: texts, the sound question, the logo, the title screen, then the
     * main menu. Types 2, 6 and 8 open that screen at once.
     */
    public GameMenu(Core game, int width, int height, BitmapFont font, BitmapFont titleFont, int type)
    {
        this.game = game;
        this.width = width;
        this.height = height;
        this.font = font;
        this.titleFont = titleFont;

        itemSpacing = 2;
        // With height 320, a 16 px font, titleY 4 and a 20 px title font, this gives footerY 302,
        // contentTop 26 and contentHeight 302 - 2 - 26 = 274. titleY is read here, so it must
        // already hold its value.
        footerY = height - font.height - 2;
        contentTop = titleY + titleFont.height + 2;
        contentHeight = footerY - 2 - contentTop;

        // Set before any of the game calls below, so isOpen already answers true while they run.
        open = this;

        // A given screen skips the launch, and enter still sends events 2, 6 and 8.
        if (type != -1)
        {
            texts = game.getHelpLines();
            enter(type);
            return;
        }

        game.onMenuEvent((byte) -1, (byte) 0);

        // A language list would come from getMenuOptions; with none, the game's own language
        // loads.
        if (game.getMenuOptions() == null)
        {
            game.loadLanguage((byte) game.getMenuIndex());
        }

        // Read only after the language is loaded, so every label comes from it.
        texts = game.getHelpLines();
        // The SOUND screen paints only black under its question; answered then moves on to LOGO.
        screen = SOUND;
        ask(SOUND, texts[13], texts[0]);
    }

    public static boolean isOpen()
    {
        return open != null;
    }

    public void dispose()
    {
        // If a later menu has taken open, disposing this older one must not close it.
        if (open == this)
        {
            open = null;
        }
    }

    private void enter(int newScreen)
    {
        // Clearing items and lines sets the screen's mode: the cases below set one of them, and
        // keyPressed and paintScreen branch on whether items is null.
        screen = newScreen;
        selectedIndex = 0;
        scroll = 0;
        items = null;
        lines = null;

        // The game hears of these screens before their contents are built, and RESULT asks it for
        // its rows just after.
        if (screen == MAIN || screen == FINAL || screen == RESULT)
        {
            game.onMenuEvent((byte) screen, (byte) 0);
        }

        switch (screen)
        {
            case MAIN:
                title = texts[36];
                items = new String[] { texts[31], texts[33], texts[35], texts[19], texts[32], texts[37] };
                break;

            case OPTIONS:
                title = texts[33];
                // Each label shows its switch's current state, which is why choose rebuilds the
                // screen after a toggle.
                items = new String[] { texts[13] + ": " + texts[soundOn ? 11 : 12], texts[16] + ": " + texts[vibrationOn ? 11 : 12] };
                break;

            case RESULT:
                title = resultTitle;
                items = game.getDialogButtons((byte) RESULT);
                break;

            case HELP:
                title = texts[35];
                // The parts are joined by '\n', so wrap starts each on a new line.
                setText(texts[1] + "\n" + texts[8] + "\n" + texts[9] + "\n" + texts[10] + "\n" + texts[14] + "\n" + texts[15] + "\n" + texts[17]);
                break;

            case RECORDS:
                title = texts[19];
                setText(game.buildScoreReport());
                break;

            case ABOUT:
                title = texts[32];
                // The double '\n' puts an empty line between the version and the credits, because
                // wrap adds an empty line for an empty paragraph.
                setText(texts[27] + "\n\n" + texts[28]);
                break;

            case FINAL:
                title = texts[23];
                setText(texts[21] + "\n\n" + texts[24] + "\n" + texts[25] + "\n" + texts[26]);
                break;
        }
    }

    private void setText(String text)
    {
        // A width of 240 with borderSize 6 wraps at 240 - 12 - 8 = 220 px.
        lines = font.wrap(text, width - 2 * borderSize - 8);
    }

    private void ask(int which, String questionTitle, String text)
    {
        // Stored so answered knows which question came back; UiState keeps only the box.
        question = which;
        UiState.showChoice(questionTitle, text, (byte) 2, false);
    }

    private void answered(boolean yes)
    {
        switch (question)
        {
            case SOUND:
                // Event 4 carries the answer as 1 or 0. Music is started either way, and ticks
                // restarts so the logo's 50 updates count from the answer.
                game.onMenuEvent((byte) 4, (byte) (yes ? 1 : 0));
                soundOn = optionSelected;
                game.playMusic();
                screen = LOGO;
                ticks = 0;
                break;

            case RECORDS:
                if (yes)
                {
                    game.resetRecords();
                }
                // Re-entered on either answer, so after a yes the report is rebuilt without the
                // old records.
                enter(RECORDS);
                break;

            case EXIT:
                if (yes)
                {
                    game.quitGame();
                }
                // A no leaves the main menu as it was.
                break;
        }
    }

    /**
     * The logo shows for 50 updates, two seconds, before the title screen.
     */
    public void update()
    {
        // ticks keeps counting on the title screen, where paint uses it to blink the prompt.
        ticks++;

        if (screen == LOGO && ticks > 50)
        {
            screen = TITLE;
        }
    }

    public void keyPressed(int keyCode)
    {
        int key = action(keyCode);

        // While a dialog is open it takes every key, and the screen below gets none.
        if (UiState.isVisible())
        {
            // Up, down and back become -1, which handleKey treats as a key it does not answer,
            // returning 2.
            int index = key == LEFT ? UiState.leftKey : key == RIGHT ? UiState.rightKey : key == SELECT ? UiState.selectKey : -1;
            byte answer = UiState.handleKey(index);

            if (answer != 2)
            {
                UiState.hide();
                answered(answer == 0);
            }
            return;
        }

        // Any key, even one that action returns as OTHER, moves these screens on to the main menu.
        switch (screen)
        {
            case LOGO:
            case TITLE:
            case FINAL:
                enter(MAIN);
                return;
        }

        // On the main menu, back does nothing.
        if (key == BACK)
        {
            if (screen != MAIN)
            {
                enter(MAIN);
            }
            return;
        }

        if (items != null)
        {
            if (key == UP)
            {
                // At row 0 with wrapping on, up goes to items.length - 1, which is 5 on the main
                // menu's six rows.
                selectedIndex = selectedIndex > 0 ? selectedIndex - 1 : wrapSelection ? items.length - 1 : 0;
            }
            else if (key == DOWN)
            {
                selectedIndex = selectedIndex < items.length - 1 ? selectedIndex + 1 : wrapSelection ? 0 : selectedIndex;
            }
            else if (key == SELECT)
            {
                choose();
            }
            return;
        }

        if (key == UP)
        {
            scroll = Math.max(0, scroll - scrollStep);
        }
        else if (key == DOWN)
        {
            // With 20 lines, 8 visible and a step of 3, scroll 9 becomes min(12, 12) = 12 and
            // stays there. When fewer lines exist than fit, the bound is negative and max lifts it
            // to 0.
            scroll = Math.max(0, Math.min(lines.size() - visibleLines(), scroll + scrollStep));
        }
        else if (key == SELECT && screen == RECORDS)
        {
            // Select on the records screen asks first; resetRecords runs only from answered.
            ask(RECORDS, texts[18], texts[38]);
        }
    }

    private void choose()
    {
        switch (screen)
        {
            case MAIN:
                switch (selectedIndex)
                {
                    case 0:
                        game.restartGame();
                        break;

                    case 1:
                        enter(OPTIONS);
                        break;

                    case 2:
                        enter(HELP);
                        break;

                    case 3:
                        enter(RECORDS);
                        break;

                    case 4:
                        enter(ABOUT);
                        break;

                    case 5:
                        ask(EXIT, texts[37], texts[38]);
                        break;
                }
                break;

            case OPTIONS:
                // Row 0 is sound and row 1 is vibration.
                if (selectedIndex == 0)
                {
                    soundOn = !soundOn;

                    if (soundOn)
                    {
                        game.playMusic();
                    }
                    else
                    {
                        game.silenceAudio();
                    }
                }
                else
                {
                    vibrationOn = !vibrationOn;
                }

                // enter rebuilds the labels but sets selectedIndex to 0, so the row is saved and
                // then put back.
                int row = selectedIndex;
                enter(OPTIONS);
                selectedIndex = row;
                break;

            case RESULT:
                // Any row ends the result screen, and the chosen one stays in selectedIndex.
                game.onDialogClosed((byte) RESULT);
                break;
        }
    }

    /**
     * Maps a raw key code through keyCodes: digits 2, 8, 4 and 6 double the arrows, and 5 and the
     * left soft key double fire.
     */
    private static int action(int keyCode)
    {
        // The key's position in keyCodes, not its value, picks the action, so the table's order
        // must match the cases below.
        int i = 0;

        while (i < keyCodes.length && keyCodes[i] != keyCode)
        {
            i++;
        }

        switch (i)
        {
            case 1:
            case 12:
                return UP;

            case 7:
            case 13:
                return DOWN;

            case 3:
            case 14:
                return LEFT;

            case 5:
            case 15:
                return RIGHT;

            case 4:
            case 16:
            case 18:
                return SELECT;

            case 17:
                return BACK;
        }

        return OTHER;
    }

    private int visibleLines()
    {
        // Counts whole lines only: 274 px with a 16 px font gives 17.
        return contentHeight / font.height;
    }

    public void paint(Graphics g)
    {
        g.setClip(0, 0, width, height);
        g.setColor(0);
        g.fillRect(0, 0, width, height);

        if (screen == LOGO)
        {
            // Preview image 1 is the logo; a null one is simply not drawn.
            Image logo = game.getPreviewImages()[1];

            if (logo != null)
            {
                g.drawImage(logo, width >> 1, height >> 1, Graphics.HCENTER | Graphics.VCENTER);
            }
        }
        else if (screen == TITLE)
        {
            game.drawTitleScreen(g);

            // The prompt shows for 14 of every 20 updates, so it blinks.
            if (ticks % 20 < 14)
            {
                // footerY >> 1 puts the prompt about halfway down the screen.
                font.drawCentered(g, texts[4], width >> 1, footerY >> 1);
            }
        }
        else if (screen != SOUND)
        {
            paintScreen(g);
        }

        // Painted last, so a dialog lies over any screen.
        UiState.paint(g);
    }

    private void paintScreen(Graphics g)
    {
        game.drawSplash(g);
        titleFont.drawCentered(g, title, width >> 1, titleY);

        if (items != null)
        {
            // Six rows of 30 px with 2 px spacing take 6*30 + 5*2 = 190 px. In 274 px of content
            // starting at 26, the first row then starts at 26 + 42 = 68.
            int total = items.length * itemHeight + (items.length - 1) * itemSpacing;
            int y = contentTop + ((contentHeight - total) >> 1);

            for (int i = 0; i < items.length; i++)
            {
                game.drawSirenRow(g, y, i == selectedIndex);
                // The text is centred vertically inside its row.
                font.drawCentered(g, items[i], width >> 1, y + ((itemHeight - font.height) >> 1));
                y += itemHeight + itemSpacing;
            }
        }
        else
        {
            int y = contentTop;

            for (int i = scroll; i < lines.size() && i < scroll + visibleLines(); i++)
            {
                font.drawCentered(g, (String) lines.elementAt(i), width >> 1, y);
                y += font.height;
            }

            // The arrows image holds the up arrow beside the down arrow.
            Image arrows = game.getPreviewImages()[0];
            // Each arrow takes half of the image's width.
            int arrowWidth = arrows.getWidth() >> 1;
            int arrowX = width - borderSize - arrowWidth;

            if (scroll > 0)
            {
                // The clip keeps only the image's left half, the up arrow.
                g.setClip(arrowX, contentTop, arrowWidth, arrows.getHeight());
                g.drawImage(arrows, arrowX, contentTop, Graphics.TOP | Graphics.LEFT);
            }

            if (scroll + visibleLines() < lines.size())
            {
                int arrowY = contentTop + contentHeight - arrows.getHeight();
                g.setClip(arrowX, arrowY, arrowWidth, arrows.getHeight());
                // Drawn one arrow width to the left, so the right half, the down arrow, lands
                // inside the clip.
                g.drawImage(arrows, arrowX - arrowWidth, arrowY, Graphics.TOP | Graphics.LEFT);
            }
        }

        // The left label is select on lists and the reset prompt on records. BitmapFont.drawString
        // reopens the clip that the arrows narrowed.
        if (items != null || screen == RECORDS)
        {
            font.drawString(g, screen == RECORDS ? texts[18] : texts[3], 2, footerY, Graphics.LEFT);
        }

        // There is no back label on MAIN, where back does nothing, or on FINAL, where any key
        // leaves.
        if (screen != MAIN && screen != FINAL)
        {
            font.drawString(g, texts[2], width - 2, footerY, Graphics.RIGHT);
        }
    }
}
