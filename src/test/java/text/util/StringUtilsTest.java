/*
 * Pins down StringUtils.split, which splits on a literal separator, keeps empty parts except one
 * at the very end and returns the whole input when the separator is absent, and mask, which gives
 * one star per character.
 */
package text.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class StringUtilsTest {

    @Test
    public void maskGivesOneStarPerCharacter() {
        assertEquals("****", StringUtils.mask("a1 b"));
        assertEquals("", StringUtils.mask(""));
    }

    @Test
    public void splitOnALiteralSeparatorDropsOnlyATrailingEmptyPart() {
        assertArrayEquals(new String[] {"", "a", "", "b"}, StringUtils.split(",a,,b,", ","));
        // The dot is literal; of the two trailing empty parts only the last is dropped, where
        // String.split would drop both.
        assertArrayEquals(new String[] {"a", "b", ""}, StringUtils.split("a.b..", "."));
        assertArrayEquals(new String[] {"x", "y"}, StringUtils.split("x::y", "::"));
    }

    @Test
    public void splitWithoutTheSeparatorReturnsTheWholeInput() {
        assertArrayEquals(new String[] {"a,b"}, StringUtils.split("a,b", ";"));
        assertArrayEquals(new String[] {""}, StringUtils.split("", ","));
    }
}
