/*
 * The app's client of the remote translation service. It asks the service, whose address is the
 * setting "translatorUrl" (default http://127.0.0.1:8089/translate), for each line of the text in
 * turn: GET <address>?q=<line, URL-encoded>&langpair=<from code>|<to code>, answered with a JSON body
 * {"responseData":{"translatedText":"..."}}. The requests run off the main thread; the listener
 * gets a TranslateResponse on the main thread holding the text, the language pair, the raw JSON
 * bodies (one per line, read by JsonHelper.readTranslate) or the error that stopped them, and in
 * its last flag whether the caller may still retry (the retry flag given to translate).
 */
package app.translate;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

import app.language.Language;
import app.util.BackgroundTask;
import app.util.Prefs;

class RemoteTranslator {
    static final String URL_KEY = "translatorUrl";
    static final String DEFAULT_URL = "http://127.0.0.1:8089/translate";
    private static final int TIMEOUT_MS = 15000;

    interface ResponseListener {
        void onResponse(TranslateResponse response);
    }

    private final Context context;
    private ResponseListener listener;

    RemoteTranslator(Context context) {
        this.context = context.getApplicationContext();
    }

    void setResponseListener(ResponseListener listener) {
        this.listener = listener;
    }

    /** Translates the text; retry tells the listener whether it may ask once more on an error. */
    void translate(String text, Language from, Language to, boolean retry) {
        Prefs.init(context);
        String address = Prefs.getStringPref(URL_KEY, DEFAULT_URL);
        new BackgroundTask<TranslateResponse>().execute(
                () -> request(address, text, from, to, retry),
                response -> {
                    if (listener != null)
                        listener.onResponse(response);
                });
    }

    private static TranslateResponse request(String address, String text, Language from, Language to, boolean retry) {
        try {
            ArrayList<String> bodies = new ArrayList<>();
            for (String line : text.split("\n")) {
                if (!line.trim().isEmpty())
                    bodies.add(get(address + "?q=" + URLEncoder.encode(line, "UTF-8")
                            + "&langpair=" + URLEncoder.encode(from.getCode() + "|" + to.getCode(), "UTF-8")));
            }
            return new TranslateResponse(text, bodies.toArray(new String[0]), from, to, null, retry);
        } catch (Exception e) {
            return new TranslateResponse(text, null, from, to, e, retry);
        }
    }

    private static String get(String address) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(address).openConnection();
        try {
            connection.setConnectTimeout(TIMEOUT_MS);
            connection.setReadTimeout(TIMEOUT_MS);
            connection.setRequestProperty("Accept", "application/json");
            int code = connection.getResponseCode();
            if (code != HttpURLConnection.HTTP_OK)
                throw new IOException("The translation service answered " + code + ".");
            try (InputStream in = connection.getInputStream()) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) > 0)
                    out.write(buffer, 0, n);
                return new String(out.toByteArray(), StandardCharsets.UTF_8);
            }
        } finally {
            connection.disconnect();
        }
    }
}
