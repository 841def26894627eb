/*
 * One English irregular verb from Database/irre.mer, a line of '|'-separated forms:
 * base|past simple|past participle|3rd person singular|present participle|translation,
 * such as "go|went|gone|goes|going|йти". A form with variants lists them with '/' ("learned/learnt").
 */
package app.dictionary;

import android.content.Context;

import java.util.ArrayList;

public class TranslationEntry {
    private static ArrayList<TranslationEntry> verbs;

    private final String[] forms;

    public TranslationEntry(String[] fields) {
        forms = new String[6];
        for (int i = 0; i < forms.length; i++)
            forms[i] = i < fields.length ? fields[i] : "";
    }

    /** The verb one of whose forms (or their variants) is the word, or null. */
    public static TranslationEntry find(Context context, String word) {
        if (verbs == null)
            verbs = Dictionary.getIrregularVerbs(context);
        if (verbs == null)
            return null;
        for (TranslationEntry verb : verbs) {
            for (int i = 0; i < 5; i++) {
                for (String variant : verb.forms[i].split("/")) {
                    if (variant.equals(word))
                        return verb;
                }
            }
        }
        return null;
    }

    public String baseForm() {
        return forms[0];
    }

    public String translation() {
        return forms[5];
    }

    public String pastSimple() {
        return forms[1];
    }

    public String pastParticiple() {
        return forms[2];
    }

    public String thirdPersonSingular() {
        return forms[3];
    }

    public String presentParticiple() {
        return forms[4];
    }
}
