package app.menu;

import android.content.Context;
import android.widget.LinearLayout;

import com.bratenix.dictionarylibrary.controls.WordHistoryLayout;

import app.base.BaseScreen;

import app.listener.TtsHelper;

import graphics.MenuIcons;

import app.util.Prefs;
import app.util.Strings;

public class HomeMenuView extends MenuBaseView {
    public HomeMenuView(Context context) {
        super(context);

        if (Prefs.getRandomWordStatus() == 1 || Prefs.getRandomPhraseStatus() == 1) {
            WordHistoryLayout whl = new WordHistoryLayout(this.context);
            whl.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
            contentBox.addView(whl);
        }

        addMenuItem(MenuIcons.dictionary, Strings.get(this.context, "title_activity_dictionary"), 1);
        addMenuItem(MenuIcons.translator, Strings.get(this.context, "title_activity_translator"), 2);
        addMenuItem(MenuIcons.favorites, Strings.get(this.context, "title_activity_favorites"), 3);
        addMenuItem(MenuIcons.history, Strings.get(this.context, "history"), 26);

        if (BaseScreen.getAdProvider().hasPhrases()) {
            addMenuItem(MenuIcons.phrases, Strings.get(this.context, "title_activity_phrases"), 4);
        }

        if (BaseScreen.getAdProvider().hasVerbs()) {
            addMenuItem(MenuIcons.verbs, Strings.get(this.context, "title_activity_irregular_verbs"), 5);
            addMenuItem(MenuIcons.verbs, "Phrasal Verbs", 6);
        }

        if (TtsHelper.isSupported(BaseScreen.getAdProvider().getSourceLanguage().getCode()) && TtsHelper.isSupported(BaseScreen.getAdProvider().getTargetLanguage().getCode())) {
            addMenuItem(MenuIcons.audioPlayer, Strings.get(this.context, "audioPlayer"), 33);
        }

        addMenuItem(MenuIcons.exportData, Strings.get(this.context, "exportData"), 31);
        addMenuItem(MenuIcons.wordLists, Strings.get(this.context, "myWordLists"), 27);
    }
}
