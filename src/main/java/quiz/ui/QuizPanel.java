/*
 * Runs a timed true-or-false word quiz: nextQuestion pairs a word with either its own translation
 * or another word's translation, WordCard shows the pairing, and the check and cancel buttons
 * submit whether the user accepts it. Answers come back through the card's listener, which updates
 * the counts, loads the next question and moves the ScoreBar up or down. A RepeatingTimer, tied to
 * window attachment, drains the bar on its own, faster as more questions are asked. When the bar
 * reaches zero the panel pauses and tells its ResultListener the quiz is complete, and reset
 * starts a new round. The paused flag gates the timer, the answer handler and question loading.
 */
package quiz.ui;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import app.base.BaseScreen;
import app.dictionary.Dictionary;
import app.listener.ResultListener;
import app.listener.WordItem;

import com.bratenix.dictionarylibrary.training.TrainingDbHelper;
import com.bratenix.dictionarylibrary.training.TrainingItem;
import com.bratenix.dictionarylibrary.training.WordListManager;

import java.util.ArrayList;

import app.icon.Symbol;
import app.icon.SymbolButton;

import app.util.Dimens;
import app.util.Prefs;
import app.util.Theme;

import app.timer.RepeatingTimer;

/**
 * Panel that shows question, choices.
 */
class QuizPanel extends LinearLayout {
  /**
   * Each tick counts up answerCount and takes one point off the bar every interval ticks, so with
   * interval 5 the bar drops at ticks 5, 10, 15 and so on. A tick that arrives while paused stops
   * the timer instead, so the timer keeps running only during a round.
   */
  private final RepeatingTimer.TickListener tickListener =
      new RepeatingTimer.TickListener() {
        @Override
        public void onTick(long elapsed) {
          if (paused) {
            QuizPanel.this.timer.stop();
          } else {
            answerCount++;

            if ((QuizPanel.this.answerCount % interval) == 0) {
              scoreBar.adjust(-1);
            }
          }
        }
      };

  private final TrainingDbHelper wordSource;
  private final ScoreBar scoreBar;
  private final WordCard wordCard;
  private final SymbolButton confirmButton;
  private final SymbolButton cancelButton;
  private ResultListener listener;
  private RepeatingTimer timer;
  /**
   * Starts true, so no question loads and no tick drains the bar until reset is called;
   * finishAnswer sets it back to true.
   */
  private boolean paused = true;
  /**
   * answerCount counts timer ticks, not answers; interval is how many ticks pass for each point
   * drained.
   */
  private int answerCount, interval = 5;
  /**
   * Read by the hosting screen after completion to build its result.
   */
  private int questionCount, correctCount, wrongCount;

  /**
   * Ends the round when the bar empties. The paused check lets it run only once per round even if
   * the bar reports depletion again. Clearing the card with a null item leaves nothing to answer,
   * and onCompleted goes out last so the listener reads the final counts.
   */
  private void finishAnswer() {
    if (paused) {
      return;
    }

    paused = true;
    wordCard.showItem(null, null);

    if (listener != null) {
      listener.onCompleted();
    }
  }

  /**
   * Cancel means the user rejects the shown pairing. Both buttons are disabled at once so a second
   * tap cannot submit again before the next card arrives; onItemChanged enables them again.
   */
  private void onCancelClicked(View v) {
    confirmButton.setEnabled(false);
    cancelButton.setEnabled(false);
    wordCard.submitAnswer(false);
  }

  /**
   * Loads a new pairing only while a round is running. The first fetched item supplies the word
   * and its real translation; the second item is used only as a wrong translation.
   */
  private void nextQuestion() {
    if (paused) {
      return;
    }

    // Gets 2 random TrainingItem from database.
    ArrayList<TrainingItem> list = wordSource.getRandomItemsByCorrect(2,
        WordListManager.getInstance().getSelectedList().getListId(),
        WordListManager.getInstance().isMemorizedTest(),
        Prefs.getUserLevel());

    QuizItem item = new QuizItem();

    // This is the part we already know.
    String left, topRight;
    // The side in the app's language goes on top and the other side becomes the correct answer. If
    // the app language matches getLangCode1, word1 is shown and word2 is the answer; otherwise the
    // two swap.
    if (BaseScreen.getAdProvider().getLanguage().getCode()
        .equals(list.get(0).getLangCode1())) {
      left = list.get(0).getWord1();
    } else {
      left = list.get(0).getWord2();
    }

    if (BaseScreen.getAdProvider().getLanguage().getCode()
        .equals(list.get(0).getLangCode1())) {
      topRight = list.get(0).getWord2();
    } else {
      topRight = list.get(0).getWord1();
    }

    item.setWord(left);

    // Shows either the right translation or the second item's one.
    int r = Dictionary.RANDOM.nextInt();

    // An even r, negative values included, shows the real translation and marks the pairing
    // correct. Any odd r leaves a remainder of 1 or -1 and shows the second item's translation
    // instead.
    if ((r % 2) == 0) {
      item.setTranslation(topRight);
      item.setCorrect(true);
    } else {
      String bottomRight;
      // Takes the second item's word in the other language, by the same rule used for topRight.
      if (BaseScreen.getAdProvider().getLanguage().getCode()
          .equals(list.get(1).getLangCode1())) {
        bottomRight = list.get(1).getWord2();
      } else {
        bottomRight = list.get(1).getWord1();
      }

      item.setTranslation(bottomRight);
      item.setCorrect(false);
    }

    // The WordItem always holds the first item's real pair, whichever translation is shown, so the
    // stored result carries the correct answer.
    wordCard.showItem(item, new WordItem(left, topRight, list.get(0).getId(),
        0));

    // The score drains faster as more questions are asked.
    interval = 5 - (++questionCount / 4);

    // Worked values: questions 1 to 3 give interval 5, 4 to 7 give 4, 8 to 11 give 3, and 12 to 15
    // give 2. From question 16 on, the formula gives 1 or less, which is raised to 2.
    if (interval < 2) {
      interval = 2;
    }
  }

  /**
   * Builds the layout from top to bottom: the score bar, a weighted RelativeLayout that takes the
   * leftover height and centres the word card, and a centred row holding the check and cancel
   * buttons. margins is 10 dp in pixels and sets every gap and both button sizes.
   */
  public QuizPanel(Context context) {
    super(context);

    int margins = Dimens.dpToPx(context, 10);
    RelativeLayout.LayoutParams params;
    wordSource = TrainingDbHelper.getInstance(context);

    setOrientation(LinearLayout.VERTICAL);
    // Adds top bar.
    {
      // Score bar
      {
        LinearLayout.LayoutParams linearLayoutParams =
            new LinearLayout.LayoutParams(
                android.view.ViewGroup.LayoutParams.MATCH_PARENT,
                android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
        linearLayoutParams.setMargins(margins / 2, margins / 2, margins / 2,
            0);

        scoreBar = new ScoreBar(context);
        scoreBar.setLayoutParams(linearLayoutParams);
        // An empty bar ends the round.
        scoreBar.setListener(() -> {
          finishAnswer();
        });

        addView(scoreBar);
      }
    }

    LinearLayout.LayoutParams linearLayoutParams =
        new LinearLayout.LayoutParams(
            android.view.ViewGroup.LayoutParams.WRAP_CONTENT,
            android.view.ViewGroup.LayoutParams.MATCH_PARENT);
    linearLayoutParams.gravity = Gravity.CENTER_HORIZONTAL;
    // Weight 1 gives this area all the height that the bar and the button row leave free.
    linearLayoutParams.weight = 1;

    RelativeLayout graphLayout = new RelativeLayout(context);
    graphLayout.setLayoutParams(linearLayoutParams);
    addView(graphLayout);

    // Word card
    params = new RelativeLayout.LayoutParams(
        android.view.ViewGroup.LayoutParams.WRAP_CONTENT,
        android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
    params.setMargins(margins, margins, margins, margins);
    params.addRule(RelativeLayout.CENTER_VERTICAL);

    wordCard = new WordCard(context);
    wordCard.setLayoutParams(params);
    wordCard.setListener(new WordCard.CardListener() {
      @Override
      public void onAnswered(boolean answer, WordItem quizResult) {
        // Answers that arrive while paused are dropped, for example a submit on a card that is
        // being cleared at the end of a round.
        if (paused) {
          return;
        }

        // The listener is called before the counts change, so getCorrectCount read inside it still
        // excludes this answer.
        if (listener != null) {
          listener.onAnswered(answer, quizResult);
        }

        if (answer) {
          correctCount++;
        } else {
          wrongCount++;
        }

        nextQuestion();
        // Last, as emptying the bar ends the game with the counts that must hold this answer.
        scoreBar.adjust(answer ? 2 : -8);
      }

      @Override
      public void onItemChanged(QuizItem item) {
        // The buttons follow the card: they are enabled once a new item is shown and disabled when
        // the card is cleared. Nothing changes while paused.
        if (!paused) {
          confirmButton.setEnabled(item != null);
          cancelButton.setEnabled(item != null);
        }
      }
    });
    graphLayout.addView(wordCard);

    linearLayoutParams = new LinearLayout.LayoutParams(
        android.view.ViewGroup.LayoutParams.WRAP_CONTENT,
        android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
    linearLayoutParams.setMargins(
        margins, margins,
        2 * margins, 2 * margins);

    confirmButton = new SymbolButton(context);
    confirmButton.setBackColor(Theme.positiveColor);
    confirmButton.setFontColor(Theme.buttonFontColor);
    confirmButton.setSymbol(Symbol.Check);
    confirmButton.setEnabled(false);
    confirmButton.setLayoutParams(linearLayoutParams);
    confirmButton.setSize(margins * 8);
    confirmButton.setOnClickListener(new OnClickListener() {
      @Override
      public void onClick(View v) {
        // Check means the user accepts the shown pairing; both buttons are disabled first for the
        // same reason as in onCancelClicked.
        confirmButton.setEnabled(false);
        cancelButton.setEnabled(false);
        wordCard.submitAnswer(true);
      }
    });

    linearLayoutParams = new LinearLayout.LayoutParams(
        android.view.ViewGroup.LayoutParams.WRAP_CONTENT,
        android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
    linearLayoutParams.setMargins(
        2 * margins, margins,
        margins, 2 * margins);

    cancelButton = new SymbolButton(context);
    cancelButton.setBackColor(Theme.negativeColor);
    cancelButton.setFontColor(Theme.buttonFontColor);
    cancelButton.setSymbol(Symbol.Cancel);
    cancelButton.setEnabled(false);
    cancelButton.setLayoutParams(linearLayoutParams);
    cancelButton.setSize(margins * 8);
    cancelButton.setOnClickListener(this::onCancelClicked);

    confirmButton.setElevation(margins);
    confirmButton.setClipToPadding(false);
    cancelButton.setElevation(margins);
    cancelButton.setClipToPadding(false);

    // Placement
    {
      linearLayoutParams = new LinearLayout.LayoutParams(
          android.view.ViewGroup.LayoutParams.WRAP_CONTENT,
          android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
      linearLayoutParams.gravity = Gravity.CENTER_HORIZONTAL;

      LinearLayout buttonContainer = new LinearLayout(context);
      buttonContainer.setOrientation(LinearLayout.HORIZONTAL);
      buttonContainer.setLayoutParams(linearLayoutParams);
      buttonContainer.addView(confirmButton);
      buttonContainer.addView(cancelButton);

      addView(buttonContainer);
    }

    // The timer is created once, on the first attach, with an interval of 500 per tick. Later
    // attaches restart it only if a round is running, and detaching stops it, so the bar does not
    // drain while the panel is off the window.
    this.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
      @Override
      public void onViewDetachedFromWindow(View v) {
        if (timer != null) {
          timer.stop();
        }
      }

      @Override
      public void onViewAttachedToWindow(View v) {
        if (timer == null) {
          timer = new RepeatingTimer();
          timer.setInterval(500);
          timer.setTickListener(tickListener);
        }

        if (!paused) {
          timer.start();
        }
      }
    });
  }

  public int getCorrectCount() {
    return correctCount;
  }

  public int getQuestionCount() {
    return questionCount;
  }

  public int getWrongCount() {
    return wrongCount;
  }

  public boolean isPaused() {
    return paused;
  }

  /**
   * Cleans and restarts the game.
   */
  public void reset() {
    // paused must be cleared before nextQuestion, which does nothing while paused. If the panel
    // has never been attached, timer is still null, and the attach listener starts it instead.
    paused = false;
    scoreBar.setValue(100);
    nextQuestion();
    if (timer != null) {
      timer.start();
    }

    // Resets tracker variables.
    {
      answerCount = 0;
      interval = 5;
      questionCount = 0;
      correctCount = 0;
      wrongCount = 0;
    }
  }

  public void setListener(ResultListener listener) {
    this.listener = listener;
  }
}
