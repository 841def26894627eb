/*
 * Defines the in-memory record for one lesson together with a small factory for brand-new lessons.
 * The scalar fields are what LessonDatabase stores and reads back, while words and translations
 * are filled in later from the lesson file and are never written to the table. LessonFactory
 * produces the starting record: not started, not finished, state 0, a fixed coin price and a
 * localized display name.
 */
package app.lesson;

import android.content.Context;

import app.util.Strings;

/**
 * Amaç: ders tanımlamak.
 */
public class Lesson {

    private int id;
    private int lessonId;
    private String name;
    private int neededCoins;
    /**
     * LessonPage uses this as the index of the next stage to play, from 0 to 10. The value 11
     * means the lesson is complete.
     */
    private int state;  //0: flash cards - 1: test - 2: word filling - 3: sound

    private boolean started;
    private boolean finished;
    /**
     * LessonPage sets this from premium access when the lesson is first started. It is stored as
     * the extint column.
     */
    private boolean extra;

    /**
     * These are not persisted. LessonPage fills them and the translations from the lesson file
     * each time the page opens.
     */
    private String[] words;
    private String[] translations;

    public Lesson() {
    }

    public int getId() {
        return id;
    }

    public int getLessonId() {
        return lessonId;
    }

    public String getName() {
        return name;
    }

    public int getNeededCoins() {
        return neededCoins;
    }

    public String[] getTranslations() {
        return translations;
    }

    public int getState() {
        return state;
    }

    public String[] getWords() {
        return words;
    }

    public boolean isFinished() {
        return finished;
    }

    public boolean isStarted() {
        return started;
    }

    public boolean isExtra() {
        return extra;
    }

    public void setFinished(boolean finished) {
        this.finished = finished;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setLessonId(int lessonId) {
        this.lessonId = lessonId;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setNeededCoins(int neededCoins) {
        this.neededCoins = neededCoins;
    }

    public void setTranslations(String[] translations) {
        this.translations = translations;
    }

    public void setStarted(boolean started) {
        this.started = started;
    }

    public void setExtra(boolean extra) {
        this.extra = extra;
    }

    public void setState(int state) {
        this.state = state;
    }

    public void setWords(String[] words) {
        this.words = words;
    }

    public static class LessonFactory {

        private final Context context;

        public LessonFactory(Context context) {
            this.context = context;
        }

        /**
         * The display name is one-based, so lessonId 0 becomes the "lesson" string plus " 1". The
         * id field stays 0 because only a row loaded from LessonDatabase carries a real id.
         */
        public Lesson createLesson(int lessonId) {
            Lesson lesson = new Lesson();
            lesson.setFinished(false);
            lesson.setStarted(false);
            lesson.setState(0);
            lesson.setLessonId(lessonId);
            lesson.setName(Strings.get(context, "lesson") + " " + (lessonId + 1));
            lesson.setNeededCoins(1000);
            return lesson;
        }
    }
}
