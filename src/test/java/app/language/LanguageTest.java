package app.language;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import org.junit.Test;

public class LanguageTest {
    @Test
    public void storedFormRoundTripsToTheSameLanguage() {
        Language uk = new Language("uk");
        assertEquals(uk, Language.fromKey(Language.toKey(uk)));
        assertEquals(uk, Language.parse(Language.serialize(uk)));
        assertEquals("uk", Language.fromCode(Language.toCode(uk)).getCode());
        assertNotEquals(uk, new Language("en"));
    }

    @Test
    public void nameAndLocaleComeFromTheCode() {
        Language uk = new Language("uk");
        assertEquals("Ukrainian", uk.getName());
        assertEquals("uk", uk.getLocale().getLanguage());
        assertNotEquals(uk.getFlagResource(), new Language("en").getFlagResource());
    }
}
