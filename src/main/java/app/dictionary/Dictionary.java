/*
 * Answers lookups from text assets bundled with the app, reading each file line by line through
 * the Android asset manager and matching lines by prefix. Most methods build an asset path, often
 * via TransliterationFileNames, then take the first line that starts with a key plus a separator.
 * They parse that line into a string, TranslationResult, Content or DelimitedPair. Word content
 * takes two steps: getWordHeader finds a header line, then loadWordContent reads the matching JSON
 * record. Missing assets and exceptions yield null, or an empty string for phonetics, and
 * exceptions are reported to Analytics.
 */
package app.dictionary;

import android.content.Context;

import com.bratenix.dictionarylibrary.training.TrainingItem;

import app.listener.Analytics;
import app.translate.JsonHelper;
import app.util.StringSanitizer;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Locale;
import java.util.Random;

import app.language.Language;

public abstract class Dictionary {

	/**
	 * The word is lowercased with German rules and given a trailing '|', so only a line whose
	 * first field is the whole word matches; "haus|" does not match a line starting "hausboot|".
	 * The file name is derived from this key, separator included.
	 */
	public static String getDeArticle(Context context, String word) {
        if (word == null || word.isEmpty())
            return null;
		
        String ucW = word.toLowerCase(new Locale("de")) + '|';

        String artic;
        try {
            String fileName = "Database/deart/" + TransliterationFileNames.fileNameFor(ucW, "de");
            InputStream inStr = openAsset(context, fileName);
            if(inStr==null)
                return null;
            InputStreamReader inStrRdr = new InputStreamReader(inStr);
            BufferedReader inRdr = new BufferedReader(inStrRdr);
            artic = null;
            String l;
            while((l=inRdr.readLine())!=null) {
                if(l.startsWith(ucW)) {
                    String[] parts = StringSanitizer.splitByChar(l, '|');
                    artic = parts[1];
                    break;
                }
            }
            inRdr.close();
            inStrRdr.close();
            inStr.close();
        } catch(Exception e) {
            Analytics.recordError("DatabaseHelper.getDeArt", e);
            return null;
        }
		
		if(artic==null)
			return null;
		
		// Codes "f", "m" and "n" become articles with a trailing space so callers can prefix the
		// word directly; any other code, or no matching line, gives null.
		switch(artic) {
		case "f": return "die ";
		case "m": return "der ";
		case "n": return "das ";
		default: return null;
		}
	}

	/**
	 * Uses the same file and key rules as getDeArticle but returns the entire first matching line,
	 * key and separator included, leaving parsing to the caller.
	 */
	public static String getDePlural(Context context, String word) {
        if (word == null || word.isEmpty())
            return null;
		
        String ucW = word.toLowerCase(new Locale("de")) + '|';

        String artic;
        try {
            String fileName = "Database/deart/" + TransliterationFileNames.fileNameFor(ucW, "de");
            InputStream inStr = openAsset(context, fileName);
            if(inStr==null)
                return null;
            InputStreamReader inStrRdr = new InputStreamReader(inStr);
            BufferedReader inRdr = new BufferedReader(inStrRdr);
            artic = null;
            String l;
            while((l=inRdr.readLine())!=null) {
                if(l.startsWith(ucW)) {
                    artic = l;
                    break;
                }
            }
            inRdr.close();
            inStrRdr.close();
            inStr.close();
        } catch(Exception e) {
            Analytics.recordError("DatabaseHelper.getDePlural", e);
            return null;
        }
		
		return artic;
	}

	/**
	 * Every failure becomes null, so callers cannot tell a missing asset from another error; each
	 * checks for null and returns its own fallback.
	 */
	public static InputStream openAsset(Context context, String assetPath) {
		try {
			return context.getAssets().open(assetPath);
		} catch(Exception e) {
			return null;
		}
	}

	/**
	 * Each non-empty line, split on '|', becomes one TranslationEntry in file order. A missing
	 * asset or an error gives null rather than an empty list.
	 */
	public static ArrayList<TranslationEntry> getIrregularVerbs(Context context) {
		ArrayList<TranslationEntry> iwList = new ArrayList<>();
        try {
            InputStream inStr = openAsset(context, "Database/irre.mer");
            if (inStr == null)
                return null;
            InputStreamReader inStrRdr = new InputStreamReader(inStr);
            BufferedReader inRdr = new BufferedReader(inStrRdr);
            String l;
            while ((l = inRdr.readLine()) != null) {
                if (!l.isEmpty())
                    iwList.add(new TranslationEntry(StringSanitizer.splitByChar(l, '|')));
            }
            inRdr.close();
            inStrRdr.close();
            inStr.close();
        } catch(Exception e) {
            Analytics.recordError("DatabaseHelper.getIrregularVerbs", e);
            return null;
        }
		
		return iwList;
	}

	public static String getPhoneticText(Context context, String text, Language frm) {
        // The whole text is lowercased with the source locale before splitting on single spaces,
        // so two adjacent spaces produce an empty token, which getPhoneticWord turns into "".
        String[] words = StringSanitizer.splitByChar(text.toLowerCase(frm.getLocale()), ' ');
		for(int i=0; i<words.length; i++) {
			String word = words[i];
			words[i] = getPhoneticWord(context, StringSanitizer.trimDelimiters(word, StringSanitizer.punctuationChars), frm.getCode());
		}
		// A single word is returned as is; otherwise the words are rejoined with single spaces, so
		// ["a", "b"] becomes "a b".
		if(words.length==1)
			return words[0];
        StringBuilder retLine = new StringBuilder();
		for(int i=0; i<words.length; i++) {
			retLine.append(words[i]);
			if(i<words.length-1)
				retLine.append(" ");
		}
		return retLine.toString();
	}
	
	private static String getPhoneticWord(Context context, String word, String frmTr) {
		if (word == null || word.isEmpty())
			return "";
		
		// Unlike getDeArticle, the file name is computed from the word without the separator; only
		// the line key carries '|'.
		String ucW = word + '|';

		String retVal;
		try {
			String fileName = "Database/pho" + frmTr + '/' + TransliterationFileNames.fileNameFor(word, frmTr);
			InputStream inStr = openAsset(context, fileName);
			if(inStr==null)
				return "";
			InputStreamReader inStrRdr = new InputStreamReader(inStr);
			BufferedReader inRdr = new BufferedReader(inStrRdr);
			// Defaults to the word itself, so a word absent from an existing file passes through
			// unchanged; "" comes only from empty input, a missing file or an error.
			retVal = word;
			String l;
			while((l=inRdr.readLine())!=null) {
				if(l.startsWith(ucW)) {
					String[] parts = StringSanitizer.splitByChar(l, '|');
					retVal = parts[1];
					break;
				}
			}
			inRdr.close();
			inStrRdr.close();
			inStr.close();
		} catch(Exception e) {
			Analytics.recordError("DatabaseHelper.getPhoneticWord", e);
			return "";
		}
		
		return retVal;
	}

	/**
	 * Shared by all lookups: getRandomWordContent reseeds it on each call, and getNextWordContent
	 * also draws the translation direction from it.
	 */
	public static final Random RANDOM = new Random();

	public static Content getRandomWordContent(Context context) {
        RANDOM.setSeed(System.nanoTime());
		// Draws the number of lines to skip, from 0 to 1749.
		int rndLine = RANDOM.nextInt(1750);
		Content wCntnt;
        try {
            InputStream inStr = openAsset(context, "Database/trai.mer");
            if (inStr == null)
                return null;
            InputStreamReader inStrRdr = new InputStreamReader(inStr);
            BufferedReader inRdr = new BufferedReader(inStrRdr);
            wCntnt = null;
            String l;
            while ((l = inRdr.readLine()) != null) {
                if (--rndLine >= 0)
                    continue;
                // Takes the second '#'-separated part and splits it on '|'; its first two fields
                // are each "code=word" pairs.
                String[] items = StringSanitizer.splitByChar(StringSanitizer.splitByChar(l, '#')[1], '|');
                String[] wpf1 = StringSanitizer.splitByChar(items[0], '=');
                String[] wpf2 = StringSanitizer.splitByChar(items[1], '=');
                String trnTx;
                Language fromLang;
                Language toLang;
                // A coin flip picks which side is the source, so either direction of a pair can be
                // returned.
                if (RANDOM.nextInt(2) == 0) {
                    fromLang = new Language(wpf1[0]);
                    toLang = new Language(wpf2[0]);
                    trnTx = wpf1[1];
                } else {
                    fromLang = new Language(wpf2[0]);
                    toLang = new Language(wpf1[0]);
                    trnTx = wpf2[1];
                }
                TranslationResult wHead = getWordHeader(context, trnTx, fromLang, toLang);
                // A missing header makes loadWordContent return null, and the loop moves on to the
                // next line.
                wCntnt = loadWordContent(context, wHead);
                if (wCntnt != null)
                    break;
            }
            inRdr.close();
            inStrRdr.close();
            inStr.close();
        } catch(Exception e) {
            Analytics.recordError("DatabaseHelper.getRandomWordContent", e);
            return null;
        }
		
		return wCntnt;
	}

	public static Content getNextWordContent(Context context, TrainingItem trainingItem) {
        if (trainingItem == null)
			return getRandomWordContent(context);
        TranslationResult wHead;
        // Short-circuit: when word2 is null the first word is always used; otherwise each
        // direction has even odds.
        if (RANDOM.nextInt(2) == 0 || trainingItem.getWord2() == null) {
            wHead = getWordHeader(context, trainingItem.getWord1(),
                    new Language(trainingItem.getLangCode1()),
                    new Language(trainingItem.getLangCode2()));
        } else {
            wHead = getWordHeader(context, trainingItem.getWord2(),
                    new Language(trainingItem.getLangCode2()),
                    new Language(trainingItem.getLangCode1()));
        }
        Content wCntnt = loadWordContent(context, wHead);
		// Falls back to a random word when the chosen one has no header or content; that fallback
		// can still be null.
		if(wCntnt==null)
			wCntnt = getRandomWordContent(context);
		return wCntnt;
	}

	public static DelimitedPair getSentence(Context context, String langCode, String fileName) {
        try {
            String path = TransliterationFileNames.samplesPath(langCode, fileName);
            InputStream inStr = openAsset(context, path);
            if (inStr == null)
                return null;
            InputStreamReader inStrRdr = new InputStreamReader(inStr);
            BufferedReader inRdr = new BufferedReader(inStrRdr);
            String l;
            DelimitedPair sPair = null;
            // fileName both selects the samples file and, with '#' appended, keys the line inside
            // it.
            String key = fileName + '#';
            while((l=inRdr.readLine())!=null) {
				if(l.startsWith(key)) {
                    sPair = new DelimitedPair(l);
                    break;
				}
			}
            inRdr.close();
            inStrRdr.close();
            inStr.close();
            return sPair;
        } catch(Exception e) {
            Analytics.recordError("DatabaseHelper.getSentence", e);
            return null;
        }
	}

	/**
	 * Returns a raw ArrayList of TranslationResult. The normalized word is matched with no
	 * separator, so this is a prefix search over the whole file: every line starting with it is
	 * collected.
	 */
	static ArrayList getSimilars(Context context, String word, Language sLangFrm, Language sLangTo) {
		String searchW = PrefixUtils.normalize(word);
        String path = TransliterationFileNames.headersPath(sLangFrm.getCode(), sLangTo.getCode(),
                TransliterationFileNames.fileNameFor(searchW, sLangFrm.getCode()));
        ArrayList<TranslationResult> similars = new ArrayList<>();
        try {
            InputStream inStr = openAsset(context, path);
            if (inStr == null)
                return null;
            InputStreamReader inStrRdr = new InputStreamReader(inStr);
            BufferedReader inRdr = new BufferedReader(inStrRdr);
            String l;
            while ((l = inRdr.readLine()) != null) {
                if (l.startsWith(searchW))
                    similars.add(new TranslationResult(l, sLangFrm, sLangTo));
            }
            inRdr.close();
            inStrRdr.close();
            inStr.close();
        } catch(Exception e) {
            Analytics.recordError("DatabaseHelper.getSimilars", e);
            return null;
        }

		return similars;
	}

	public static String getTrainingItemLine(Context context, String key) {
        try {
            InputStream inStr = openAsset(context, "Database/trai.mer");
            if (inStr == null)
                return null;
            InputStreamReader inStrRdr = new InputStreamReader(inStr);
            BufferedReader inRdr = new BufferedReader(inStrRdr);
            // The first line starting with the key plus '#' is returned whole.
            String searchTxt = key + '#';
            String retValue = null;
            String l;
            while ((l = inRdr.readLine()) != null) {
                if (l.startsWith(searchTxt)) {
                    retValue = l;
                    break;
                }
            }
            inRdr.close();
            inStrRdr.close();
            inStr.close();
            return retValue;
        } catch(Exception e) {
            Analytics.recordError("DatabaseHelper.getTrainingItemLine", e);
            return null;
        }
	}

	public static ArrayList getTrainingItemLines(Context context, String[] keys) {
        ArrayList arLines = new ArrayList();
        try {
            InputStream inStr = openAsset(context, "Database/trai.mer");
            if (inStr == null)
                return null;
            InputStreamReader inStrRdr = new InputStreamReader(inStr);
            BufferedReader inRdr = new BufferedReader(inStrRdr);
            // Each key becomes a "key#" prefix, and a matched prefix is removed, so each key
            // yields at most one line, the first in file order.
            ArrayList<String> tagArr = new ArrayList<>();
            for(String key : keys) {
                String part = key + '#';
                tagArr.add(part);
            }
            String l;
            while ((l = inRdr.readLine()) != null) {
                boolean f = false;
                for(int i=0; i<tagArr.size(); i++) {
                    if(l.startsWith(tagArr.get(i))) {
                        // Results follow file order, not the order of keys.
                        arLines.add(l);
                        tagArr.remove(i);
                        f = true;
                        break;
                    }
                }
                // Stops once every key is found. With an empty keys array f never becomes true, so
                // the whole file is read and an empty list returned; a duplicated key consumes two
                // matching lines.
                if(f && tagArr.size()==0)
                    break;
            }
            inRdr.close();
            inStrRdr.close();
            inStr.close();
        } catch(Exception e) {
            Analytics.recordError("DatabaseHelper.getTrainingItemLines", e);
            return null;
        }
		
		return arLines;
	}

	public static Content getWordContent(Context context, String word, Language fromLang, Language toLang) {
		return loadWordContent(context, getWordHeader(context, word, fromLang, toLang));
	}
	
	/**
	 * The header supplies the languages, the word that picks the contents file, and the key that
	 * picks the record.
	 */
	public static Content loadWordContent(Context context, TranslationResult wHead) {
		if(wHead==null)
			return null;
		String fl = TransliterationFileNames.contentsPath(wHead.getFromLanguage().getCode(),
                wHead.getToLanguage().getCode(), wHead.getWord());
		String s = wHead.getKey() + '#';
        try {
            InputStream inStr = openAsset(context, fl);
            if (inStr == null) {
                return null;
            }
            InputStreamReader inStrRdr = new InputStreamReader(inStr);
            BufferedReader inRdr = new BufferedReader(inStrRdr);
            Content wCntnt = null;
            String rc;
            while ((rc = inRdr.readLine()) != null) {
                if (rc.startsWith(s)) {
                    // Strips the "key#" prefix and parses the rest as JSON; the header is attached
                    // as source so the content records where it came from.
                    rc = rc.substring(s.length());
                    wCntnt = JsonHelper.deserializeContent(rc);
                    if (wCntnt != null)
                        wCntnt.setSource(wHead);
                    break;
                }
            }
            inRdr.close();
            inStrRdr.close();
            inStr.close();
            return wCntnt;
        } catch(Exception e) {
            Analytics.recordError("DatabaseHelper.getWordContent", e);
            return null;
        }
	}

	/**
	 * Any failure, such as a missing file or an error, counts as false.
	 */
	public static boolean hasWordHeader(Context context, String word, Language fromLang, Language toLang) {
		return getWordHeader(context, word, fromLang, toLang)!=null;
	}

	public static TranslationResult getWordHeader(Context context, String word, Language sLangFrm, Language sLangTo) {
        if (word == null || word.isEmpty())
            return null;
        String normalized = PrefixUtils.normalize(word);
        String path = TransliterationFileNames.headersPath(sLangFrm.getCode(), sLangTo.getCode(),
                TransliterationFileNames.fileNameFor(normalized, sLangFrm.getCode()));
        // ucW keeps the caller's spelling, only lowercased; prEqu is true when normalizing changed
        // nothing else.
        String ucW = word.toLowerCase(sLangFrm.getLocale());
        boolean prEqu = ucW.equals(normalized);
        String key = normalized + '|';
        try {
            InputStream inStr = openAsset(context, path);
            if (inStr == null)
                return null;
            InputStreamReader inStrRdr = new InputStreamReader(inStr);
            BufferedReader inRdr = new BufferedReader(inStrRdr);
            String l;
            while ((l = inRdr.readLine()) != null) {
                // && binds tighter than ||: the line must start with "normalized|", and then
                // either prEqu holds and the next field is just '#', or the second field,
                // lowercased, equals ucW. Streams are closed before the early return.
                if (l.startsWith(key) && (prEqu && l.startsWith(key + "#|")
                        || StringSanitizer.splitByChar(l, '|')[1].toLowerCase(sLangFrm.getLocale()).equals(ucW))) {
                    inRdr.close();
                    inStrRdr.close();
                    inStr.close();
                    return new TranslationResult(l, sLangFrm, sLangTo);
                }
            }
            inRdr.close();
            inStrRdr.close();
            inStr.close();
        } catch(Exception e) {
            Analytics.recordError("DatabaseHelper.getWordHeader", e);
            return null;
        }

		return null;
	}

	/**
	 * Works like getSimilars, but a null or empty word returns null before any file is opened.
	 */
	static ArrayList getWordHeaders(Context context, String word, Language sLangFrm, Language sLangTo) {
        if (word == null || word.isEmpty())
            return null;
        String normalized = PrefixUtils.normalize(word);
        String path = TransliterationFileNames.headersPath(sLangFrm.getCode(), sLangTo.getCode(),
                TransliterationFileNames.fileNameFor(normalized, sLangFrm.getCode()));
        ArrayList<TranslationResult> wHeads = new ArrayList<>();
        try {
            InputStream inStr = openAsset(context, path);
            if (inStr == null)
                return null;
            InputStreamReader inStrRdr = new InputStreamReader(inStr);
            BufferedReader inRdr = new BufferedReader(inStrRdr);
            String l;
            while ((l = inRdr.readLine()) != null) {
                if (l.startsWith(normalized))
                    wHeads.add(new TranslationResult(l, sLangFrm, sLangTo));
            }
            inRdr.close();
            inStrRdr.close();
            inStr.close();
        } catch(Exception e) {
            Analytics.recordError("DatabaseHelper.getWordHeaders", e);
            return null;
        }

		return wHeads;
	}
}
