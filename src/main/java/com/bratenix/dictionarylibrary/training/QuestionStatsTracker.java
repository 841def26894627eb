/*
 * Keeps lifetime answer counts for four training modes and stores them in preferences. Each mode's
 * QuestionCounts is loaded lazily from its preference key the first time it is requested.
 * recordAnswer updates one mode in memory and marks the tracker dirty, and save writes the loaded
 * counts back only when something has changed. The static changed flag is raised on every recorded
 * answer and is never cleared in this class.
 */
package com.bratenix.dictionarylibrary.training;

import app.util.Prefs;

public class QuestionStatsTracker {
    /**
     * The single shared instance, created on the first getInstance call.
     */
    private static QuestionStatsTracker instance;
    public static boolean changed = false;

    private QuestionCounts readingCounts;
    private QuestionCounts writingCounts;
    private QuestionCounts listeningCounts;
    private QuestionCounts speakingCounts;
    /**
     * True once an answer has been recorded and not yet saved. save clears it before writing.
     */
    private boolean dirty = false;

    public static QuestionStatsTracker getInstance(){
        if(instance == null)
            instance = new QuestionStatsTracker();
        return instance;
    }

    /**
     * Mode 1 is writing, 2 is listening, 3 is speaking, and any other value, including 0, counts
     * as reading. A correct answer raises total, correct and streak, while a wrong one raises
     * total and wrong and resets streak to 0. For example, a streak of 4 followed by a wrong
     * answer gives a streak of 0 and one more wrong.
     */
    void recordAnswer(boolean isCorrect, int trainMode){
        QuestionCounts counts;
        switch (trainMode){
            case 1:
                counts = getWritingCounts();
                break;
            case 2:
                counts = getListeningCounts();
                break;
            case 3:
                counts = getSpeakingCounts();
                break;
            default:
                counts = getReadingCounts();
                break;
        }
        counts.setTotal(counts.getTotal() + 1);
        if(isCorrect) {
            counts.setCorrect(counts.getCorrect() + 1);
            counts.setStreak(counts.getStreak()+1);
        } else {
            counts.setWrong(counts.getWrong() + 1);
            counts.setStreak(0);
        }
        changed = true;
        dirty = true;
    }

    private QuestionStatsTracker() {
    }

    public QuestionCounts getListeningCounts() {
        // The default holds four zero fields separated by '|' and is used when the key has never
        // been written; the same default applies to the other three modes.
        if(listeningCounts==null)
            listeningCounts = new QuestionCounts(Prefs.getStringPref("totalListeningQuestionCount", "0|0|0|0"));
        return listeningCounts;
    }


    public QuestionCounts getReadingCounts() {
        if(readingCounts==null)
            readingCounts = new QuestionCounts(Prefs.getStringPref("totalReadingQuestionCount", "0|0|0|0"));
        return readingCounts;
    }


    public QuestionCounts getSpeakingCounts() {
        if(speakingCounts==null)
            speakingCounts = new QuestionCounts(Prefs.getStringPref("totalSpeakingQuestionCount", "0|0|0|0"));
        return speakingCounts;
    }


    /**
     * Each total sums all four modes, so calling it loads every mode's counts from preferences.
     */
    public int getTotalQuestions() {
        return getReadingCounts().getTotal()
                + getWritingCounts().getTotal()
                + getListeningCounts().getTotal()
                + getSpeakingCounts().getTotal();
    }
    public int getTotalCorrect() {
        return getReadingCounts().getCorrect()
                + getWritingCounts().getCorrect()
                + getListeningCounts().getCorrect()
                + getSpeakingCounts().getCorrect();
    }
    public int getTotalWrong() {
        return getReadingCounts().getWrong()
                + getWritingCounts().getWrong()
                + getListeningCounts().getWrong()
                + getSpeakingCounts().getWrong();
    }

    public QuestionCounts getWritingCounts() {
        if(writingCounts==null)
            writingCounts = new QuestionCounts(Prefs.getStringPref("totalWritingQuestionCount", "0|0|0|0"));
        return writingCounts;
    }

    public void save() {
        // Nothing is written unless recordAnswer has run since the last save. Modes that were
        // never loaded are skipped, which leaves their stored values unchanged.
        if(dirty){
            dirty = false;
            if(readingCounts != null)
                Prefs.putStringPref("totalReadingQuestionCount", readingCounts.toString());
            if(writingCounts != null)
                Prefs.putStringPref("totalWritingQuestionCount", writingCounts.toString());
            if(listeningCounts != null)
                Prefs.putStringPref("totalListeningQuestionCount", listeningCounts.toString());
            if(speakingCounts != null)
                Prefs.putStringPref("totalSpeakingQuestionCount", speakingCounts.toString());
        }
    }
}
