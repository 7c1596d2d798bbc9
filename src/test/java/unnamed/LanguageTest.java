/*
 * Loads /English.txt through LanguagePack and checks that indices 0 to 157 hold non-blank lines
 * and that index 158 throws, as Vector.elementAt does past the end.
 */
package unnamed;

import static org.junit.Assert.assertFalse;

import org.junit.Test;

import com.vlm.redstar.client.ui.LanguagePack;

public class LanguageTest
{
    @Test
    public void englishHoldsAll158StringsAndNoMore() throws Exception
    {
        LanguagePack english = new LanguagePack("/English.txt");
        for (int i = 0; i < 158; i++)
        {
            assertFalse("string " + i, english.getString(i).trim().length() == 0);
        }
        try
        {
            english.getString(158);
            throw new AssertionError("a string past 157");
        }
        catch (ArrayIndexOutOfBoundsException expected)
        {
        }
    }
}
