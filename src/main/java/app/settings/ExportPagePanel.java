/*
 * Builds a settings screen that exports a word list to a file and hands the file to the system
 * share sheet. The constructor lays out a list spinner, a format spinner, a language direction
 * view, an encoding spinner and a send button. A click runs onExportClick, which goes through
 * buildPairs, then one of toCsv, toTsv, toXml or toHtml, then writeFile, then shareFile.
 * buildPairs puts a header pair of language names at index 0, and every renderer depends on it.
 * The encoding spinner's current choice is read both for the bytes written and for the charset
 * declared inside XML and HTML output.
 */
package app.settings;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.core.app.ShareCompat;
import androidx.core.content.FileProvider;

import app.base.BaseScreen;
import app.dialog.SlideBanner;
import app.dictionary2.DictionaryEntry;
import app.dictionary2.FavoritesDatabase;
import app.listener.Analytics;
import app.setup.FilterDialogView.FilterSelection;
import app.setup.PremiumUpsellView;

import com.bratenix.dictionarylibrary.controls.LanguageDirectionView;
import com.bratenix.dictionarylibrary.training.ListSpinner;
import com.bratenix.dictionarylibrary.training.TrainingDbHelper;
import com.bratenix.dictionarylibrary.training.TrainingItem;
import com.bratenix.dictionarylibrary.training.WordListManager;
import com.bratenix.dictionarylibrary.training.WordListManager.WordList;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.util.ArrayList;

import app.icon.IconButton;
import app.icon.Symbol;

import app.language.Language;

import app.util.Dimens;
import app.util.Prefs;
import app.util.Strings;
import app.util.Theme;

import ui.widgets.SpinnerField;

public class ExportPagePanel extends BaseScreen {

	/**
	 * Holds the word lists from WordListManager with a favorites entry prepended, so the first
	 * item is always favorites.
	 */
	private final ListSpinner dictionarySpinner;
	/**
	 * The selected string is the extension with its leading dot. It serves both as the file name
	 * suffix and as the switch key in onExportClick.
	 */
	private final SpinnerField formatSpinner;
	/**
	 * The selected string is used as a charset name by writeFile and is also written into the XML
	 * and HTML headers.
	 */
	private final SpinnerField encodingSpinner;

	public ExportPagePanel(Activity activity) {
		super(activity,false,true,false);
		
		// 10dp converted to pixels. Multiples of it (x2, x3, /2) set all spacing on this screen.
		final int margin = Dimens.dpToPx(this.appContext, 10);
		
		ScrollView scrollView = new ScrollView(this.appContext);
		RelativeLayout.LayoutParams scrollLayoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		scrollView.setLayoutParams(scrollLayoutParams);
		scrollView.setPadding(0,0,0,margin*2);
		// With clipping off, content can scroll into the bottom padding instead of being cut at
		// it.
		scrollView.setClipToPadding(false);
		scrollView.setVerticalScrollBarEnabled(false);
		scrollView.setHorizontalScrollBarEnabled(false);
		this.getContentLayout().addView(scrollView);

		FrameLayout.LayoutParams mainLayoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		mainLayoutParams.setMargins(margin*2, 0, margin*2, 0);

		LinearLayout mainLayout = new LinearLayout(this.appContext);
		mainLayout.setOrientation(LinearLayout.VERTICAL);
		mainLayout.setLayoutParams(mainLayoutParams);
		scrollView.addView(mainLayout);
		
		// Header message
		TextView header = new TextView(this.appContext);
		header.setTextSize(18);
		header.setAlpha(0.8f);
		header.setText(Strings.get(this.appContext, "exportPageMessage"));
		header.setTextColor(Theme.getTextColor());

		LinearLayout.LayoutParams linearParams2 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		linearParams2.gravity = Gravity.CENTER_HORIZONTAL;
		linearParams2.setMargins(0, margin*2, 0, margin*2);
		header.setLayoutParams(linearParams2);

		mainLayout.addView(header);

		LinearLayout selectRowLayout = new LinearLayout(this.appContext);
		selectRowLayout.setOrientation(LinearLayout.HORIZONTAL);

		ViewGroup.LayoutParams selectRowLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);

		selectRowLayout.setLayoutParams(selectRowLayoutParams);
		// Together with the weights 1.9 and 1.1 and a width of 0, the list spinner gets about 63%
		// of the row (1.9/3) and the format spinner about 37%.
		selectRowLayout.setWeightSum(3);

		mainLayout.addView(selectRowLayout);

		this.dictionarySpinner = new ListSpinner(this.appContext);

		LinearLayout.LayoutParams spinnerLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		spinnerLayoutParams.setMargins(0, 0, margin/2, 0);
		spinnerLayoutParams.weight = 1.9f;
		spinnerLayoutParams.width = 0;

		this.dictionarySpinner.setLayoutParams(spinnerLayoutParams);

		@SuppressWarnings("unchecked")
		ArrayList<WordList> items = (ArrayList<WordList>)WordListManager.getInstance().getLists().clone();
		// buildPairs treats a list id of -1 as favorites, and this entry's text starts with -1.
		items.add(0, new WordList("-1|" + Strings.get(this.appContext, "title_activity_favorites")));

		this.dictionarySpinner.setItems(items);

		selectRowLayout.addView(this.dictionarySpinner);

		this.formatSpinner = new SpinnerField(this.appContext);

		LinearLayout.LayoutParams spinnerLayoutParams2 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		spinnerLayoutParams2.weight = 1.1f;
		spinnerLayoutParams2.width = 0;

		this.formatSpinner.setLayoutParams(spinnerLayoutParams2);

		// These strings must match the cases in onExportClick. ".txt" is rendered tab-separated by
		// toTsv.
		ArrayAdapter<String> arrayAdapter = new ArrayAdapter<>(this.appContext, android.R.layout.simple_spinner_dropdown_item, new String[] { ".csv", ".txt", ".xml", ".html" });
		this.formatSpinner.setAdapter(arrayAdapter);

		selectRowLayout.addView(this.formatSpinner);
		
		TextView tvSubHeaderDirection = new TextView(this.appContext);
		tvSubHeaderDirection.setTextSize(18);
		tvSubHeaderDirection.setAlpha(0.8f);
		tvSubHeaderDirection.setText(Strings.get(this.appContext, "changeDirection"));
		tvSubHeaderDirection.setTextColor(Theme.getTextColor());

		LinearLayout.LayoutParams linearParams3 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		linearParams3.gravity = Gravity.LEFT;
		linearParams3.setMargins(0, margin*2, 0, margin);
		tvSubHeaderDirection.setLayoutParams(linearParams3);

		mainLayout.addView(tvSubHeaderDirection);

		final LanguageDirectionView directionView = new LanguageDirectionView(this.appContext);
		// Starts from the ad provider's language pair. The user may change it, and the click
		// handler reads the view's current languages.
		directionView.setLanguages(getAdProvider().getFromLanguage(), getAdProvider().getToLanguage());

		LinearLayout.LayoutParams linearParams4 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		linearParams4.gravity = Gravity.CENTER_HORIZONTAL;
		directionView.setLayoutParams(linearParams4);

		GradientDrawable shape = new GradientDrawable();
		shape.setColor(Theme.getBackgroundColor());
		shape.setCornerRadius(margin/2.0f);

		directionView.setBackground(shape);

		mainLayout.addView(directionView);
		
		// Encoding
		TextView tvEncoding = new TextView(this.appContext);
		tvEncoding.setTextSize(18);
		tvEncoding.setAlpha(0.8f);
		tvEncoding.setText("Encoding");
		tvEncoding.setTextColor(Theme.getTextColor());
		// Shares the layout params object of the direction subheader, so both labels get the same
		// margins.
		tvEncoding.setLayoutParams(linearParams3);
		mainLayout.addView(tvEncoding);
		
		this.encodingSpinner = new SpinnerField(this.appContext);
		LinearLayout.LayoutParams spinnerLayoutParams3 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		spinnerLayoutParams3.setMargins(0, margin, 0, 0);
		this.encodingSpinner.setLayoutParams(spinnerLayoutParams3);
		// Each name is passed to OutputStreamWriter. A name the runtime does not support throws
		// there, and writeFile catches the exception and returns null.
		ArrayAdapter<String> arrayAdapter2 = new ArrayAdapter<>(this.appContext, android.R.layout.simple_spinner_dropdown_item, new String[] { "UTF-8", "UTF-16", "UTF-32", "ISO_8859_1", "US-ASCII" });
		this.encodingSpinner.setAdapter(arrayAdapter2);
		mainLayout.addView(this.encodingSpinner);

		/**
		 * Send button
		 */
		LinearLayout.LayoutParams linearParams7 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		linearParams7.gravity = Gravity.CENTER_HORIZONTAL;
		linearParams7.setMargins(0, margin*3, 0, 0);

		IconButton btnSend = new IconButton(this.appContext);
		btnSend.setText(Strings.get(this.appContext, "send"));
		btnSend.setSymbol(Symbol.UploadCloud);
		btnSend.setLayoutParams(linearParams7);

		// The lambda captures directionView so the languages are read at click time, not at
		// construction.
		btnSend.setOnClickListener(view -> onExportClick(directionView, view));

		mainLayout.addView(btnSend);

		if (!Prefs.hasPremiumAccess()) {
			PremiumUpsellView upsellPanel = new PremiumUpsellView(this.activity, this.activity.getClass());
			upsellPanel.attachTo(this.getRootLayout());
		}
	}
	
	/**
	 * Writes content to fileName in the activity's internal files directory and overwrites any
	 * earlier export with the same name. Returns the file, or null if any exception occurs;
	 * onExportClick uses null to skip sharing.
	 */
	private File writeFile(String content, String fileName) {
		File outputFile = new File(this.activity.getFilesDir(), fileName);
		try (FileOutputStream fileOutputStream = new FileOutputStream(outputFile);
			 OutputStreamWriter outputStreamWriter = new OutputStreamWriter(fileOutputStream, this.encodingSpinner.getSelectedItem().toString())) {
			outputStreamWriter.append(content);
			outputStreamWriter.flush();
			outputStreamWriter.close();
		} catch (Exception e) {
			Analytics.logException("ExportPagePanel.generateFile", e);
			outputFile = null;
		}
		return outputFile;
	}

	/**
	 * Writes one CRLF-terminated line per pair, with the two fields joined by a comma and quoted
	 * by quoteIfNeeded. The header pair becomes the first row. For example, ("a,b", "c") becomes
	 * "a,b" in quotes, a comma, then c.
	 */
	private String toCsv(ArrayList<WordPair> pairs) {
		final char separator = ',';
		final String lineSep = "\r\n";

		StringBuilder output = new StringBuilder();
		for (WordPair pair : pairs) {
			output.append(quoteIfNeeded(pair.first)).append(separator).append(quoteIfNeeded(pair.second)).append(lineSep);
		}
		return output.toString();
	}

	/**
	 * Returns pairs in fromLang to toLang order, preceded by a header pair of the two language
	 * names, or an empty list when nothing is found. Favorites (id -1) come from
	 * FavoritesDatabase. Any other list comes from TrainingDbHelper.
	 */
	private ArrayList<WordPair> buildPairs(WordList item, Language fromLang, Language toLang) {
		ArrayList<WordPair> wordPairs = new ArrayList<>();

		if (item.getListId() == -1) {
			// Favorites saved under the source language code already read source to target, so
			// word and translation are kept as they are.
			ArrayList<DictionaryEntry> fromEntries = FavoritesDatabase.getInstance(this.appContext)
					.loadEntries(fromLang.getCode(), false);
			for (DictionaryEntry entry : fromEntries) {
				wordPairs.add(new WordPair(entry.getWord(), entry.getTranslation()));
			}
			
			// Favorites saved under the target language code are reversed, so every pair still
			// reads source to target.
			ArrayList<DictionaryEntry> ters = FavoritesDatabase.getInstance(this.appContext)
					.loadEntries(toLang.getCode(), false);
			for (DictionaryEntry entry : ters) {
				wordPairs.add(new WordPair(entry.getTranslation(), entry.getWord()));
			}
		} else {
			FilterSelection filterSelection = new FilterSelection(-1, -1);
			filterSelection.setNoFilterState(item.getListId());
			ArrayList<TrainingItem> trainingItems = TrainingDbHelper.getInstance(this.appContext).queryItems(filterSelection);
			
			if (trainingItems.size() > 0) {
				TrainingItem firstItem = trainingItems.get(0);
				// The direction of the whole list is taken from the first item alone. Example:
				// fromLang "en" and a first item with langCode1 "de" give switched = true, so
				// every pair becomes (word2, word1).
				boolean switched = fromLang.getCode().equals(firstItem.getLangCode1()) ? false : true;

				if (!switched) {
					for (TrainingItem trainingItem : trainingItems) {
						wordPairs.add(new WordPair(trainingItem.getWord1(), trainingItem.getWord2()));
					}
				} else {
					for (TrainingItem trainingItem : trainingItems) {
						wordPairs.add(new WordPair(trainingItem.getWord2(), trainingItem.getWord1()));
					}
				}
			}
		}
		
		// The header goes in only when data exists, so an empty list stays at size 0, and
		// onExportClick reports that as an empty list.
		if (wordPairs.size() > 0) {
			wordPairs.add(0, new WordPair(fromLang.getName(), toLang.getName()));
		}
		
		return wordPairs;
	}

	/**
	 * Renders one table: a header row from pairs[0], then one row per remaining pair with values
	 * escaped by TextUtils.htmlEncode. It needs at least one pair, which onExportClick ensures.
	 */
	private String toHtml(ArrayList<WordPair> pairs) {
		StringBuilder output = new StringBuilder("<html>" +
				"\n<head>" +
				"\n<title>" + Strings.get(this.appContext, "app_name") + "</title>" +
				"\n<meta charset=\"" + this.encodingSpinner.getSelectedItem().toString() + "\">" +
				"\n<style>" +
				"\ntable, th, td {" +
				"\nborder: 1px solid black;" +
				"\nborder-collapse: collapse;" +
				"\nmargin: auto;" +
				"\n}" +
				"\n</style>" +
				"\n</head>" +
				"\n<body>" +
				"\n<table>");		//NON-NLS

		output.append("\n<tr>\n");
		output.append("<th>");
		output.append(pairs.get(0).first);
		output.append("</th>\n");
		output.append("<th>");
		output.append(pairs.get(0).second);
		output.append("</th>\n");
		output.append("</tr>");

		// Starts at 1 because index 0 was already written as the header row.
		for (int i = 1; i < pairs.size(); i++) {
			output.append("\n<tr>\n");
			output.append("<th>");
			output.append(TextUtils.htmlEncode(pairs.get(i).first));
			output.append("</th>\n");
			output.append("<th>");
			output.append(TextUtils.htmlEncode(pairs.get(i).second));
			output.append("</th>\n");
			output.append("</tr>");
		}

		output.append("\n</table>" +
				"\n</body>" +
				"\n</html>");		//NON-NLS

		return output.toString();
	}

	/**
	 * Writes each pair as first, three tab characters, second, and CRLF. The header pair is
	 * included as the first line.
	 */
	private String toTsv(ArrayList<WordPair> pairs) {
		StringBuilder output = new StringBuilder();
		for (WordPair pair : pairs) {
			output.append(pair.first);
			output.append("\t\t\t");	//NON-NLS
			output.append(pair.second);
			output.append("\r\n");		//NON-NLS
		}
		
		return output.toString();
	}

	/**
	 * Writes one self-closing word element per data pair. The attribute names come from the header
	 * pair and the values are HTML-encoded. Example: header ("English","German") and pair
	 * ("dog","Hund") give word English="dog" German="Hund", with CRLF between the parts.
	 */
	private String toXml(ArrayList<WordPair> pairs) {
		
		StringBuilder output = new StringBuilder("<?xml version=\"1.0\" " +
				"encoding=\"" + this.encodingSpinner.getSelectedItem().toString() + "\"?>" +//NON-NLS
				"\r\n<wordsList>");//NON-NLS
		
		// Index 0 supplies the attribute names, so data starts at 1.
		for (int i = 1; i < pairs.size(); i++) {
			output.append("\r\n<word");//NON-NLS
			output.append("\r\n");		//NON-NLS
			output.append(pairs.get(0).first);
			output.append("=\"");		//NON-NLS
			output.append(TextUtils.htmlEncode(pairs.get(i).first));
			output.append("\"");		//NON-NLS
			output.append("\r\n");		//NON-NLS
			output.append(pairs.get(0).second);
			output.append("=\"");		//NON-NLS
			output.append(TextUtils.htmlEncode(pairs.get(i).second));
			output.append("\"/>");		//NON-NLS
		}
		
		output.append("\r\n");			//NON-NLS
		output.append("</wordsList>");	//NON-NLS

		return output.toString();
	}

	private void onExportClick(LanguageDirectionView directionView, View view) {
		WordList item = this.dictionarySpinner.getSelectedDBListItem();
		if (item == null) {
			// Shown when the spinner returns no selection. Nothing is written or shared.
			SlideBanner.showMessageFull(this.getContentLayout(), "Unknown error!", Symbol.Exclamation, 3500, 1); //NON-NLS
			return;
		}
		
		Language fromLang = directionView.getFromLanguage();
		Language toLang = directionView.getToLanguage();
		
		ArrayList<WordPair> wordPairs = this.buildPairs(item, fromLang, toLang);
		
		String output = "";
		// buildPairs returns an empty list only when the source had no entries, because the header
		// is added only to non-empty results.
		if (wordPairs.size() == 0) {
			SlideBanner.showMessageFull(this.getContentLayout(), Strings.get(this.appContext, "listEmptyMessage"), Symbol.Exclamation, 3500, 1);
			return;
		} else {
			String extension = this.formatSpinner.getSelectedItem().toString();
			// Slashes are replaced so the list name cannot name a subdirectory. Example:
			// "Verbs/Irregular" with ".csv" gives "Verbs_Irregular.csv".
			String fileName = item.getListName().replace('/', '_') + extension;
			
			switch (extension) {
			case ".csv":
				output = this.toCsv(wordPairs);
				break;
			case ".xml":
				output = this.toXml(wordPairs);
				break;
			case ".html":
				output = this.toHtml(wordPairs);
				break;
			// default falls through into ".txt", so any unmatched extension is exported
			// tab-separated.
			default:
			case ".txt":
				output = this.toTsv(wordPairs);
				break;
			}
			
			File outputFile = this.writeFile(output, fileName);
			if (outputFile != null) {
				// substring(1) removes the leading dot, so shareFile receives "csv", "xml", "html"
				// or "txt".
				this.shareFile(outputFile, extension.substring(1));
			}
		}
	}

	/**
	 * Logs one analytics event per known extension; an unmatched extension logs nothing. It then
	 * sends the file through a chooser as a content URI.
	 */
	private void shareFile(File outputFile, String extension) {
		switch (extension) {
		case "csv":
			Analytics.logEvent(this.appContext, "EX_csv");		//NON-NLS
			break;
		case "xml":
			Analytics.logEvent(this.appContext, "EX_xml");		//NON-NLS
			break;
		case "html":
			Analytics.logEvent(this.appContext, "EX_html");	//NON-NLS
			break;
		case "txt":
			Analytics.logEvent(this.appContext, "EX_txt");		//NON-NLS
			break;
		}
		
		// The authority must match a FileProvider declared for this package whose paths cover the
		// files directory. Otherwise getUriForFile throws IllegalArgumentException.
		Uri path = FileProvider.getUriForFile(this.appContext, this.appContext.getPackageName() + ".provider", outputFile);
		ShareCompat.IntentBuilder builder = ShareCompat.IntentBuilder.from(this.activity);
		builder.setStream(path);
		Intent i = builder.getIntent();
		i.setType("application/*"); //NON-NLS
		i.putExtra(Intent.EXTRA_SUBJECT, "Sharing File...");
		i.putExtra(Intent.EXTRA_TEXT, "Sharing File...");
		// Without the read grant, the receiving app could not open the content URI.
		i.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		this.activity.startActivity(Intent.createChooser(i, "Share File"));
	}
	

	/**
	 * An immutable pair. first is the source-language side and second is the target side. At index
	 * 0 of a pair list, the two fields hold the language names.
	 */
	private static class WordPair {
		final String first, second;

		WordPair(String first, String second) {
			this.first = first;
			this.second = second;
		}
	}
	//CSV
    private final char quoteChar = '"';
    private final char escapeChar = '\\';
    private final char separatorChar = ',';
    private final String lineEnd = "\r\n";

    /**
     * True when the input contains a double quote, a backslash, a comma, CR or LF, since any of
     * these would break a plain CSV field.
     */
    private boolean needsQuoting(String input) {
        return (input.indexOf(quoteChar) != -1) || (input.indexOf(escapeChar) != -1) ||
                (input.indexOf(separatorChar) != -1) || (input.indexOf('\n') != -1) || (input.indexOf('\r') != -1);
    }
    /**
     * Wraps the escaped text in double quotes only when needed. Example: He said "hi" becomes He
     * said \"hi\" inside a pair of quotes. Plain text passes through unchanged.
     */
    public String quoteIfNeeded(String input) {
        return needsQuoting(input) ? quoteChar + escapeQuotes(input).toString() + quoteChar:input;
    }
    /**
     * Puts a backslash before each double quote and each backslash. Example: a\b becomes a\\b, and
     * an empty input returns an empty builder.
     */
    protected StringBuilder escapeQuotes(String instring) {
        StringBuilder outBuffer = new StringBuilder();
        for (int i = 0; i< instring.length(); i++) {
            char curchar= instring.charAt(i);
            if(curchar == '"' || curchar=='\\') {
                outBuffer.append('\\');
            }
            outBuffer.append(curchar);
        }
        return outBuffer;
    }
}
