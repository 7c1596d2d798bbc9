package com.vlm.redstar.client.ui;

import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Screen text in one lcdui font and one colour. y is always the top of the text, and an anchor
 * gives only its horizontal part (LEFT, HCENTER or RIGHT).
 */
public final class BitmapFont
{
    public int height;

    private Font font;
    private int colour;
    private int screenWidth;
    private int screenHeight;

    /**
     * colour is ARGB, so -1 is white. The arrows image is drawn by the menus, not by the font.
     */
    public BitmapFont(int face, int style, int size, int colour, Image arrows, int screenWidth, int screenHeight)
    {
        this.font = Font.getFont(face, style, size);
        this.colour = colour & 0xFFFFFF;
        this.screenWidth = screenWidth;
        this.screenHeight = screenHeight;
        this.height = font.getHeight();
    }

    public int stringWidth(String s)
    {
        return font.stringWidth(s);
    }

    /**
     * Callers draw right after clipped sprites, so the clip is opened to the screen first.
     */
    public void drawString(Graphics g, String s, int x, int y, int anchor)
    {
        if (s == null)
        {
            return;
        }

        g.setClip(0, 0, screenWidth, screenHeight);
        g.setFont(font);
        g.setColor(colour);
        g.drawString(s, x, y, Graphics.TOP | (anchor & (Graphics.LEFT | Graphics.HCENTER | Graphics.RIGHT)));
    }

    public void drawCentered(Graphics g, String s, int x, int y)
    {
        drawString(g, s, x, y, Graphics.HCENTER);
    }

    public void drawText(Graphics g, String s, int x, int y, int anchor)
    {
        drawString(g, s, x, y, anchor);
    }

    public void drawText(Graphics g, String s, int x, int y)
    {
        drawString(g, s, x, y, Graphics.HCENTER);
    }

    /**
     * Breaks text into lines no wider than width, at spaces and at '\n'. A word wider than the
     * line stands alone on its own line.
     */
    Vector wrap(String text, int width)
    {
        Vector lines = new Vector();
        int start = 0;

        while (start <= text.length())
        {
            int end = text.indexOf('\n', start);

            if (end < 0)
            {
                end = text.length();
            }

            String line = "";
            String paragraph = text.substring(start, end).trim();
            int word = 0;

            while (word < paragraph.length())
            {
                int space = paragraph.indexOf(' ', word);

                if (space < 0)
                {
                    space = paragraph.length();
                }

                String next = paragraph.substring(word, space);
                String joined = line.length() == 0 ? next : line + " " + next;

                if (line.length() > 0 && font.stringWidth(joined) > width)
                {
                    lines.addElement(line);
                    joined = next;
                }

                line = joined;
                word = space + 1;
            }

            lines.addElement(line);
            start = end + 1;
        }

        return lines;
    }
}
