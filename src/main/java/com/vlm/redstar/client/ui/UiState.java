package com.vlm.redstar.client.ui;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The one dialog box over any screen: a message, closed by the select key, or a question,
 * answered by left (yes) or right (no). Long messages page with left and right.
 */
public final class UiState
{
    public static final int leftKey = 0;
    public static final int rightKey = 1;
    public static final int selectKey = 2;

    private static BitmapFont font;
    private static int titleColour;
    private static int boxColour;
    private static Image arrows;
    private static int screenWidth;
    private static int screenHeight;

    private static boolean visible = false;
    private static boolean question;
    private static boolean footer;
    private static String title;
    private static Vector lines;
    private static int page;
    private static int linesPerPage;
    private static int top;
    private static int bottom;

    /**
     * Made once; every dialog after that shares this font, these colours and the arrows image
     * (a left arrow beside a right arrow).
     */
    public UiState(BitmapFont font, int titleColour, int boxColour, Image arrows, int screenWidth, int screenHeight, byte style)
    {
        UiState.font = font;
        UiState.titleColour = titleColour & 0xFFFFFF;
        UiState.boxColour = boxColour & 0xFFFFFF;
        UiState.arrows = arrows;
        UiState.screenWidth = screenWidth;
        UiState.screenHeight = screenHeight;
    }

    public static void show(String title, String text)
    {
        open(title, text, false, true);
    }

    /**
     * answers is the number of answers: left gives 0 (yes) and right 1 (no).
     */
    public static void showChoice(String title, String text, byte answers, boolean footer)
    {
        open(title, text, true, footer);
    }

    /**
     * New content in the open dialog, which stays a message or a question as it was.
     */
    public static void replace(String title, String text)
    {
        open(title, text, question, footer);
    }

    private static void open(String newTitle, String text, boolean isQuestion, boolean hasFooter)
    {
        title = newTitle;
        question = isQuestion;
        footer = hasFooter;
        lines = font.wrap(text, right() - left() - 16);
        page = 0;

        // The box holds a header, the text and a footer, at most the screen less 16 px.
        int chrome = 2 * font.height + 20;
        linesPerPage = Math.min(lines.size(), (screenHeight - 16 - chrome) / font.height);
        int height = chrome + linesPerPage * font.height;
        top = (screenHeight - height) >> 1;
        bottom = top + height;
        visible = true;
    }

    public static void hide()
    {
        visible = false;
    }

    public static boolean isVisible()
    {
        return visible;
    }

    public static void dispose()
    {
        visible = false;
        font = null;
        arrows = null;
        lines = null;
    }

    public static int left()
    {
        return 4;
    }

    public static int right()
    {
        return screenWidth - 4;
    }

    public static int top()
    {
        return top;
    }

    public static int bottom()
    {
        return bottom;
    }

    /**
     * Returns 0 for yes or OK, 1 for no, and 2 while the dialog waits (paging, or a key the
     * dialog does not answer to).
     */
    public static byte handleKey(int key)
    {
        if (question)
        {
            return key == leftKey ? (byte) 0 : key == rightKey ? (byte) 1 : (byte) 2;
        }

        if (key == selectKey)
        {
            return 0;
        }

        if (key == leftKey && page > 0)
        {
            page--;
        }
        else if (key == rightKey && (page + 1) * linesPerPage < lines.size())
        {
            page++;
        }

        return 2;
    }

    /**
     * True while a dialog covers the soft-key labels.
     */
    public static boolean hidesSoftKeys()
    {
        return visible;
    }

    /**
     * True while the dialog waits for the select key, whose label the screen then draws.
     */
    public static boolean showsPlayerName()
    {
        return visible && footer;
    }

    public static boolean hasFooter()
    {
        return showsPlayerName();
    }

    public static void paint(Graphics g)
    {
        if (!visible)
        {
            return;
        }

        int width = right() - left();
        int headerHeight = font.height + 8;
        int footerHeight = font.height + 6;

        g.setClip(0, 0, screenWidth, screenHeight);
        g.setColor(boxColour);
        g.fillRect(left(), top, width, bottom - top);
        g.setColor(titleColour);
        g.fillRect(left(), top, width, headerHeight);
        font.drawCentered(g, title, screenWidth >> 1, top + 4);

        int y = top + headerHeight + 6;

        for (int i = page * linesPerPage; i < lines.size() && i < (page + 1) * linesPerPage; i++)
        {
            font.drawCentered(g, (String) lines.elementAt(i), screenWidth >> 1, y);
            y += font.height;
        }

        // The footer shows the left arrow where a question takes yes or an earlier page waits,
        // and the right arrow for no or a later page.
        if (arrows == null)
        {
            return;
        }

        int arrowWidth = arrows.getWidth() >> 1;
        int arrowY = bottom - (footerHeight >> 1) - (arrows.getHeight() >> 1);

        if (question || page > 0)
        {
            g.setClip(left() + 8, arrowY, arrowWidth, arrows.getHeight());
            g.drawImage(arrows, left() + 8, arrowY, Graphics.TOP | Graphics.LEFT);
        }

        if (question || (page + 1) * linesPerPage < lines.size())
        {
            int arrowX = right() - 8 - arrowWidth;
            g.setClip(arrowX, arrowY, arrowWidth, arrows.getHeight());
            g.drawImage(arrows, arrowX - arrowWidth, arrowY, Graphics.TOP | Graphics.LEFT);
        }

        g.setClip(0, 0, screenWidth, screenHeight);
    }
}
