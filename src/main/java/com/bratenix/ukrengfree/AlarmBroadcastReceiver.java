/*
 * Posts a daily word notification and keeps its alarm going. scheduleAlarm puts the list id and
 * the silent flag into an intent and sets a one-shot RTC_WAKEUP alarm for the user's next chosen
 * hour and minute. onReceive picks a word pair, posts a notification with an open action and, when
 * it fits, an add-to-favorites action, then calls scheduleAlarm again so each delivery sets up the
 * next one. AddFavoritesReceiver turns the pipe-joined extra back into a favorites entry.
 * cancelAlarm matches the scheduled alarm by building the same component intent with request code
 * 0.
 */
package com.bratenix.ukrengfree;

import android.app.AlarmManager;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import app.language.Language;
import app.config.AppConfig;
import app.config.AppImages;
import app.dictionary2.DictionaryEntry;
import app.dictionary2.FavoritesDatabase;
import app.res.NotificationIcons;
import app.settings.NotificationSettings;

import com.bratenix.dictionarylibrary.training.TrainingDbHelper;
import com.bratenix.dictionarylibrary.training.TrainingItem;

import java.util.Calendar;
import java.util.Random;

import app.util.Prefs;
import app.util.StringSanitizer;
import app.util.Strings;

public class AlarmBroadcastReceiver extends BroadcastReceiver {

    /**
     * Cancels the daily notification alarm.
     *
     * @param context Application context used to access system services.
     */
    public static void cancelAlarm(Context context) {
        // Intent extras are not part of PendingIntent matching, so this plain intent still matches
        // the alarm that scheduleAlarm set with extras. Request code 0 must stay the same in both
        // methods.
        Intent intent = new Intent(context, AlarmBroadcastReceiver.class);
        // FLAG_IMMUTABLE is added only from API 23, the first level that defines it.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(
                context, 0, intent,
                (Build.VERSION.SDK_INT >= 23) ?
                        (PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE) :
                        PendingIntent.FLAG_UPDATE_CURRENT);

        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        am.cancel(pendingIntent);
    }

    /**
     * Retrieves a training item to be shown in the notification.
     *
     * @param context Application context used to access data sources.
     * @param listID  The ID of the list to show in the notification.
     */
    private String[] getNotificationWords(Context context, int listID) {
        TrainingItem wordItem = null;

        // A listID of -2 means the favorites database. A random favorite is copied into a
        // TrainingItem, with language codes converted from its stored language keys.
        if (listID == -2) {
            DictionaryEntry entry = FavoritesDatabase.getInstance(context).getRandomEntry();
            if (entry != null) {
                wordItem = new TrainingItem();
                wordItem.setWord1(entry.getWord());
                wordItem.setWord2(entry.getTranslation());
                wordItem.setLangCode1(Language.fromKey(entry.getFromLanguage()).getCode());
                wordItem.setLangCode2(Language.fromKey(entry.getToLanguage()).getCode());
            }
        }

        // get word from the list if not found in the favorites
        if (wordItem == null) {
            // Also reached when the favorites database returns no entry, in which case the
            // training store is asked with listID -2 itself.
            wordItem = TrainingDbHelper.getInstance(context).getRandomItemFiltered(
                    listID,
                    false,
                    Prefs.getUserLevel());
        }

        if (wordItem != null) {
            // Layout: [0] the word shown as the title, [1] its partner, [2] and [3] the app's from
            // and to language keys. AddFavoritesReceiver reads the fields in this order.
            String[] notificationWords = new String[4];
            AppConfig apc = AppConfig.getInstance(context);

            // Orients the pair to the app's from-language. For example, with a from-language of en
            // and an item whose langCode1 is en, word1 goes first; with any other langCode1 the
            // two words are swapped.
            if (apc.getFromLanguage().getCode().equals(wordItem.getLangCode1())) {
                notificationWords[0] = wordItem.getWord1();
                notificationWords[1] = wordItem.getWord2();
            } else {
                notificationWords[0] = wordItem.getWord2();
                notificationWords[1] = wordItem.getWord1();
            }
            // These keys come from the app's configuration, not from the item, so a favorite saved
            // in the other direction is labelled with the app's pair.
            notificationWords[2] = Language.toKey(apc.getFromLanguage());
            notificationWords[3] = Language.toKey(apc.getToLanguage());
            return notificationWords;
        }

        return null;
    }

    /**
     * Schedules a daily notification alarm based on the user's configured
     * time and source settings.
     *
     * @param context Application context used to access system services.
     */
    public static void scheduleAlarm(Context context) {
        // Prefs is initialized here because this method is also called from onReceive, where no
        // activity may have done it, before the notification settings are read.
        Prefs.init(context);
        NotificationSettings ns = new NotificationSettings();
        // Set the alarm here.
        Intent intent = new Intent(context, AlarmBroadcastReceiver.class);
        // onReceive reads these two extras back; they are fixed at scheduling time until the next
        // call.
        intent.putExtra("listID", ns.getItem().getListId());
        intent.putExtra("silent", ns.getItem().isSilent());

        PendingIntent pendingIntent = PendingIntent.getBroadcast(
                context, 0, intent,
                (Build.VERSION.SDK_INT >= 23) ?
                        (PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE) :
                        PendingIntent.FLAG_UPDATE_CURRENT);

        // calculate alarm time with the time set by user
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(System.currentTimeMillis());
        calendar.set(Calendar.HOUR_OF_DAY, ns.getItem().getHour());
        calendar.set(Calendar.MINUTE, ns.getItem().getMinute());
        calendar.set(Calendar.SECOND, 0);
        // A time at or before now moves to the next day. For example, at 18:30 with 09:00 set,
        // diff is negative and the alarm lands at 09:00 tomorrow. Milliseconds are not cleared, so
        // the alarm can fall up to a second after the set minute.
        long diff_with_now = calendar.getTimeInMillis() - System.currentTimeMillis();
        if (diff_with_now <= 0) {
            calendar.add(Calendar.DAY_OF_MONTH, 1);
        }

        // set the alarm
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // Cancelling first replaces any pending alarm, so repeated calls keep only one.
        // AlarmManager.set is inexact on newer API levels, so delivery may drift.
        am.cancel(pendingIntent);
        am.set(AlarmManager.RTC_WAKEUP,
                calendar.getTimeInMillis(),
                pendingIntent);
    }

    @Override
    public void onReceive(final Context context, final Intent intent) {
        // Without extras, the defaults are list 0 and silent.
        final int listID = intent.getIntExtra("listID", 0);
        final boolean isSilent = intent.getBooleanExtra("silent", true);

        // Get a word to show in notification
        String[] notificationWords = getNotificationWords(context, listID);
        if (notificationWords == null) {
            return;
        }

        // A random id lets the open path and the favorites path each cancel exactly this
        // notification later.
        final int notificationID = new Random().nextInt();
        final String wordE = notificationWords[0];
        final String wordU = notificationWords[1];
        final String languageWord = notificationWords[2];
        final String languageTrans = notificationWords[3];

        // Create the main Intent to open the app
        Intent openIntent = new Intent(context, MainActivity.class);
        // MainActivity.handleLaunchIntent reads these extras: "Not_ID" cancels this notification
        // and "word" picks the search or translate page.
        openIntent.putExtra("word", wordE);
        openIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
        openIntent.putExtra("Not_ID", notificationID); // identify current notification

        // Create pending intent
        PendingIntent pendingIntent = (Build.VERSION.SDK_INT >= 23) ?
                PendingIntent.getActivity(context, 0, openIntent,
                        PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE) :
                PendingIntent.getActivity(context, 0, openIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        // Create add to favorites pending intent
        Intent addFavIntent = new Intent(context, AddFavoritesReceiver.class);
        // Joined with '|' and split again by AddFavoritesReceiver, which needs exactly four parts.
        // A word that contains '|' gives more parts, so nothing is added.
        addFavIntent.putExtra("traitem", wordE + "|" + wordU + "|" +
                languageWord + "|" + languageTrans);
        addFavIntent.putExtra("Not_ID", notificationID); // identify current notification

        // Create pending intent that can be executed later
        PendingIntent addFavPendingIntent = PendingIntent.getBroadcast(context, 0, addFavIntent,
                (Build.VERSION.SDK_INT >= 23) ?
                        PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE :
                        PendingIntent.FLAG_UPDATE_CURRENT);

        NotificationManager notificationManager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        // Notification channels exist only from Android O. Creating a channel with an id that
        // already exists does not make a second one.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            notificationManager.createNotificationChannel(
                    new NotificationChannel("daily_word",
                            "Daily Word", NotificationManager.IMPORTANCE_DEFAULT));
        }

        // close previous notifications
        notificationManager.cancelAll();

        // Build the Notification
        NotificationCompat.Builder notification =
                new NotificationCompat.Builder(context, "daily_word")
                        .setSmallIcon(NotificationIcons.small)
                        .setContentTitle(wordE)
                        .setContentText(wordU)
                        .setContentIntent(pendingIntent)
                        .setAutoCancel(true)
                        .setSilent(isSilent)
                        .setLargeIcon(BitmapFactory.decodeResource(
                                context.getResources(),
                                AppImages.largeIcon));
        // The first action reuses the content intent, so tapping the notification body and tapping
        // this button open the same thing.
        notification.addAction(
                NotificationIcons.small,
                (Strings.get(context, "title_activity_dictionary")),
                pendingIntent);
        // Words for list -2 are meant to come from favorites, so the add-to-favorites button is
        // left off.
        if (listID != -2) {
            notification.addAction(
                    NotificationIcons.addFavorite,
                    (Strings.get(context, "addFav")),
                    addFavPendingIntent);
        }

        // send the notification
        notificationManager.notify(notificationID, notification.build());

        // set the next alarm
        scheduleAlarm(context);
    }

    /**
     * BroadcastReceiver to handle the "Add to favorites" button click on the notification.
     */
    public static class AddFavoritesReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Without extras there is nothing to add and no id to cancel, so the broadcast is
            // ignored.
            if ((intent != null) && (intent.getExtras() != null)) {

                String traItem = intent.getExtras().getString("traitem");
                if (traItem != null) {
                    String[] words = StringSanitizer.splitByChar(traItem, '|');
                    if (words.length == 4) {
                        DictionaryEntry entry = new DictionaryEntry();
                        entry.setWord(words[0]);
                        entry.setTranslation(words[1]);
                        entry.setFromLanguage(words[2]);
                        entry.setToLanguage(words[3]);
                        FavoritesDatabase.getInstance(context).addEntry(entry);
                    }
                }

                // The notification is closed whether or not the entry was added.
                int notificationID = intent.getIntExtra("Not_ID", -1);
                if (notificationID != -1) {
                    NotificationManager notificationManager =
                            (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                    notificationManager.cancel(notificationID);
                }
            }
        }
    }
}
