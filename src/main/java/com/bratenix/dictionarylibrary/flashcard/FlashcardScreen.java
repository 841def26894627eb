/*
 * Runs a flashcard session: a FlashcardView centred on screen and a five-key bottom panel with
 * previous, memorized, change side, listen and next. Key presses arrive through onAction and card
 * swipes through the card's Listener, and both end in navigate. navigate draws random items for
 * the selected word list from the training database and records their ids in itemHistory so that
 * previous can replay them. The card calls back through onItemShown and onSideChanged, where the
 * screen enables keys and speaks the visible side with text-to-speech. The constructor ends with
 * navigate(1), which loads the first card.
 */
package com.bratenix.dictionarylibrary.flashcard;

import android.app.Activity;
import android.widget.RelativeLayout;

import com.bratenix.dictionarylibrary.training.TrainingDbHelper;
import com.bratenix.dictionarylibrary.training.TrainingItem;
import com.bratenix.dictionarylibrary.training.WordListManager;

import app.keyboard.SymbolView;
import app.base.BaseScreen;
import app.dialog.SlideBanner;
import app.listener.TtsHelper;

import app.icon.Symbol;

import app.util.Prefs;
import app.util.Strings;

import java.util.ArrayList;

public class FlashcardScreen extends BaseScreen
{
    private final FlashcardView card;
    private final TrainingDbHelper trainingRepository;
    /**
     * Holds the ids of shown items in the order they were first shown; currentIndex points at the
     * entry on screen, and -1 means nothing has been shown yet.
     */
    private final ArrayList itemHistory;

    private int currentIndex = -1;

    // Shown item ids are kept in a history so the user can step back to them.
    private void navigate(int i)
    {
        // The card clears ready in setItem and sets it again only after the new item is rendered,
        // so presses during the slide animation are dropped.
        if (!this.card.isReady())
        {
            return;
        }

        this.currentIndex += i;

        // Caps the session at 25 items. History fills indices 0 to 24, and a next from index 24
        // gives 25, which jumps back to 0 and replays the history from its start.
        if (this.currentIndex > 24)
        {
            this.currentIndex = 0;
        }

        if (this.currentIndex >= itemHistory.size())
        {
            int k = 0;

            // Filters on the selected list, the memorized-test flag and the user level from Prefs.
            TrainingItem trainingItem = trainingRepository.getRandomItemFiltered(WordListManager.getInstance().getSelectedList().getListId(), WordListManager.getInstance().isMemorizedTest(), Prefs.getUserLevel());

            // Retries up to five times for an item that is non-null and not yet in history. After
            // the fifth retry the last result is used even if its id is already present.
            while ((trainingItem == null || itemHistory.contains(trainingItem.getId())) && k < 5)
            {
                trainingItem = trainingRepository.getRandomItemFiltered(WordListManager.getInstance().getSelectedList().getListId(), WordListManager.getInstance().isMemorizedTest(), Prefs.getUserLevel());
                k++;
            }

            // When the repository returns nothing, no card is set and the current card stays on
            // screen.
            if (trainingItem != null)
            {
                this.itemHistory.add(trainingItem.getId());
                card.setItem(trainingItem, i);

                // Points at the new last entry, which is now the one on screen.
                this.currentIndex = itemHistory.size() - 1;
            }

            return;
        }

        // Reached by previous from index 0, which a swipe can send even while the key is disabled;
        // clamping shows the first item again.
        if (currentIndex < 0)
        {
            currentIndex = 0;
        }

        card.setItem(trainingRepository.getItemById((int)itemHistory.get(currentIndex)), i);
    }

    private void onAction(SymbolView iconView, String action)
    {
        // These action strings must match the ones passed to addToTopBar in the constructor, or
        // the key does nothing.
        if ("next".equals(action))
        {
            this.navigate(1);
        }
        else if ("previous".equals(action))
        {
            this.navigate(-1);
        }
        else if ("listen".equals(action))
        {
            this.speakSideText();
        }
        else if ("memorized".equals(action))
        {
            if (card.getTrainingItem() != null)
            {
                // Toggles the flag and saves it, then swaps the heart icon to match the new state.
                card.getTrainingItem().setMemorized(!card.getTrainingItem().isMemorized());
                this.trainingRepository.updateItem(card.getTrainingItem());
                this.getBottomPanel().findKey("memorized").setSymbol(card.getTrainingItem().isMemorized() ? Symbol.Heart : Symbol.HeartEmpty);
            }
        }
        else if ("changeSide".equals(action))
        {
            this.card.setSide(this.card.getSide() == FlashcardView.Side.Front ? FlashcardView.Side.Back : FlashcardView.Side.Front);
        }
    }

    private void speakSideText()
    {
        if (card.getTrainingItem() != null)
        {
            if (TtsHelper.isSupported(card.getSideLangCode()))
            {
                TtsHelper.SpeechResult speechResult = TtsHelper.speak(card.getSideText(), card.getSideLangCode());

                if (speechResult.getStatus() != TtsHelper.SpeechStatus.SUCCESS)
                {
                    if (speechResult.getStatus() == TtsHelper.SpeechStatus.NOT_OPENED)
                    {
                        // An engine that isn't open is initialised for the side's locale instead,
                        // and this call's text is not spoken.
                        TtsHelper.init(this.appContext, TtsHelper.localeFor(card.getSideLangCode()));
                    }
                    else
                    {
                        // Any other failure shows its message, or a generic one, for 3000 ms.
                        SlideBanner.showMessageWithDuration(this.getRootLayout(), speechResult.getMessage() != null ? speechResult.getMessage() : "Unknown error!", Symbol.Exclamation, 3000);
                    }
                }
            }
        }
    }

    public FlashcardScreen(Activity activity)
    {
        super(activity, false, false, true);

        this.trainingRepository = TrainingDbHelper.getInstance(this.appContext);
        this.itemHistory = new ArrayList<>();

        RelativeLayout.LayoutParams cardLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        cardLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        cardLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL);

        this.card = new FlashcardView(this.appContext, new FlashcardView.Listener()
        {
            @Override
            public void onNavigate(int direction)
            {
                navigate(direction);
            }

            @Override
            public void onItemShown(TrainingItem item)
            {
                if (item == null)
                {
                    return;
                }

                FlashcardScreen.this.getBottomPanel().findKey("memorized").setEnabled(true);
                // Previous is usable only when an earlier history entry exists.
                FlashcardScreen.this.getBottomPanel().findKey("previous").setEnabled(currentIndex > 0);
                // Speech support depends on the language of the visible side, so it is checked
                // again here and in onSideChanged.
                FlashcardScreen.this.getBottomPanel().findKey("listen").setEnabled(TtsHelper.isSupported(card.getSideLangCode()));
                FlashcardScreen.this.getBottomPanel().findKey("memorized").setSymbol(item.isMemorized() ? Symbol.Heart : Symbol.HeartEmpty);

                speakSideText();
            }

            @Override
            public void onSideChanged(FlashcardView.Side side)
            {
                if (card.getTrainingItem() == null)
                {
                    return;
                }

                FlashcardScreen.this.getBottomPanel().findKey("listen").setEnabled(TtsHelper.isSupported(card.getSideLangCode()));

                speakSideText();
            }

            @Override
            public void onDoubleTap()
            {
                speakSideText();
            }
        });
        this.card.setLayoutParams(cardLayoutParams);

        this.getContentLayout().addView(this.card);

        this.getBottomPanel().setColumns(5);

        this.getBottomPanel().addToTopBar(Symbol.Backward, Strings.get(this.appContext, "previous"), "previous");
        this.getBottomPanel().addToTopBar(Symbol.HeartEmpty, Strings.get(this.appContext, "memorized"), "memorized");
        this.getBottomPanel().addToTopBar(Symbol.Sort, Strings.get(this.appContext, "changeSide"), "changeSide");
        this.getBottomPanel().addToTopBar(Symbol.VolumeUp, Strings.get(this.appContext, "listen"), "listen");
        this.getBottomPanel().addToTopBar(Symbol.Forward, Strings.get(this.appContext, "next"), "next");

        // These three keys stay disabled until the first item reaches onItemShown.
        this.getBottomPanel().findKey("previous").setEnabled(false);
        this.getBottomPanel().findKey("listen").setEnabled(false);
        this.getBottomPanel().findKey("memorized").setEnabled(false);

        this.getBottomPanel().setKeyListener(this::onAction);

        this.navigate(1);
    }
}
