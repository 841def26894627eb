/*
 * Told when the user swaps the translation direction: the new source and target languages.
 */
package app.listener;

import app.language.Language;

public interface DirectionChangeListener {
    void onDirectionChanged(Language from, Language to);
}
