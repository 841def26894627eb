/*
 * Turns JSON text from dictionary and translation services into app objects. deserializeContent
 * reads one top-level object whose optional arrays fill a Content: match groups through
 * getWordDataList, and synonyms and examples through getStringList. readTranslate builds a
 * Translation from a TranslateResponse whose alternatives are separate JSON strings. Every method
 * catches JSONException, logs it to Analytics under its own name and returns null instead of
 * throwing.
 */
package app.translate;

import app.listener.Analytics;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.dictionary.Content;
import app.dictionary.Meaning;
import app.dictionary.SearchResult;

public abstract class JsonHelper {

    /**
     * A missing "m", "s" or "y" key leaves that part of the Content unset, so "{}" gives an empty
     * Content, while unparsable text or a match without "d" gives null.
     */
    public static Content deserializeContent(String json) {

        try {

            JSONObject jsonObject = new JSONObject(json);

            Content data = new Content();

            if (jsonObject.has("m")) {

                JSONArray matchesObject = (JSONArray) jsonObject.get("m");

                int matchCount = matchesObject.length();

                SearchResult[] matches = new SearchResult[matchCount];

                for (int j = 0; j < matchCount; j++) {

                    matches[j] = new SearchResult();

                    JSONObject match = (JSONObject) matchesObject.get(j);

                    // A match without "t" gets a count of 0. A bad word entry makes
                    // getWordDataList return null, so that match keeps null entries and the rest
                    // of the Content is still built.
                    matches[j].setMatchCount(match.has("t")  ? match.getInt("t") : 0);
                    matches[j].setEntries(getWordDataList((JSONArray) match.get("d")));
                }

                data.setResults(matches);
            }

            if (jsonObject.has("s"))
                data.setSynonyms(getStringList((JSONArray) jsonObject.get("s")));

            if (jsonObject.has("y"))
                data.setExamples(getStringList((JSONArray) jsonObject.get("y")));

            return data;

        } catch (JSONException e) {
            Analytics.logError("JsonHelper.deserializeContent", e);
            return null;
        }
    }

    /**
     * An empty array gives an empty result; a failure on any element discards the partial array
     * and returns null.
     */
    private static String[] getStringList(JSONArray jsonArray) {

        try {
            int count = jsonArray.length();

            String[] array = new String[count];

            for (int i = 0; i < count; i++) {
                array[i] = jsonArray.getString(i);
            }

            return array;

        } catch(JSONException e) {
            Analytics.logError("JsonHelper.getStringList", e);
            return null;
        }
    }

    /**
     * Each entry needs "w"; "p" is read as a double, narrowed to float and defaults to 0.0f, so
     * {"w":"cat","p":0.75} becomes Meaning("cat", 0.75f).
     */
    private static Meaning[] getWordDataList(JSONArray jsonArray) {

        try {

            int count = jsonArray.length();

            Meaning[] wordData = new Meaning[count];

            for (int i = 0; i < count; i++) {
                JSONObject entry = (JSONObject) jsonArray.get(i);

                wordData[i] = new Meaning(entry.getString("w"), entry.has("p") ? (float) entry.getDouble("p") : 0.0f);
            }

            return wordData;

        } catch(JSONException e) {
            Analytics.logError("JsonHelper.getWordDataList", e);
            return null;
        }
    }

    /**
     * Null or empty alternatives return null before any Translation is built. Each alternative's
     * responseData.translatedText is appended, so two alternatives give two newline-separated
     * lines, and one malformed alternative makes the whole result null.
     */
    static Translation readTranslate(TranslateResponse response) {

        if (response.getAlternatives() == null || response.getAlternatives().length == 0)
            return null;

        Translation t = new Translation();

        t.setSourceLanguage(response.getFromLanguage());
        t.setTargetLanguage(response.getToLanguage());
        t.setText(response.getTranslatedText());
        
        try {

            for (String r : response.getAlternatives()) {

                JSONObject jsonObject = new JSONObject(r);
                JSONObject responseData = jsonObject.getJSONObject("responseData");

                t.appendTranslation(responseData.getString("translatedText"));
            }

            return t;

        } catch (JSONException e) {
            Analytics.logError("JsonHelper.readTranslate", e);
            return null;
        }
    }
}
