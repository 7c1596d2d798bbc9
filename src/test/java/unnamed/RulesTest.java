/*
 * Checks Core's fixed-point arithmetic without the emulator, and checks UiState's message paging
 * and choice keys on a started phone.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import com.vlm.redstar.client.ui.UiState;

public class RulesTest
{
    @Test
    public void fixedPointKeepsFractionsAndSurvivesAZeroDivisor()
    {
        // With 16 fraction bits, one half is 65536 / 2 = 32768, and 6 times that is exactly 3.
        int half = Core.fixedDivide(Core.intToFixed(1), Core.intToFixed(2));
        assertEquals(32768, half);
        assertEquals(Core.intToFixed(3), Core.fixedMultiply(Core.intToFixed(6), half));
        // -98304 is -1.5, and it becomes -2, so conversion rounds down rather than toward zero.
        assertEquals(-2, Core.fixedToInt(-98304));
        // A zero divisor yields Integer.MAX_VALUE instead of throwing.
        assertEquals(Integer.MAX_VALUE, Core.fixedDivide(Core.intToFixed(5), 0));
    }

    @Test
    public void longMessagesPageWithLeftAndRightAndQuestionsTakeOnlyLeftOrRight() throws Exception
    {
        Phone.start();
        StringBuffer text = new StringBuffer();
        for (int i = 0; i < 40; i++)
        {
            text.append("\nline ").append(i);
        }
        UiState.show("Long", text.toString().substring(1));
        assertEquals(0, Phone.field(UiState.class, null, "page"));
        assertEquals(2, UiState.handleKey(UiState.leftKey));
        assertEquals("no page before the first", 0, Phone.field(UiState.class, null, "page"));
        // Ten presses are more than 40 lines need, so the page must stop at the last one.
        for (int i = 0; i < 10; i++)
        {
            assertEquals(2, UiState.handleKey(UiState.rightKey));
        }
        int last = ((Integer) Phone.field(UiState.class, null, "page")).intValue();
        int perPage = ((Integer) Phone.field(UiState.class, null, "linesPerPage")).intValue();
        assertTrue(last > 0 && last * perPage < 40 && (last + 1) * perPage >= 40);
        assertTrue(UiState.bottom() - UiState.top() <= 160);
        // Select closes the message (0), while paging keys keep it open (2).
        assertEquals(0, UiState.handleKey(UiState.selectKey));

        UiState.showChoice("Sure?", "Left: yes, right: no.", (byte) 2, false);
        // A question ignores select and answers 0 for left and 1 for right.
        assertEquals(2, UiState.handleKey(UiState.selectKey));
        assertEquals(0, UiState.handleKey(UiState.leftKey));
        assertEquals(1, UiState.handleKey(UiState.rightKey));
        assertTrue(!UiState.hasFooter());
    }
}
