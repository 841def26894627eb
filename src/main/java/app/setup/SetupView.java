/*
 * Runs a multi-step setup popup that walks through five steps: native language, user level, font
 * size, a loading wait and a text-to-speech check. The Previous and Next buttons change stepIndex
 * and call showStep. showStep builds each step the first time it is needed, caches it in steps,
 * and slides the old step out and the new one in. A background task gets the listener from
 * getListener; when it fires, it sets setupShown and moves past the loading step. The final step's
 * buttons call markSetupDone, which saves a flag and dismisses the popup, but only after that load
 * has finished.
 */
package app.setup;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.LightingColorFilter;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Locale;

import app.base.BaseScreen;
import app.dialog.BasePopup;
import app.dialog.SlideBanner;
import app.listener.Analytics;
import app.listener.TtsHelper;

import app.icon.IconButton;
import app.icon.Symbol;

import app.util.BackgroundTask;

import app.util.Animations;
import app.util.Dimens;
import app.util.Prefs;
import app.util.Strings;
import app.util.Theme;

import ui.widgets.RateBar;

public class SetupView extends BasePopup {

  /**
   * Cache of built StepView instances, looked up by stepId. Going back reuses a step, so its views
   * and the choices shown in them are not rebuilt.
   */
  private final ArrayList steps = new ArrayList();
  private final LinearLayout buttonRow;
  private final RelativeLayout stepContainer;
  private final Activity activity;
  private final BackgroundTask.ResultListener listener;
  /**
   * Equals the stepId of TtsCheckStep, which is where case 3 jumps once loading is already over.
   */
  private final int maxStep = 4;

  private int stepIndex = 0;
  /**
   * Set only by onSetupDataLoaded. It records that the background load finished, and is separate
   * from the saved flag that isSetupShown reads.
   */
  private boolean setupShown = false;
  private StepView currentStep;

  public SetupView(
    Activity activity) {
    // The popup is built on the application context, and the Activity is kept apart so the TTS
    // step can start other activities from it.
    super(activity.getApplicationContext());
    this.activity = activity;

    setOutsideTouchable(false);
    getContainer().setBackgroundColor(Theme.getAccentColor());

    // A 10dp unit used both as the card's corner radius and as the margin base, so the card sits
    // 20dp in from each edge.
    int roundness = Dimens.dpToPx(context, 10.0F);

    GradientDrawable cardBackground = new GradientDrawable();
    cardBackground.setColor(Theme.getCardColor());
    cardBackground.setCornerRadius(roundness);

    RelativeLayout.LayoutParams parentLp = new RelativeLayout.LayoutParams(
      ViewGroup.LayoutParams.MATCH_PARENT,
      ViewGroup.LayoutParams.WRAP_CONTENT);
    parentLp.setMargins(roundness * 2, roundness * 2, roundness * 2, roundness * 2);
    parentLp.addRule(RelativeLayout.CENTER_VERTICAL);
    LinearLayout card = new LinearLayout(context);
    card.setOrientation(LinearLayout.VERTICAL);
    card.setLayoutParams(parentLp);
    card.setBackground(cardBackground);
    getContainer().addView(card);

    LinearLayout.LayoutParams stepContainerLp = new LinearLayout.LayoutParams(
      ViewGroup.LayoutParams.MATCH_PARENT,
      ViewGroup.LayoutParams.WRAP_CONTENT);
    stepContainer = new RelativeLayout(context);
    stepContainer.setLayoutParams(stepContainerLp);
    stepContainer.setMinimumHeight(Dimens.dpToPx(context, 160.0F));
    card.addView(stepContainer);

    buttonRow = new LinearLayout(context);
    buttonRow.setOrientation(LinearLayout.HORIZONTAL);
    // With a weight sum of 2 and weight 1 on each button, Previous and Next each take half of the
    // row.
    buttonRow.setWeightSum(2);
    buttonRow.setLayoutParams(
      new LinearLayout.LayoutParams(
        ViewGroup.LayoutParams.MATCH_PARENT,
        ViewGroup.LayoutParams.WRAP_CONTENT));
    card.addView(buttonRow);

    LinearLayout.LayoutParams prevLp = new LinearLayout.LayoutParams(
      ViewGroup.LayoutParams.MATCH_PARENT,
      ViewGroup.LayoutParams.WRAP_CONTENT);
    prevLp.setMargins(roundness, roundness, roundness * 2, roundness);
    prevLp.weight = 1;
    IconButton btnPrev = new IconButton(context);
    btnPrev.setSymbol(Symbol.Backward);
    btnPrev.setText(Strings.get(context, "previous"));
    btnPrev.setLayoutParams(prevLp);
    // INVISIBLE rather than GONE keeps Previous's half of the row, so Next stays on the right
    // while at step 0.
    btnPrev.setVisibility(View.INVISIBLE);
    btnPrev.setOnClickListener(
      view -> this.onPrevClicked(btnPrev, view));
    buttonRow.addView(btnPrev);

    LinearLayout.LayoutParams nextLp = new LinearLayout.LayoutParams(
      ViewGroup.LayoutParams.MATCH_PARENT,
      ViewGroup.LayoutParams.WRAP_CONTENT);
    nextLp.setMargins(roundness * 2, roundness, roundness, roundness);
    nextLp.weight = 1;
    IconButton btnNext = new IconButton(context, true);
    btnNext.setSymbol(Symbol.Forward);
    btnNext.setText(Strings.get(context, "next"));
    btnNext.setLayoutParams(nextLp);
    // This handler also receives btnPrev, not btnNext, so that moving forward can reveal the
    // Previous button.
    btnNext.setOnClickListener(
      view -> this.onNextClicked(btnPrev, view));
    buttonRow.addView(btnNext);

    showStep();
    // Assigned after showStep, which at index 0 never touches it. The cast assumes the task
    // delivers a Boolean.
    listener = given -> onSetupDataLoaded((Boolean) given);
  }

  /**
   * Makes the step for stepIndex visible, building and caching it if needed. It hides the current
   * step first, sliding in the direction of travel.
   */
  private void showStep() {

    // Stays 1 for the very first step. After that it is the signed index difference; for example,
    // Previous from step 2 to step 1 gives -1 for both hide and show.
    int transitionDirection = 1;

    if (currentStep != null) {
      // Leaves a call for the step already on screen without re-animating it.
      if (currentStep.stepId == stepIndex)
        return;
      transitionDirection = stepIndex - currentStep.stepId;
      currentStep.hide(transitionDirection);
    }

    currentStep = findStepForIndex();
    switch (stepIndex) {
      case 0:
        if (currentStep == null) {
          currentStep = new LanguageStep(context);
          steps.add(currentStep);
        }
        break;
      case 1:
        if (currentStep == null) {
          currentStep = new LevelStep(context);
          steps.add(currentStep);
        }
        break;
      case 2:
        if (currentStep == null) {
          currentStep = new FontSizeStep(context);
          steps.add(currentStep);
        }
        break;
      case 3:
        // The loading step is skipped once the setup data has been loaded
        if (currentStep == null) {
          if (!setupShown)
            currentStep = new LoadingStep(context);
          else {
            // stepIndex is moved to 4 so it matches the new step's stepId, which lets later
            // lookups and direction sums line up. The direction was already computed from the old
            // index.
            stepIndex = maxStep;
            currentStep = new TtsCheckStep(context);
          }
          steps.add(currentStep);
          // From here on navigation is no longer manual; only the listener and the final step's
          // buttons move things on.
          buttonRow.setVisibility(View.GONE);
        }
      // Case 3 has no break and runs into this branch. Here nothing more happens, because
      // currentStep is already set by then.
      default:
        if (currentStep == null) {
          currentStep = new TtsCheckStep(context);
          steps.add(currentStep);
          buttonRow.setVisibility(View.GONE);
        }
    }

    if (currentStep != null) {
      // Cached steps are already children of stepContainer, so only new ones are added. Hidden
      // steps stay attached with visibility GONE.
      if (currentStep.getParent() == null)
        stepContainer.addView(currentStep);
      currentStep.show(transitionDirection);
    }
  }

  /**
   * Does nothing until the background load has reported back. After that it saves the flag read by
   * isSetupShown and closes the popup.
   */
  private void markSetupDone() {
    if (setupShown) {
      Prefs.putBooleanPref("isSetupDialogShowedBefore", true);
      dismiss();
    }
  }

  /**
   * Linear search of the cache by stepId. It returns null when the step for stepIndex has not been
   * built yet.
   */
  private StepView findStepForIndex() {
    StepView result = null;

    for (Object obj : steps)
      if (((StepView) obj).stepId == stepIndex) {
        result = ((StepView) obj);
        break;
      }

    return result;
  }

  /**
   * Reads the saved completion flag, false if it was never written, so callers can skip the popup
   * on later launches.
   */
  public static boolean isSetupShown() {
    return Prefs.getBooleanPref("isSetupDialogShowedBefore", false);
  }

  /**
   * Steps back unless already at 0, then hides Previous once the index reaches 0.
   */
  private void onPrevClicked(IconButton button, View view) {
    if (stepIndex > 0) {
      stepIndex--;
      showStep();
    }
    if (stepIndex < 1)
      button.setVisibility(View.INVISIBLE);
  }

  /**
   * Increments while stepIndex is at most maxStep. In practice the button row disappears when step
   * 3 is shown, so taps stop there.
   */
  private void onNextClicked(IconButton button, View view) {
    if (stepIndex <= maxStep) {
      stepIndex++;
      showStep();
    }
    if (stepIndex > 0)
      button.setVisibility(View.VISIBLE);
  }

  /**
   * If the user is waiting on the loading step, it jumps straight to the TTS step. Otherwise case
   * 3 in showStep later skips loading because setupShown is true.
   */
  private void onSetupDataLoaded(Boolean resultOk) {
    setupShown = true;
    if (stepIndex == 3) {
      stepIndex++;
      showStep();
    }
  }

  /**
   * The listener a background task should call with its Boolean result when setup data is ready.
   */
  public BackgroundTask.ResultListener getListener() {
    return listener;
  }

  @Override
  public void show2(View parentView) {
    super.show2(parentView);
  }

  /**
   * Base for every page: a vertical list with shared padding and label style, plus slide-in and
   * slide-out animations.
   */
  private abstract class StepView extends LinearLayout {

    protected final int padding;
    private final LinearLayout.LayoutParams labelParams;
    /**
     * Identifies the page, both for the cache lookup and for computing the slide direction.
     */
    final int stepId;

    private StepView(Context context, int stepId) {
      super(context);
      this.stepId = stepId;
      setOrientation(LinearLayout.VERTICAL);

      padding = Dimens.dpToPx(context, 10.0F);
      labelParams = new LinearLayout.LayoutParams(
        LayoutParams.WRAP_CONTENT,
        LayoutParams.WRAP_CONTENT);
      // One LayoutParams object is shared by every label this step creates through createLabel.
      labelParams.setMargins(
        padding / 2,
        padding,
        0,
        padding / 2);

      RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
        LayoutParams.MATCH_PARENT,
        LayoutParams.WRAP_CONTENT);
      lp.setMargins(
        padding,
        padding,
        padding,
        padding);
      setLayoutParams(lp);
      // Starts hidden, and becomes visible only when the slide-in animation starts.
      setVisibility(View.GONE);
    }

    protected TextView createLabel(String text) {
      TextView label = new TextView(SetupView.this.context);
      label.setTextSize(18);
      label.setAlpha(0.9f);
      label.setText(text);
      label.setTextColor(Theme.getTextColor());
      label.setLayoutParams(labelParams);
      return label;
    }

    public void show(int transitionDirection) {

      AnimatorSet aSet = Animations.slideInFromSide(this, transitionDirection);
      aSet.addListener(new AnimatorListenerAdapter() {

        @Override
        public void onAnimationStart(Animator animation) {
          StepView.this.setVisibility(View.VISIBLE);
        }
      });
      aSet.start();
    }

    /**
     * Sets GONE on both end and cancel, so an interrupted slide-out cannot leave the page visible
     * behind the next one.
     */
    public void hide(int transitionDirection) {

      AnimatorSet aSet = Animations.slideOutToSide(this, transitionDirection);
      aSet.addListener(new AnimatorListenerAdapter() {
        @Override
        public void onAnimationCancel(Animator animation) {
          StepView.this.setVisibility(View.GONE);
        }

        @Override
        public void onAnimationEnd(Animator animation) {
          StepView.this.setVisibility(View.GONE);
        }
      });
      aSet.start();
    }
  }

  /**
   * Step 0: a single button showing the current native language's name and icon. Each tap moves to
   * the next language.
   */
  private class LanguageStep extends StepView {

    private LanguageStep(Context context) {
      super(context, 0);

      TextView yourLangLabel = createLabel(Strings.get(SetupView.this.context, "yourLang"));
      addView(yourLangLabel);

      LinearLayout.LayoutParams btnLp = new LinearLayout.LayoutParams(
        LayoutParams.MATCH_PARENT,
        LayoutParams.WRAP_CONTENT);
      btnLp.setMargins(
        padding / 2,
        padding,
        padding / 2,
        padding);
      IconButton btnNativeLang = new IconButton(SetupView.this.context);
      btnNativeLang.setBackColor(Theme.getCardColor());
      btnNativeLang.setFontColor(Theme.getTextColor());
      btnNativeLang.setLayoutParams(btnLp);
      btnNativeLang.setText(BaseScreen.getAdProvider().getNativeLanguage().getName());
      btnNativeLang.setElevation(padding / 2f);

      int iconSize = Dimens.dpToPx(SetupView.this.context, 48.0F);
      LinearLayout.LayoutParams iconLp = new LinearLayout.LayoutParams(
        LayoutParams.WRAP_CONTENT,
        LayoutParams.WRAP_CONTENT);
      iconLp.width = iconSize;
      iconLp.height = iconSize;
      iconLp.setMargins(
        padding,
        padding,
        padding,
        padding);

      ImageView imgNativeLangIcon = new ImageView(SetupView.this.context);
      imgNativeLangIcon.setLayoutParams(iconLp);
      // Inserted at child position 1 of the IconButton, so the flag icon sits among the button's
      // own views.
      btnNativeLang.addView(imgNativeLangIcon, 1);
      imgNativeLangIcon.setImageResource(BaseScreen.getAdProvider().getNativeLanguage().getIconRes());

      btnNativeLang.setOnClickListener(
        view -> switchLanguage(imgNativeLangIcon, btnNativeLang, view));
      addView(btnNativeLang);
    }

    /**
     * Advances the provider to its next language and saves that code under "nativeLangCode". It
     * then refreshes the icon and name from the provider, so the button always shows what was
     * stored.
     */
    private static void switchLanguage(ImageView imgNativeLangIcon, IconButton btnNativeLang, View view) {
      BaseScreen.getAdProvider().setNativeLanguage(BaseScreen.getAdProvider().getNextLanguage().getCode());
      Prefs.putStringPref("nativeLangCode", BaseScreen.getAdProvider().getNativeLanguage().getCode());
      imgNativeLangIcon.setImageResource(BaseScreen.getAdProvider().getNativeLanguage().getIconRes());
      btnNativeLang.setText(BaseScreen.getAdProvider().getNativeLanguage().getName());
    }
  }

  /**
   * Step 1: a button whose label shows the saved level, with each tap raising it by one.
   */
  private class LevelStep extends StepView {

    private LevelStep(Context context) {
      super(context, 1);

      TextView label = createLabel(Strings.get(SetupView.this.context, "yourLevel"));
      addView(label);

      LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
        LayoutParams.MATCH_PARENT,
        LayoutParams.WRAP_CONTENT);
      lp.setMargins(
        padding / 2,
        padding,
        padding / 2,
        padding);
      IconButton btnLevel = new IconButton(SetupView.this.context);
      // For level 2 the text reads "2", two tabs, then the string stored under key "userLevel2".
      btnLevel.setText(Prefs.getUserLevel() + "\t\t" + Strings.get(SetupView.this.context, "userLevel" + Prefs.getUserLevel()));
      btnLevel.setLayoutParams(lp);
      btnLevel.setElevation(padding / 2f);
      btnLevel.setOnClickListener(
        v -> onLevelClicked(btnLevel, v));
      btnLevel.setElevation(padding / 2f);
      addView(btnLevel);
    }

    /**
     * Writes level plus one, then rebuilds the text from the value read back from Prefs.
     */
    private void onLevelClicked(IconButton button, View view) {
      Prefs.setUserLevel(Prefs.getUserLevel() + 1);
      button.setText(Prefs.getUserLevel() + "\t\t" + Strings.get(SetupView.this.context, "userLevel" + Prefs.getUserLevel()));
    }
  }

  private class FontSizeStep extends StepView {

    private FontSizeStep(Context context) {
      super(context, 2);

      TextView label = createLabel(Strings.get(SetupView.this.context, "fontSize"));
      label.setTextSize(Prefs.getFontSize());
      RelativeLayout headerFrame = new RelativeLayout(SetupView.this.context);
      // Gives the header row a minimum height of 60dp, so small font sizes do not shrink it below
      // that.
      headerFrame.setMinimumHeight(Dimens.dpToPx(SetupView.this.context, 60.0F));
      headerFrame.addView(label);
      addView(headerFrame);

      LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
        LayoutParams.MATCH_PARENT,
        LayoutParams.WRAP_CONTENT);
      lp.setMargins(
        padding / 2,
        padding / 2,
        padding / 2,
        padding * 2);
      // For example, a stored size of 18 gives a rate of (18 - 10) / 20 = 0.4.
      RateBar rateBar = new RateBar(SetupView.this.context, 20);
      // Font sizes 10..30 are mapped onto the bar's 0..1 range
      rateBar.setRate((Prefs.getFontSize() - 10.0F) / 20.0F);
      rateBar.setLayoutParams(lp);
      rateBar.setElevation(padding / 2f);
      rateBar.setOnValueChangedListener(value -> onFontSizeChanged(label, value));
      addView(rateBar);
    }

    /**
     * The inverse mapping: 0.4 * 20 + 10 = 18, 0 gives 10 and 1 gives 30. The label is resized
     * from the value read back from Prefs.
     */
    private static void onFontSizeChanged(TextView label, float value) {
      Prefs.setFontSize(value * 20.0F + 10.0F);
      label.setTextSize(Prefs.getFontSize());
    }
  }

  /**
   * Step 3, shown only while setup data is still loading. It has no buttons and is left only when
   * the listener fires.
   */
  private class LoadingStep extends StepView {

    private LoadingStep(Context context) {
      super(context, 3);

      TextView label = createLabel(Strings.get(SetupView.this.context, "dbInsTitle"));
      addView(label);

      ProgressBar progressBar = new ProgressBar(SetupView.this.context);
      progressBar.setIndeterminate(true);
      progressBar.setLayoutParams(new LinearLayout.LayoutParams(
        LayoutParams.MATCH_PARENT,
        LayoutParams.WRAP_CONTENT));
      // A LightingColorFilter multiplies by the first color and then adds the second, so the
      // spinner takes on the accent color.
      progressBar.getIndeterminateDrawable().setColorFilter(
        new LightingColorFilter(Theme.getAccentColor(), Theme.getAccentColor()));
      addView(progressBar);
    }
  }

  /**
   * Step 4: warns about a missing engine or voice data, offers an install action, and always ends
   * with a start button.
   */
  private class TtsCheckStep extends StepView {

    private TtsCheckStep(Context context) {
      super(context, 4);

      // The no-engine branch runs only when the init state is -1 and TtsHelper also reports no
      // engine available.
      if (TtsHelper.getInitState() == -1 && !TtsHelper.isAvailable()) {
        TextView tvNoTtsEngine = createLabel(
          Strings.get(SetupView.this.context, "notFoundTtsEngineMessage"));
        tvNoTtsEngine.setTextSize(20);
        addView(tvNoTtsEngine);

        IconButton btnInstallEngine = new IconButton(SetupView.this.context);
        btnInstallEngine.setText("Install Google TTS engine");
        btnInstallEngine.setSymbol(Symbol.Download);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
          LayoutParams.WRAP_CONTENT,
          LayoutParams.WRAP_CONTENT);
        lp.setMargins(
          padding,
          padding * 2,
          padding,
          padding * 2);
        lp.gravity = Gravity.CENTER_HORIZONTAL;
        btnInstallEngine.setLayoutParams(lp);
        btnInstallEngine.setOnClickListener(
          view -> onInstallTtsClicked(
            view));
        addView(btnInstallEngine);
      } else {

        // Despite its name, nativeLang holds the provider's source language code, normalized the
        // same way as the target.
        String nativeLang = TtsHelper.normalizeLanguage(BaseScreen.getAdProvider().getSourceLanguage().getCode());
        String targetLang = TtsHelper.normalizeLanguage(BaseScreen.getAdProvider().getTargetLanguage().getCode());

        Boolean result[] = TtsHelper.checkVoices(nativeLang, targetLang);
        // The voice warning appears only if checkVoices returned an array and, for either
        // language, no voice was found while TtsHelper supports that language.
        if (result != null && ((!result[0] && TtsHelper.isSupported(nativeLang))
          || (!result[1] && TtsHelper.isSupported(targetLang)))) {
          TextView tvVoiceConfirm = createLabel(
            Strings.get(SetupView.this.context, "missingVoiceData"));
          tvVoiceConfirm.setTextSize(23);
          addView(tvVoiceConfirm);

          TextView tvAdvice = createLabel(
            Strings.get(SetupView.this.context, "missingVoiceDataMessage") +
              (!result[0] ? new Locale(nativeLang).getDisplayName() : new Locale(targetLang).getDisplayName()));
          addView(tvAdvice);

          IconButton btnInstallVoiceData = new IconButton(SetupView.this.context);
          btnInstallVoiceData.setSymbol(Symbol.Download);
          btnInstallVoiceData.setText(Strings.get(SetupView.this.context, "installVoiceData"));
          LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
            LayoutParams.WRAP_CONTENT,
            LayoutParams.WRAP_CONTENT);
          lp.setMargins(
            padding,
            padding * 2,
            padding,
            padding * 2);
          lp.gravity = Gravity.CENTER_HORIZONTAL;
          btnInstallVoiceData.setLayoutParams(lp);
          btnInstallVoiceData.setElevation(padding / 2f);
          btnInstallVoiceData.setOnClickListener(
            view -> onInstallVoiceDataClicked(
              view));
          addView(btnInstallVoiceData);
        }
      }

      // Added in every branch, so the user can always finish setup from this page.
      IconButton btnStart = new IconButton(SetupView.this.context);
      btnStart.setSymbol(Symbol.Check);
      btnStart.setText(Strings.get(SetupView.this.context, "letsStart"));
      LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
        LayoutParams.WRAP_CONTENT,
        LayoutParams.WRAP_CONTENT);
      lp.setMargins(padding, padding * 2, padding, padding * 2);
      lp.gravity = Gravity.CENTER_HORIZONTAL;
      btnStart.setLayoutParams(lp);
      btnStart.setElevation(padding / 2f);
      btnStart.setOnClickListener(
        view -> this.onStartClicked(view));
      addView(btnStart);
    }

    /**
     * Clears the TTS engine and completes setup before leaving for the store page. A missing store
     * app shows a banner instead.
     */
    private void onInstallTtsClicked(View view) {
      TtsHelper.clearEngine();
      markSetupDone();
      try {
        final String appPackageName =
          "com.google.android.tts";
        // Started from the Activity, since starting an activity from an application context needs
        // FLAG_ACTIVITY_NEW_TASK.
        activity.startActivity(
          new Intent(Intent.ACTION_VIEW,
            Uri.parse("market://details?id=" + appPackageName)));
      } catch (ActivityNotFoundException e) {
        SlideBanner.showMessageWithIcon(parentGroup, "Play Store is not installed on device!", Symbol.Exclamation);
      }
    }

    /**
     * Completes setup, then asks the system to open the TTS engine's voice-data installer. Any
     * failure shows a banner and is logged.
     */
    private void onInstallVoiceDataClicked(View view) {
      markSetupDone();
      try {
        Intent intent = new Intent();
        intent.setAction("android.speech.tts.engine.INSTALL_TTS_DATA");
        activity.startActivity(intent);
      } catch (Exception e) {
        SlideBanner.showMessageWithIcon(parentGroup, "Text-to-speech engine settings cannot open.", Symbol.Exclamation);
        Analytics.logError("LastStage.btnTtsSettings", e);
      }
    }

    /**
     * Finishes setup through markSetupDone, which closes the popup once the load has completed.
     */
    private void onStartClicked(View view) {
      markSetupDone();
    }
  }
}
