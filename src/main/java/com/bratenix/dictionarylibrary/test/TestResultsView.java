/*
 * Shows the results of a finished test in a popup with three columns: the question, the correct
 * answer and the user's answer, which is coloured by whether it was correct. setWords opens the
 * popup and fills a list whose adapter keeps a full copy of the items, so the "wrong only" toggle
 * can filter the rows and restore them. Tapping a row adds a row of action icons built from the
 * stored training item: delete, memorized, bookmark, add to favorites, add word, open details and
 * speak. Leave and refresh report -1 or 1 through OnStepListener and then close the popup; when
 * the popup is built with onlyOk, a single OK button just closes it.
 */
package com.bratenix.dictionarylibrary.test;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bratenix.dictionarylibrary.controls.BaseCard;
import com.bratenix.dictionarylibrary.controls.SearchResultPanel;
import com.bratenix.dictionarylibrary.training.AddWordView;
import com.bratenix.dictionarylibrary.training.TrainingDbHelper;
import com.bratenix.dictionarylibrary.training.TrainingItem;
import com.bratenix.dictionarylibrary.training.TrainingRecordDatabase;

import app.base.BaseScreen;
import app.dialog.BasePopup;
import app.dialog.MessageDialog;
import app.dialog.SlideBanner;
import app.dictionary.Content;
import app.dictionary.Dictionary;
import app.dictionary2.DictionaryEntry;
import app.dictionary2.FavoritesDatabase;
import app.language.Language;
import app.listener.Analytics;
import app.listener.TtsHelper;

import java.util.ArrayList;

import app.icon.IconButton;
import app.icon.IconView;
import app.icon.Symbol;
import app.icon.ToggleCheckBox;

import app.util.Dimens;
import app.util.Prefs;
import app.util.Strings;
import app.util.Theme;

public class TestResultsView  extends BasePopup {
	
	/**
	 * Receives -1 when the user leaves and 1 when the user asks for a refresh.
	 */
	public interface OnStepListener {
		void step(int step);
	}
	
	private final ListView listView;
	/**
	 * Created on first use by onOpenDetailClicked and reused after that.
	 */
	private SearchResultPanel detailDialog;
	/**
	 * Kept because the detail panel and the add-word view are built from the activity, while the
	 * popup itself uses the application context.
	 */
	private final Activity activity;
	private OnStepListener listener;
	
	public TestResultsView(Activity activity) {
		this(activity, false);
	}
	
	/**
	 * When onlyOk is true the footer has one OK button; otherwise it has leave and refresh buttons
	 * side by side.
	 */
	public TestResultsView(Activity activity, boolean onlyOk) {
		super(activity.getApplicationContext());
		this.activity = activity;
		this.setOutsideTouchable(false);
		int sp = Dimens.dpToPx(context, 10);
		int mp = Dimens.dpToPx(context, 5);
		int bc = Theme.cardColor();
		int fc = Theme.primaryTextColor();

		GradientDrawable rd = new GradientDrawable();
		rd.setColor(bc);
		rd.setCornerRadius(sp);

		RelativeLayout.LayoutParams lp2 = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		lp2.setMargins(mp, sp, mp, sp);
		lp2.addRule(RelativeLayout.CENTER_VERTICAL);
		
		LinearLayout bx = new LinearLayout(context);
		bx.setOrientation(LinearLayout.VERTICAL);
		bx.setBackground(rd);
		bx.setLayoutParams(lp2);
		bx.setElevation(mp);
		
		LinearLayout.LayoutParams lp3 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		lp3.setMargins(mp, sp, mp, sp);
		LinearLayout hLay = new LinearLayout(context);
		hLay.setOrientation(LinearLayout.HORIZONTAL);
		// Each header label has weight 1 out of a sum of 3, so the labels take equal thirds, the
		// same split as the three text columns in each WordRowView.
		hLay.setWeightSum(3);
		hLay.setLayoutParams(lp3);
		bx.addView(hLay);
		
		LinearLayout.LayoutParams lp4 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		lp4.weight = 1;
		lp4.gravity = Gravity.CENTER_HORIZONTAL;
		lp4.setMargins(mp / 2,0, mp / 2,0);
		
		String[] labels = new String[] {
			Strings.get(context, "question"),
			Strings.get(context, "correctAnswer"),
			Strings.get(context, "yourAnswer")
		};
		for (String text : labels) {
			TextView tx = new TextView(context);
			// The header cells use the card colour at alpha 25 as a faint tint behind the labels.
			tx.setBackgroundColor(Theme.withAlpha(25, bc));
			tx.setTextColor(fc);
			tx.setTextSize(15);
			tx.setLayoutParams(lp4);
			tx.setText(text);
			tx.setSingleLine(true);
			hLay.addView(tx);
		}
			
		LinearLayout.LayoutParams lp5 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		lp5.weight = 1;
		
		listView = new ListView(context);
		listView.setLayoutParams(lp5);
		listView.setDividerHeight(0);
		// The click only reaches rows that are WordRowView instances, which getView always
		// creates.
		listView.setOnItemClickListener((parent, v, position, id) -> onRowClicked(parent,v,position,id));
		
		bx.addView(listView);
		
		LinearLayout.LayoutParams lp6 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		lp6.gravity = Gravity.RIGHT;
		lp6.setMargins(mp, mp, sp, mp);
		
		ToggleCheckBox cb = new ToggleCheckBox(context);
		cb.setTextSize(16);
		cb.setText(Strings.get(context, "showOnlyWrongs"));
		cb.setLayoutParams(lp6);
		cb.setElevation(mp);
		cb.setOnCheckedChangedListener((v,c) -> onWrongOnlyToggled(v,c));
		bx.addView(cb);
		
		if(onlyOk) {
			LinearLayout.LayoutParams lp8 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			lp8.setMargins(sp, 0, sp, sp);
			lp8.gravity = Gravity.CENTER_HORIZONTAL;
			IconButton btn = new IconButton(context);
			btn.setBackColor(Theme.accentColor());
			btn.setFontColor(bc);
			btn.setText(Strings.get(context, "ok"));
			btn.setSymbol(Symbol.Check);
			btn.setTextSize(19f);
			btn.setLayoutParams(lp8);
			btn.setElevation(mp);
			btn.setOnClickListener(this::onOkClicked);
			bx.addView(btn);
		}
		else {
			LinearLayout hLay2 = new LinearLayout(context);
			hLay2.setOrientation(LinearLayout.HORIZONTAL);
			hLay2.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			hLay2.setWeightSum(2);
			bx.addView(hLay2);
			
			LinearLayout.LayoutParams lp7 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			// Width 0 with weight 1 out of a sum of 2 gives each of the two buttons half the row.
			// Both buttons share these params.
			lp7.width = 0;
			lp7.weight = 1;
			lp7.setMargins(sp, 0, sp, sp);
			IconButton btn = new IconButton(context);
			btn.setBackColor(Theme.accentColor());
			btn.setFontColor(bc);
			btn.setText(Strings.get(context, "leave"));
			btn.setSymbol(Symbol.LogOut);
			btn.setTextSize(19f);
			btn.setLayoutParams(lp7);
			btn.setElevation(mp);
			btn.setOnClickListener(this::onLeaveClicked);
			hLay2.addView(btn);
	
			IconButton btn2 = new IconButton(context);
			btn2.setBackColor(Theme.accentColor());
			btn2.setFontColor(bc);
			btn2.setText(Strings.get(context, "refresh"));
			btn2.setSymbol(Symbol.Refresh);
			btn2.setTextSize(19f);
			btn2.setLayoutParams(lp7);
			btn2.setElevation(mp);
			btn2.setOnClickListener(this::onRefreshClicked);
			hLay2.addView(btn2);
		}
		
		// The finished card is placed in the popup's container as its only content.
		ViewGroup vg = getContainer();
		vg.addView(bx);
	}
	
	private void onWrongOnlyToggled(ToggleCheckBox view, boolean checked) {
		// Before setWords runs there is no adapter, so toggling the box does nothing.
		if(listView.getAdapter() == null) return;
		WordListAdapter adp = (WordListAdapter) listView.getAdapter();
		if(checked) adp.showWrongOnly();
		else adp.showAll();
	}

	/**
	 * Each tap asks the row to add its action icons; showActions ignores repeat taps.
	 */
	private static void onRowClicked(AdapterView parent, View v, int position, long id) {
		if(v instanceof WordRowView) {
			WordRowView vw = (WordRowView) v;
			vw.showActions();
		}
	}
	
	private void onOkClicked(View view) {
		dismiss();
	}
	
	/**
	 * Reports -1 to the listener, if one is set, before closing. Without a listener the button
	 * just closes the popup.
	 */
	private void onLeaveClicked(View view) {
		if(listener != null) {
			listener.step(-1);
		}
		dismiss();
	}
	
	/**
	 * Reports 1 to the listener, if one is set, before closing.
	 */
	private void onRefreshClicked(View view) {
		if(listener != null) {
			listener.step(1);
		}
		dismiss();
	}
	
	public void setStepListener(OnStepListener listener) {
		this.listener = listener;
	}
	
	/**
	 * A null list leaves the popup unshown. Otherwise the popup is shown at the anchor and then
	 * filled with a new adapter, which also resets any wrong-only filter.
	 */
	public void setWords(View anchor, ArrayList<TestItem> items) {
		if(items == null) return;
		super.show2(anchor);
		WordListAdapter adp = new WordListAdapter(items);
		listView.setAdapter(adp);
	}
	
	/**
	 * The rows it displays are a filtered view of the items field, which is never changed after
	 * construction.
	 */
	private class WordListAdapter extends ArrayAdapter {
		
		private final ArrayList<TestItem> items;
		
		/**
		 * Rebuilds the displayed rows from the full copy, so every item returns after a filter.
		 */
		public void showAll() {
			clear();
			addAll(items);
		}
		
		/**
		 * Keeps only the items whose status is Wrong. For example, five results with two wrong
		 * answers show two rows, and showAll brings back all five.
		 */
		public void showWrongOnly() {
			clear();
			ArrayList<TestItem> vis = new ArrayList<>();
			for(TestItem i : items) {
				if(i.getStatus() == AnswerState.Wrong)
					vis.add(i);
			}
			addAll(vis);
		}
		
		public WordListAdapter(ArrayList<TestItem> items) {
			// ArrayAdapter works on the list it is given, and clear() empties that list. Passing a
			// copy keeps the caller's list and the items field intact when the rows are filtered.
			super(context, android.R.layout.simple_list_item_1, new ArrayList<>(items));
			this.items = (ArrayList) items.clone();
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A recycled row is bound again; bind removes any action row left over from the item
			// it showed before.
			WordRowView itemView = convertView == null ? new WordRowView(context) : (WordRowView) convertView;
			itemView.bind((TestItem) getItem(position));
			return itemView;
		}
	}
	
	/**
	 * One result row: three weighted text columns in a card, with an action row added below them
	 * when the row is tapped.
	 */
	private class WordRowView extends BaseCard {
		
		private final TextView headwordView;
		private final TextView translationView;
		private final TextView answerView;
		private TestItem word;
		/**
		 * True once the action row has been built, so a second tap does not add another row.
		 */
		private boolean loaded = false;

		public WordRowView(Context context) {
			super(context, 1);
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			lp.gravity = Gravity.CENTER_VERTICAL;
			// The outer edges get double spacing, and the vertical margins add the corner radius
			// so the text clears the card's rounded corners.
			lp.setMargins(spacing * 2, spacing + cornerRadius, spacing, spacing + cornerRadius);
			lp.weight = 1;
			headwordView = new TextView(context);
			headwordView.setLayoutParams(lp);
			headwordView.setTextSize(Prefs.getFontSize() - 1f);
			headwordView.setTextColor(Theme.primaryTextColor());
			
			LinearLayout.LayoutParams lp2 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			lp2.gravity = Gravity.CENTER_VERTICAL;
			lp2.setMargins(spacing, spacing + cornerRadius, spacing, spacing + cornerRadius);
			lp2.weight = 1;
			translationView = new TextView(context);
			translationView.setLayoutParams(lp2);
			translationView.setTextSize(Prefs.getFontSize() - 2f);
			translationView.setTextColor(Theme.secondaryTextColor());
			
			LinearLayout.LayoutParams lp3 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			lp3.gravity = Gravity.CENTER_VERTICAL;
			lp3.setMargins(spacing, spacing + cornerRadius, spacing * 2, spacing + cornerRadius);
			lp3.weight = 1;
			answerView = new TextView(context);
			answerView.setLayoutParams(lp3);
			answerView.setTextSize(Prefs.getFontSize() - 2f);
			answerView.setTextColor(Theme.secondaryTextColor());
			
			LinearLayout.LayoutParams vlp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			LinearLayout hLay = new LinearLayout(context);
			hLay.setOrientation(LinearLayout.HORIZONTAL);
			hLay.setLayoutParams(vlp);
			hLay.setWeightSum(3);
			hLay.addView(headwordView);
			hLay.addView(translationView);
			hLay.addView(answerView);
			content.addView(hLay);
		}
		
		public void showActions() {
			if(word == null) return;
			if(loaded) return;
			loaded = true;
			TrainingDbHelper db = TrainingDbHelper.getInstance(context);
			// The stored training item is looked up by the value of the test item's getScore. If
			// nothing is found, no icons appear, but loaded stays true.
			TrainingItem item = db.getItemById(word.getScore());
			if(item == null) return;
			
			LinearLayout.LayoutParams vlp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			vlp.gravity = Gravity.CENTER_HORIZONTAL;
			LinearLayout hLay = new LinearLayout(context);
			hLay.setOrientation(LinearLayout.HORIZONTAL);
			hLay.setLayoutParams(vlp);
			hLay.setWeightSum(3);
			// the tag marks this row as the action row for removeActions
			hLay.setTag("o");
			content.addView(hLay);
			
			LinearLayout.LayoutParams iplp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			iplp.setMargins(cornerRadius, 0, 0, 0);
			final IconView btnDelete = createIconButton(context, Symbol.TrashBold);
			// Delete is disabled for items already marked answered, which is also how an item is
			// marked after a successful removal.
			btnDelete.setEnabled(!item.isAnswered());
			btnDelete.setLayoutParams(iplp);
			btnDelete.setOnClickListener((v) -> onDeleteClicked(btnDelete, item, v));
			hLay.addView(btnDelete);
			
			final IconView btnHeart = createIconButton(context, item.isMemorized() ? Symbol.Heart : Symbol.HeartEmpty);
			btnHeart.setForeground(item.isMemorized() ? Theme.highlightColor : Theme.mutedColor());
			btnHeart.setLayoutParams(iplp);
			btnHeart.setOnClickListener((v) -> onHeartClicked(item, btnHeart, v));
			hLay.addView(btnHeart);
			
			final IconView btnMark = createIconButton(context, item.isBookmarked() ? Symbol.Bookmark : Symbol.BookmarkEmpty);
			btnMark.setForeground(item.isBookmarked() ? Theme.accentColor() : Theme.mutedColor());
			btnMark.setLayoutParams(iplp);
			btnMark.setOnClickListener((v) -> onBookmarkClicked(item, btnMark, v));
			hLay.addView(btnMark);
			
			FavoritesDatabase favDb = FavoritesDatabase.getInstance(context);
			String lang1 = BaseScreen.getAdProvider().getFrom().getCode();
			// The favourite check uses whichever of the item's two words is in the current source
			// language.
			boolean added = favDb.isFavorite(lang1, item.getLangCode1().equals(lang1) ? item.getWord1() : item.getWord2());
			
			final IconView binBtn = createIconButton(context, added ? Symbol.Star : Symbol.StarEmpty);
			binBtn.setDisabledForeground(Theme.disabledColor);
			// Once a word is a favourite the star is disabled, since onStarClicked can only add
			// entries.
			binBtn.setEnabled(!added);
			binBtn.setLayoutParams(iplp);
			binBtn.setOnClickListener((v) -> onStarClicked(binBtn, item, v));
			hLay.addView(binBtn);
			
			final IconView binBtn2 = createIconButton(context, Symbol.Plus);
			binBtn2.setLayoutParams(iplp);
			binBtn2.setOnClickListener((v) -> onDetailsClicked(item, v));
			hLay.addView(binBtn2);
			
			final IconView binBtn3 = createIconButton(context, Symbol.Info);
			binBtn3.setLayoutParams(iplp);
			binBtn3.setOnClickListener((v) -> onOpenDetailClicked(item, v));
			hLay.addView(binBtn3);
			
			final IconView binBtn2b = createIconButton(context, Symbol.VolumeUp);
			binBtn2b.setLayoutParams(iplp);
			binBtn2b.setOnClickListener((v) -> onSpeakClicked(item, v));
			hLay.addView(binBtn2b);
		}
		
		/**
		 * Speaks the word in the source language: word1 if the item's first language code matches
		 * the source language, otherwise word2.
		 */
		private static void onSpeakClicked(final TrainingItem item, View v) {
			String word = item.getLangCode1().equals(BaseScreen.getAdProvider().getFrom().getCode()) ? 
					item.getWord1() : item.getWord2();
			TtsHelper.speak(word, BaseScreen.getAdProvider().getFrom().getCode());
		}
		
		/**
		 * Shows the dictionary entry in the shared detail panel. Users with premium access also
		 * see the word's training record.
		 */
		private void onOpenDetailClicked(final TrainingItem item, View v) {
			String word = item.getLangCode1().equals(BaseScreen.getAdProvider().getFrom().getCode()) ? 
				item.getWord1() : item.getWord2();
			Content cnt = Dictionary.getWordContent(context, word, BaseScreen.getAdProvider().getFrom(), BaseScreen.getAdProvider().getTo());
			if(cnt != null) {
				if(detailDialog == null)
					detailDialog = new SearchResultPanel(activity);
				detailDialog.showResult(cnt);
				showChild(detailDialog);
				
				if(Prefs.hasPremiumAccess()) {
					TrainingRecordDatabase db =  TrainingRecordDatabase.getInstance(context);
					detailDialog.showRecord(db.getRecordByWordId(item.getId()));
				}
			}
			else
				SlideBanner.showMessageWithIcon(getContainer(), "The word not found!", Symbol.Exclamation);
		}
		
		/**
		 * Opens an add-word view filled with the dictionary content for the source-language word,
		 * or shows a banner if the dictionary has no entry for it.
		 */
		private void onDetailsClicked(final TrainingItem item, View v) {
			String word = item.getLangCode1().equals(BaseScreen.getAdProvider().getFrom().getCode()) ? 
				item.getWord1() : item.getWord2();
			Content cnt = Dictionary.getWordContent(context, word, BaseScreen.getAdProvider().getFrom(), BaseScreen.getAdProvider().getTo());
			if(cnt != null) {
				AddWordView addw = new AddWordView(activity);
				addw.bind(cnt);
				showChild(addw);
			}
			else
				SlideBanner.showMessageWithIcon(getContainer(), "The word not found in the database!", Symbol.Exclamation);
		}
		
		/**
		 * Marks the star filled and disabled before writing, so a second tap cannot add the same
		 * entry twice. The word and its translation are picked by language code, the same way as
		 * in the other actions.
		 */
		private void onStarClicked(final IconView view, final TrainingItem item, View v) {
			view.setSymbol(Symbol.Star);
			view.setEnabled(false);
			DictionaryEntry entry = new DictionaryEntry();
			String word = item.getLangCode1().equals(BaseScreen.getAdProvider().getFrom().getCode()) ? 
					item.getWord1() : item.getWord2();
			String translation = item.getLangCode1().equals(BaseScreen.getAdProvider().getFrom().getCode()) ? 
					item.getWord2() : item.getWord1();
			entry.setWord(word);
			entry.setTranslation(translation);
			entry.setFromLanguage(Language.toCode(BaseScreen.getAdProvider().getFrom()));
			entry.setToLanguage(Language.toCode(BaseScreen.getAdProvider().getTo()));
			
			FavoritesDatabase favDb = FavoritesDatabase.getInstance(context);
			favDb.addEntry(entry);
			
			SlideBanner.showMessageWithIcon(getContainer(), 
				Strings.get(context, "addedFavs") + " : " + entry.getWord(), Symbol.Star);
		}
		
		/**
		 * The button stays disabled while the confirmation dialog is open. Its state is set again
		 * in the result listener once the dialog returns.
		 */
		private void onDeleteClicked(final IconView view, final TrainingItem item, View v) {
			view.setEnabled(false);
			if(item.isAnswered()) return;
			MessageDialog md = new MessageDialog(context);
			md.setOkIcon(Symbol.TrashBold);
			md.setOkText(Strings.get(context, "delete"));
			md.setTitle(Strings.get(context, "areYouSure"));
			md.setMessage(Strings.get(context, "wordDeletingMessage"));
			md.setResultListener((dialog, result) -> { 
				if(result == MessageDialog.Result.OK) {
					TrainingDbHelper db = TrainingDbHelper.getInstance(context);
					boolean ok = db.removeItem(item);
					if(ok) {
						// After a successful removal the item is marked answered, so the line
						// below keeps delete disabled. If removal fails, a "too few words" banner
						// is shown and the button is enabled again.
						item.markAnswered();
						SlideBanner.showMessageWithDuration(parentGroup, Strings.get(context, "deleted"), Symbol.Exclamation, 2000);
						Analytics.logEvent(context, "WL_removed");	
					}
					else
						SlideBanner.showMessageWithDuration(parentGroup, Strings.get(context, "tooFewWords"), Symbol.Exclamation, 3000);
				}
				view.setEnabled(!item.isAnswered());
			});
			showChild(md);
		}
		
		/**
		 * Flips the memorized flag, updates the icon and its colour to match, and saves the item.
		 * Each tap writes to the database.
		 */
		private void onHeartClicked(final TrainingItem item, final IconView view, View v) {
			item.setMemorized(!item.isMemorized());
			view.setSymbol(item.isMemorized() ? Symbol.Heart : Symbol.HeartEmpty);
			view.setForeground(item.isMemorized() ? Theme.highlightColor : Theme.mutedColor());
			TrainingDbHelper db = TrainingDbHelper.getInstance(context);
			db.updateItem(item);
		}
		
		/**
		 * Bookmark works like the heart: flip the flag, update the icon and save.
		 */
		private void onBookmarkClicked(final TrainingItem item, final IconView view, View v) {
			item.setBookmarked(!item.isBookmarked());
			view.setSymbol(item.isBookmarked() ? Symbol.Bookmark : Symbol.BookmarkEmpty);
			view.setForeground(item.isBookmarked() ? Theme.accentColor() : Theme.mutedColor());
			TrainingDbHelper db = TrainingDbHelper.getInstance(context);
			db.updateItem(item);
		}
		
		/**
		 * Removes the last child of the card only if it carries a tag, which only the action row
		 * does, and then clears loaded so a later tap can rebuild it.
		 */
		private void removeActions() {
			if(!loaded) return;
			if(content.getChildAt(content.getChildCount() - 1).getTag() != null) {
				content.removeViewAt(content.getChildCount() - 1);
				loaded = false;
			}
		}
		
		/**
		 * Called for every new or recycled row. The action row is removed first so a recycled row
		 * never shows icons that belong to another item.
		 */
		public void bind(TestItem word) {
			this.word = word;
			removeActions();
			if(word != null) {
				headwordView.setText(word.getQuestion());
				translationView.setText(word.getAnswer());
				answerView.setText(word.getHint());
				// The user's answer is green-style correctColor when the status is Correct and
				// wrongColor for any other status.
				answerView.setTextColor(word.getStatus() == AnswerState.Correct ? 
					Theme.correctColor : Theme.wrongColor);
			}
		}
	}
}
