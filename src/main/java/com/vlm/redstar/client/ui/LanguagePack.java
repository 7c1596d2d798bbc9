package com.vlm.redstar.client.ui;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

/**
 * A language file: UTF-8 text, one string a line, read in file order.
 */
public final class LanguagePack
{
    private Vector strings = new Vector();

    /**
     * A missing resource throws, so the caller's loading fails as a whole.
     */
    public LanguagePack(String path) throws IOException
    {
        InputStream in = getClass().getResourceAsStream(path);
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        int b;

        while ((b = in.read()) != -1)
        {
            bytes.write(b);
        }

        in.close();

        String text = new String(bytes.toByteArray(), "UTF-8");
        int start = 0;

        while (start < text.length())
        {
            int end = text.indexOf('\n', start);

            if (end < 0)
            {
                end = text.length();
            }

            String line = text.substring(start, end);

            if (line.endsWith("\r"))
            {
                line = line.substring(0, line.length() - 1);
            }

            strings.addElement(line);
            start = end + 1;
        }
    }

    /**
     * An index past the end of the file throws.
     */
    public String getString(int index)
    {
        return (String) strings.elementAt(index);
    }

    public void close()
    {
        strings = null;
    }
}
