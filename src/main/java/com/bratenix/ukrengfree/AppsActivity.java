/*
 * Hosts whichever screen the launching intent asks for. onCreate reads the "pageId" extra, which
 * defaults to 1, builds one BaseScreen for it and makes that screen's root layout the content
 * view. Later lifecycle calls and back presses are forwarded to that screen. A static flag tracks
 * whether an instance of this activity is between onStart and onStop.
 */
package com.bratenix.ukrengfree;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;

import androidx.activity.OnBackPressedCallback;
import androidx.appcompat.app.AppCompatActivity;

import com.bratenix.dictionarylibrary.flashcard.FlashcardScreen;
import com.bratenix.dictionarylibrary.test.ChoiceTestScreen;
import com.bratenix.dictionarylibrary.test.QuestionTestView;
import com.bratenix.dictionarylibrary.test.ResultsHistoryScreen;
import com.bratenix.dictionarylibrary.training.AddWordView2;
import com.bratenix.dictionarylibrary.training.QuestionStatsTracker;
import com.bratenix.dictionarylibrary.training.TrainingPage;
import com.bratenix.dictionarylibrary.writing.WritingScreen;

import app.settings.ExportPagePanel;
import app.settings.OptionsDialog;
import app.settings.SettingsScreen;

import app.translate.TranslatePage;
import app.translate.DictionaryView;

import app.util.Prefs;
import app.util.Theme;

import app.base.BaseScreen;

import app.dialog.BasePopup;

import app.setup.SearchBarView;

import app.dictionary.SearchScreen;

import app.config.AppConfig;

import app.lesson.LessonPage;
import app.listener.Analytics;
import app.menu.MenuBaseView;
import app.phrase.ui.AddWordScreen;
import app.phrase.ui.WordsScreen;
import app.quiz.ui.QuizFragment;

import app.verbs.IrregularVerbs;
import app.dictionary3.PhrasalPagePanel;
import app.quiz.ui2.TrainingTestScreen;
import app.quiz.TrainingTestView;
import app.pelvilor.PelviLorScreen;
import app.page18.Page18Screen;
import app.page25.Page25Screen;

public class AppsActivity extends AppCompatActivity {

    /**
     * Static, so it is shared by every instance; it is true from onStart until onStop.
     */
    public static boolean isInForeground = false;

    /**
     * Stays null when pageId matches no case, for example 19, 22 or anything above 33. The
     * activity then shows no content, and every forwarding call below is skipped.
     */
    private BaseScreen pageController;
    private int currentPageId = 0;

    @Override
    public void finish() {
        // The interstitial is requested before the screen's onClose and before the activity
        // actually finishes.
        BaseScreen.showInterstitial(this, null);

        if (pageController != null) {
            pageController.onClose();
        }

        super.finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Context appContext = getApplicationContext();
        Prefs.init(appContext);

        // A shade factor of -0.03 gives a background a little darker than the theme's background.
        getWindow().getDecorView().setBackgroundColor(
                Theme.shade(Theme.getBackgroundColor(), -0.03f));

        // make sure provider is available
        if (BaseScreen.getAdProvider() == null) {
            AppConfig apc = AppConfig.getInstance(appContext);
            BaseScreen.setAdProvider(apc);
        }

        Window window = getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(Theme.getStatusBarColor());

        //
        // Create the main Screen
        //
        currentPageId = getIntent().getIntExtra("pageId", 1);

        // Page ids come from MainActivity.openPage, the word routing in handleLaunchIntent, or
        // ConsentDialog, which targets page 32.
        switch (currentPageId) {
            case 1:
                pageController = new SearchScreen(this);
                break;

            case 2:
                pageController = new TranslatePage(this);
                break;

            case 3:
                pageController = new app.dictionary2.WordListScreen(
                        this, -1);
                break;

            case 4:
                pageController = new WordsScreen(this);
                break;

            case 5:
                pageController = new IrregularVerbs(this);
                break;

            case 6:
                pageController = new PhrasalPagePanel(this);
                break;

            case 7:
                pageController = new FlashcardScreen(this);
                break;

            case 8:
                pageController = new QuestionTestView(this);
                break;

            case 9:
                pageController = new TrainingTestScreen(this);
                break;

            case 10:
                pageController = new quiz.TestActivity(this);
                break;

            case 11:
                pageController = new com.bratenix.dictionarylibrary.writing.WritingTestView(this);
                break;

            case 12:
                pageController = new TrainingTestView(this);
                break;

            case 13:
                pageController = new quiz.ui.TestActivity(this);
                break;

            case 14:
                pageController = new ChoiceTestScreen(this);
                break;

            case 15:
                pageController = new WritingScreen(this);
                break;

            case 16:
                pageController = new QuizFragment(this);
                break;

            case 17:
                // this screen is shown in portrait mode only
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                pageController = new PelviLorScreen(this);
                break;

            case 18:
                pageController = new Page18Screen(this);
                break;

            case 20:
                pageController = new ResultsHistoryScreen(this);
                break;

            case 21:
                pageController = new AddWordView2(this);
                break;

            case 23:
                pageController = new SettingsScreen(this);
                break;

            case 24:
                pageController = new DictionaryView(this);
                break;

            case 25:
                pageController = new Page25Screen(this);
                break;

            case 26:
                pageController = new app.dictionary2.WordListScreen(
                        this, 1);
                break;

            case 27:
                pageController = new TrainingPage(this);
                break;

            case 28:
                pageController = new com.bratenix.dictionarylibrary.training.WordListScreen(this);
                break;

            case 29:
                pageController = new LessonPage(this);
                break;

            case 30:
                pageController = new AddWordScreen(this);
                break;

            case 31:
                pageController = new ExportPagePanel(this);
                break;

            case 32: {
                // Only page 32 reads "optionsId"; it defaults to -1 when the extra is absent.
                int sectionID = getIntent().getIntExtra("optionsId", -1);
                pageController = new OptionsDialog(this, sectionID);
                break;
            }

            case 33:
                pageController = new com.bratenix.dictionarylibrary.player.PlayerView(this);
                break;
        }

        if (pageController != null) {
            setContentView(pageController.getRootLayout());

            // Handle "BACK" action
            getOnBackPressedDispatcher().addCallback(new OnBackPressedCallback(true) {
                @Override
                public void handleOnBackPressed() {
                    // Each check gates the next one. The activity finishes only when
                    // BasePopup.canShow, tryCloseBottomPanel and SearchBarView.handleBack all
                    // return true; a false from any of them ends that back press there.
                    if (BasePopup.canShow() && pageController.tryCloseBottomPanel()) {
                        if (SearchBarView.handleBack()) {
                            finish();
                        }
                    }
                }
            });
        }
    }

    @Override
    protected void onRestart() {
        // The screen is told before super.onRestart runs.
        if (pageController != null) {
            pageController.onRestart();
        }
        super.onRestart();
    }

    @Override
    protected void onResume() {
        super.onResume();

        Bundle analytics_info = new Bundle();
        String[] classNames = MenuBaseView.MODE_NAMES;
        // currentPageId indexes MODE_NAMES directly. The array must have an entry at every page id
        // that can arrive, or this line throws; with page 33, that means at least 34 entries.
        analytics_info.putString("screen_name", classNames[currentPageId]);
        analytics_info.putString("screen_class", classNames[currentPageId]);
        Analytics.logEvent(getApplicationContext(), "screen_view", analytics_info);
    }

    @Override
    protected void onStart() {
        super.onStart();
        isInForeground = true;

        if (pageController != null) {
            // Ads are on only while the activity is started; onStop turns them off again.
            pageController.setAdsEnabled(true);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (pageController != null) {
            pageController.onPause();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        isInForeground = false;

        if (pageController != null) {
            pageController.setAdsEnabled(false);
        }

        // Question statistics are saved on every stop, whichever screen is shown.
        QuestionStatsTracker.getInstance().save();
    }
}
