/*
 * Holds one bilingual sentence pair and parses it from a text record of the form
 * id#lang=text|lang=text#tags. The parser puts the side whose language starts with the given local
 * language first, and copies that side into the local fields as well. Records with the wrong
 * number of '#' fields are rejected with null, and parseAll drops them.
 */
package app.lesson;

import java.util.ArrayList;

import app.util.StringSanitizer;

/**
 * Amaç: Cümleler için ögedir.
 */

public class Sentence {

    private String firstText;
    private String firstLanguage;
    private String secondText;
    private String secondLanguage;
    private String localText;
    private String localLanguage;
    private String id;
    /**
     * This is left null when the tag field is one character or shorter.
     */
    private String[] tags;

    public String getFirstText() {
        return firstText;
    }

    public String getFirstLanguage() {
        return firstLanguage;
    }

    public String getLocalLanguage() {
        return localLanguage;
    }

    public String getSecondLanguage() {
        return secondLanguage;
    }

    public String getSecondText() {
        return secondText;
    }

    public String[] getTags() {
        return tags;
    }

    public String getLocalText() {
        return localText;
    }

    /**
     * Private so that instances come only from SentenceParser.
     */
    private Sentence() {
    }

    public static class SentenceParser {
        /**
         * Expects a raw list of Strings; each is parsed, and null results are left out. The output
         * keeps the input order.
         */
        public ArrayList parseAll(ArrayList items, String localLanguage) {
            ArrayList list = new ArrayList<>();
            for (Object item : items) {
                Sentence s = parse((String) item, localLanguage);
                if (s != null)
                    list.add(s);
            }

            return list;
        }

        /**
         * For example, "s1#en=Hi|tr=Merhaba#a,b" with localLanguage "tr" gives first and local
         * "tr"/"Merhaba", second "en"/"Hi", and tags [a, b]. The middle field must contain two '|'
         * parts, each with a '=', or indexing below throws.
         */
        public Sentence parse(String item, String localLanguage) {
            String[] items = StringSanitizer.splitByChar(item, '#');
            if (items.length != 3)
                return null;

            Sentence s = new Sentence();
            s.id = items[0];
            // Requiring more than one character means a single-character placeholder yields no
            // tags.
            if (items[2].length() > 1)
                s.tags = StringSanitizer.splitByChar(items[2], ',');

            items = StringSanitizer.splitByChar(items[1], '|');
            String[] first;
            String[] second;

            // This is a prefix test, so any code beginning with localLanguage counts as local.
            // When the first side does not match, the second side is taken as local without
            // checking it.
            if (items[0].startsWith(localLanguage)) {
                first = StringSanitizer.splitByChar(items[0], '=');
                second = StringSanitizer.splitByChar(items[1], '=');
                s.localLanguage = first[0];
                s.localText = first[1];
            } else {
                first = StringSanitizer.splitByChar(items[1], '=');
                second = StringSanitizer.splitByChar(items[0], '=');
                s.localLanguage = first[0];
                s.localText = first[1];
            }

            // The local fields and the first fields always hold the same language and text.
            s.firstLanguage = first[0];
            s.firstText = first[1];
            s.secondLanguage = second[0];
            s.secondText = second[1];

            return s;
        }
    }
}
