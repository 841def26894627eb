/*
 * Turns a list of word pairs into one spoken WAV file using the platform TextToSpeech engine.
 * synthesize queues three cache-directory recordings per item: the source text at normal rate, the
 * same text at slow rate, and then the translation. A progress listener parses each finished
 * utterance id to report a percentage. When the last translation finishes, combineAudio calls
 * writeCombinedWav, which joins the PCM data of all recordings in item order with zero-filled gaps
 * under a single header from buildWavHeader, and the listener gets onReady. The cancelled flag,
 * set by any failure, stops further queueing and routes later completions to onDone2, while the
 * static synthesizing flag is exposed to callers through isSynthesizing.
 */
package com.bratenix.dictionarylibrary.player;

import android.content.Context;
import android.os.Bundle;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Locale;

import app.base.BaseScreen;
import app.dictionary.Dictionary;
import app.listener.Analytics;
import app.listener.TtsHelper;

public class AudioSynthesizer
{
    /**
     * Batch being synthesized; it is replaced on each synthesize call and read later by the
     * progress listener and by combineAudio.
     */
    private AudioFileDataInfo wordSet;
    private final Context context;
    private final SynthesisListener callback;
    private final String sourceLanguage;
    private final String targetLanguage;
    /**
     * True whenever no batch is active: synthesize clears it when it starts queueing, and
     * reportStatus sets it again. While it is true, the queueing loops stop and onDone only
     * reports onDone2.
     */
    private boolean cancelled = true;

    public static boolean isSynthesizing()
    {
        return synthesizing;
    }

    /**
     * Static, so one flag covers every instance; it is set when queueing starts and cleared on
     * merge, on failure, or on a completion after cancellation.
     */
    private static boolean synthesizing;

    /**
     * The run is marked cancelled before the listener is notified, so utterances still queued in
     * the engine finish through the cancelled branch of onDone instead of advancing progress or
     * starting a merge.
     */
    private void reportStatus(TtsHelper.SpeechStatus status, String message)
    {
        cancelled = true;
        synthesizing = false;

        callback.onFailed(status, message);
    }

    /**
     * Runs on whichever thread delivered the final onDone. It writes nothing if a failure already
     * cancelled the run, and a failed write is reported as ERROR with an empty message.
     */
    private void combineAudio()
    {
        synthesizing = false;
        if (!cancelled)
        {
            if (writeCombinedWav(wordSet.getItems().size(), sourceLanguage, targetLanguage, wordSet.getFileName()))
            {
                callback.onReady(wordSet);
                Analytics.logEvent(context, "AU_generated");
            }
            else
            {
                reportStatus(TtsHelper.SpeechStatus.ERROR, "");
            }
        }
    }

    /**
     * Queues every recording and returns without waiting; results arrive through the progress
     * listener. Each utterance id is the cache file name without .wav (language code, optional s,
     * item index), and both onDone and writeCombinedWav rebuild that same pattern.
     */
    void synthesize(AudioFileDataInfo wordSet)
    {
        TextToSpeech tts;

        this.wordSet = wordSet;
        TtsHelper.SpeechStatus status = null;
        String errorMessage = "";

        // Any init state other than 1 is handled like a missing engine; the status then depends on
        // whether an engine is available, and the source code is passed as the message.
        if ((tts = TtsHelper.getEngine()) == null || TtsHelper.getInitState() != 1)
        {
            status = TtsHelper.isAvailable() ? TtsHelper.SpeechStatus.NOT_OPENED : TtsHelper.SpeechStatus.NOT_INSTALL;
            reportStatus(status, sourceLanguage);
        }
        else
        {
            boolean recordError = false;

            cancelled = false;
            synthesizing = true;
            callback.onStart2();

            // The listener is replaced on every call, so only the latest batch receives
            // completions.
            tts.setOnUtteranceProgressListener(new UtteranceProgressListener()
            {
                @Override
                public void onStart(String s)
                {
                }

                @Override
                public void onDone(String s)
                {
                    // After a failure, each utterance still in the queue completes here, and each
                    // one reports onDone2.
                    if (cancelled)
                    {
                        synthesizing = false;
                        callback.onDone2();
                    }
                    else
                    {
                        int amount = 0;
                        // The slow prefix is tested first because every slow id also starts with
                        // the plain source code; with code de, the normal branch would strip des3
                        // down to s3 and fail to parse it.
                        if (s.startsWith(sourceLanguage + "s"))   // slow
                        {
                            try
                            {
                                // The slow recording of item i is step 2i+2 out of 3n; for
                                // example, item 3 gives step 8.
                                amount = 2 + Integer.parseInt(s.replace((sourceLanguage + "s"), "")) * 2;
                            }
                            catch (NumberFormatException e)
                            {
                                Analytics.logError("setOnUtteranceProgressListener.onDone1", e);
                            }
                        }
                        else if (s.startsWith(sourceLanguage))   // normal
                        {
                            try
                            {
                                // The normal recording of item i is step 2i+1; for example, item 3
                                // gives step 7, so the two source recordings together fill steps 1
                                // to 2n.
                                amount = 1 + Integer.parseInt(s.replace(sourceLanguage, "")) * 2;
                            }
                            catch (NumberFormatException e)
                            {
                                Analytics.logError("setOnUtteranceProgressListener.onDone2", e);
                            }
                        }
                        else if (s.startsWith(targetLanguage))
                        {
                            try
                            {
                                // Translation i is step 2n+i+1, counted after all source steps;
                                // with n=10, the last translation (i=9) gives step 30.
                                amount = 1 + Integer.parseInt(s.replace(targetLanguage, "")) + AudioSynthesizer.this.wordSet.getItems().size() * 2;
                            }
                            catch (NumberFormatException e)
                            {
                                Analytics.logError("setOnUtteranceProgressListener.onDone3", e);
                            }
                        }

                        // Converts the step to a percentage of 3n: with n=10, step 7 gives 23
                        // after the int cast, and an id with no matching prefix or an unparsable
                        // index reports 0.
                        callback.onProgress((int) ((amount * 100.0F) / (AudioSynthesizer.this.wordSet.getItems().size() * 3)));

                        // Completion of the last translation id is treated as the end of the batch
                        // and starts the merge.
                        if (s.equals(targetLanguage + (AudioSynthesizer.this.wordSet.getItems().size() - 1)))
                        {
                            combineAudio();
                        }
                    }
                }

                @Override
                public void onError(String s)
                {
                }

                // Reporting the failure cancels the run, so later completions skip the merge.
                @Override
                public void onError(String s, int i)
                {
                    reportStatus(TtsHelper.SpeechStatus.ERROR, "");

                    Analytics.logError("BGListeningPagePanel.saveAsFile", new Throwable(s + " # " + i));

                    super.onError(s, i);
                }
            });

            int result;
            int soundIndex = 0;

            Locale srcLocale = TtsHelper.localeFor(sourceLanguage);
            // Language problems are only recorded here; they are reported at the end of the
            // method, and nothing is queued for that stage.
            if ((result = tts.setLanguage(srcLocale)) == TextToSpeech.LANG_MISSING_DATA)
            {
                status = TtsHelper.SpeechStatus.LANG_MISSING_DATA;
                errorMessage = sourceLanguage;
            }
            else if (result == TextToSpeech.LANG_NOT_SUPPORTED)
            {
                status = TtsHelper.SpeechStatus.LANG_NOT_SUPPORTED;
                errorMessage = sourceLanguage;
            }
            else
            {
                // source, normal and slow
                for (int i = 0; i < wordSet.getItems().size(); i++)
                {
                    if (!cancelled)
                    {
                        String itemText = wordSet.getItems().get(i).getArtist();
                        // For German source text, a dictionary article is prefixed when one is
                        // found, and the result is used at both speech rates.
                        if ("de".equals(sourceLanguage))
                        {
                            String article = Dictionary.getDeArticle(context, itemText);
                            if (article != null)
                                itemText = article + itemText;
                        }

                        // Normal
                        tts.setSpeechRate(0.9f);
                        // The normal-rate recording goes to the file named by the source code plus
                        // the index, in the cache directory.
                        soundIndex = i;
                        File myFile = new File(context.getCacheDir(), sourceLanguage + soundIndex + ".wav");
                        Bundle myHashAlarm = new Bundle();
                        myHashAlarm.putCharSequence(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, sourceLanguage + soundIndex);
                        // An ERROR return stops queueing; the flag is only acted on after the
                        // target stage.
                        if (tts.synthesizeToFile(itemText, myHashAlarm, myFile, sourceLanguage + soundIndex) == TextToSpeech.ERROR)
                        {
                            recordError = true;
                            break;
                        }

                        // The slow recording at rate 0.3 uses the same name with s inserted before
                        // the index.
                        tts.setSpeechRate(0.3f);
                        myFile = new File(context.getCacheDir(), sourceLanguage + "s" + soundIndex + ".wav");
                        myHashAlarm = new Bundle();
                        myHashAlarm.putCharSequence(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, sourceLanguage + "s" + soundIndex);
                        if (tts.synthesizeToFile(itemText, myHashAlarm, myFile, sourceLanguage + "s" + soundIndex) == TextToSpeech.ERROR)
                        {
                            recordError = true;
                            break;
                        }
                    }
                    else
                        break;
                }

                // target normal
                Locale tgtLocale = TtsHelper.localeFor(targetLanguage);
                if ((result = tts.setLanguage(tgtLocale)) == TextToSpeech.LANG_MISSING_DATA)
                {
                    status = TtsHelper.SpeechStatus.LANG_MISSING_DATA;
                    errorMessage = targetLanguage;
                }
                else if (result == TextToSpeech.LANG_NOT_SUPPORTED)
                {
                    status = TtsHelper.SpeechStatus.LANG_NOT_SUPPORTED;
                    errorMessage = targetLanguage;
                }
                else
                {
                    // Translations use rate 1.0, take their text from getPath, and are written to
                    // files named by the target code plus the index.
                    tts.setSpeechRate(1.0f);
                    for (int i = 0; i < wordSet.getItems().size(); i++)
                    {
                        if (!cancelled)
                        {
                            File myFile = new File(context.getCacheDir(), targetLanguage + i + ".wav");
                            Bundle myHashAlarm = new Bundle();
                            myHashAlarm.putCharSequence(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, targetLanguage + i);
                            if (tts.synthesizeToFile(wordSet.getItems().get(i).getPath(), myHashAlarm, myFile, targetLanguage + i) == TextToSpeech.ERROR)
                            {
                                recordError = true;
                                break;
                            }
                        }
                        else
                            break;
                    }

                    // Covers a queueing error from either loop, but it is reached only when the
                    // target language was accepted.
                    if (recordError)
                    {
                        reportStatus(TtsHelper.SpeechStatus.ERROR, "");
                    }
                }
            }

            // A language failure from either stage is reported together with the code that failed.
            if (status == TtsHelper.SpeechStatus.LANG_NOT_SUPPORTED || status == TtsHelper.SpeechStatus.LANG_MISSING_DATA)
                reportStatus(status, errorMessage);
        }
    }


    /**
     * Language codes are read once here, so an instance keeps the language pair that was active
     * when it was created.
     */
    AudioSynthesizer(Context context, SynthesisListener callback)
    {
        this.context = context;
        this.callback = callback;

        sourceLanguage = BaseScreen.getAdProvider().getSourceLanguage().getCode();
        targetLanguage = BaseScreen.getAdProvider().getTargetLanguage().getCode();
    }

    /**
     * Callbacks may come from the thread that called synthesize or from the engine's callback
     * thread.
     */
    interface SynthesisListener
    {
        void onProgress(int progress);
        void onDone2();
        void onStart2();
        void onFailed(TtsHelper.SpeechStatus status, String language);
        void onReady(AudioFileDataInfo wordSet);
    }

    /**
     * Merges the 3*loopCount cache recordings into sounds/fileName.wav under the files directory.
     * Each input is taken to have a 44-byte header, and its remaining bytes are appended
     * unchanged. On an I/O failure it logs, removes the partial output and returns false.
     */
    private boolean writeCombinedWav(int loopCount, String sourceLanguage, String targetLanguage, String fileName)
    {
        String fullPathFileName = context.getFilesDir()+"/sounds/"+fileName+".wav";
        File cacheDir = context.getCacheDir();
        DataOutputStream outFile = null;
        try
        {
            byte[] fileData;

            outFile = new DataOutputStream( new BufferedOutputStream(new FileOutputStream( fullPathFileName )) );

            // Files are ordered normal, slow, translation for each item, so index i maps to item
            // i/3 and to the kind i%3.
            int fileCount = loopCount * 3;
            long[] fileSizes = new long[fileCount];
            long calculatedFileSize = 0;
            long sampleRate = 0;

            for (int i = 0; i < loopCount; i++)
            {
                fileSizes[i*3] = new File(cacheDir, sourceLanguage+i+".wav").length();  // normal
                fileSizes[i*3+1] = new File(cacheDir, sourceLanguage+"s"+i+".wav").length();    // slow
                fileSizes[i*3+2] = new File(cacheDir, targetLanguage+i+".wav").length();    // translation
                // The data size is computed up front because the header is written before any
                // data. Normal and slow recordings are each followed by 25000 zero bytes and
                // translations by 120000; for example, files of 10044, 8044 and 12044 bytes add
                // 200000.
                calculatedFileSize += (fileSizes[i*3]-44L) + 25000; // last one is to pad file
                calculatedFileSize += (fileSizes[i*3+1]-44L) + 25000;
                calculatedFileSize += (fileSizes[i*3+2]-44L) + 120000;
            }

            for (int i = 0; i < fileCount; i++)
            {
                // Rebuilds the same name pattern that synthesize used for the cache files.
                String lang = (i%3) == 0 ? sourceLanguage : ((i%3) == 1 ? sourceLanguage+"s" : targetLanguage);
                fileData = new byte[(int)fileSizes[i]];
                int itemIndex = i / 3;
                DataInputStream inFile = new DataInputStream( new BufferedInputStream(new FileInputStream( cacheDir+"/"+lang + itemIndex + ".wav" )) );
                try
                {
                    inFile.readFully(fileData);
                }
                finally
                {
                    inFile.close();
                }

                if (i == 0)
                {
                    // Bytes 24 to 27 of a canonical WAV header hold the sample rate in
                    // little-endian order; the first recording's rate is used for the whole
                    // output.
                    byte[] rawBytes = {fileData[24], fileData[25], fileData[26], fileData[27]};
                    ByteBuffer bb = ByteBuffer.wrap(rawBytes);
                    bb.order(ByteOrder.LITTLE_ENDIAN);

                    sampleRate = bb.getInt();

                    outFile.write(buildWavHeader(calculatedFileSize, sampleRate));
                }

                outFile.write(fileData, 44, fileData.length - 44);
                // Zero bytes are silence in 16-bit PCM; 25000 bytes are 12500 mono samples, about
                // 0.57 s at 22050 Hz.
                outFile.write(new byte[i%3 == 2 ? 120000 : 25000]);
            }

            outFile.close();
        }
        catch (FileNotFoundException e)
        {
            Analytics.logError("combineWavFiles2", e);
            discardOutput(outFile, fullPathFileName);
            return false;
        }
        catch (IOException e)
        {
            Analytics.logError("combineWavFiles3", e);
            discardOutput(outFile, fullPathFileName);
            return false;
        }

        return true;
    }

    /**
     * Closes the stream quietly and deletes the partial file; when no stream was opened, it does
     * nothing.
     */
    private static void discardOutput(DataOutputStream out, String path)
    {
        if (out == null)
            return;
        try
        {
            out.close();
        }
        catch (IOException ignored)
        {
        }
        new File(path).delete();
    }

    /**
     * Builds the 44-byte header for mono 16-bit PCM. The RIFF size is the data size plus 36, which
     * is the number of header bytes after the size field, and each 32-bit field is written low
     * byte first.
     */
    private byte[] buildWavHeader(long fileSize, long sampleRate)
    {
        long totalDataLen = fileSize + 36;
        // Mono 16-bit means 2 bytes per sample, so 22050 Hz gives 44100 bytes per second; the
        // block align is written as 2.
        long byteRate = 16L * sampleRate / 8;

        return new byte[] {
                'R', 'I', 'F', 'F', (byte) (totalDataLen & 0xff), (byte) ((totalDataLen >> 8) & 0xff),
                (byte) ((totalDataLen >> 16) & 0xff), (byte) ((totalDataLen >> 24) & 0xff), 'W', 'A', 'V', 'E',
                'f', 'm', 't', ' ', 16, 0, 0, 0, 1, 0, 1, 0, (byte) (sampleRate & 0xff), (byte) ((sampleRate >> 8) & 0xff),
                (byte) ((sampleRate >> 16) & 0xff), (byte) ((sampleRate >> 24) & 0xff), (byte) (byteRate & 0xff),
                (byte) ((byteRate >> 8) & 0xff), (byte) ((byteRate >> 16) & 0xff), (byte) ((byteRate >> 24) & 0xff), 2, 0,
                16, 0, 'd', 'a', 't', 'a', (byte) (fileSize & 0xff), (byte) ((fileSize >> 8) & 0xff),
                (byte) ((fileSize >> 16) & 0xff), (byte) ((fileSize >> 24) & 0xff)
        };
    }
}
