package app.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.Arrays;

import org.junit.Test;

public class StringSanitizerTest {
    @Test
    public void splitByCharKeepsEveryEmptyPiece() {
        assertArrayEquals(new String[]{"a", "", "b", ""}, StringSanitizer.splitByChar("a,,b,", ','));
        assertArrayEquals(new String[]{"word|x"}, StringSanitizer.splitByChar("word|x", '#'));
    }

    @Test
    public void splitWordsDropsOrKeepsTheDelimiters() {
        char[] delimiters = {',', ' '};
        assertEquals(Arrays.asList("a", "", "b"), StringSanitizer.splitWords("a, b", delimiters, true));
        assertEquals(Arrays.asList("a,", " ", "b"), StringSanitizer.splitWords("a, b", delimiters, false));
    }

    @Test
    public void trimDelimitersStripsBothEndsUntilClean() {
        assertEquals("hi", StringSanitizer.trimDelimiters("..hi.", StringSanitizer.punctuationChars));
        assertEquals("", StringSanitizer.trimDelimiters("?!", StringSanitizer.punctuationChars));
        assertNull(StringSanitizer.trimDelimiters(null, StringSanitizer.punctuationChars));
    }

    @Test
    public void trimLeadingWhitespaceRemovesControlCharactersToo() {
        assertEquals("go on ", StringSanitizer.trimLeadingWhitespace("\t\n go on "));
    }
}
