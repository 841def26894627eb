/*
 * Keeps one notification item that is stored in the "notificationItemsList" preference as four
 * pipe-separated fields. The constructor falls back to 19, 35, 0, true when the preference is
 * empty and otherwise calls parse. save writes NotificationItem.toString back in the same layout
 * that parse reads.
 */
package app.settings;

import app.util.Prefs;
import app.util.StringSanitizer;

public class NotificationSettings {

	private final NotificationItem item;

	public NotificationSettings() {
		String settings = Prefs.getStringPref("notificationItemsList", "");
		if (settings.isEmpty()) {
			this.item = new NotificationItem(19, 35, 0, true);
		} else {
			this.item = this.parse(settings);
		}
	}

	/**
	 * Returns null unless there are exactly four fields, which leaves item null. A non-numeric
	 * field throws NumberFormatException. Example: "8|30|2|1" gives hour 8, minute 30, period 2,
	 * enabled true.
	 */
	private NotificationItem parse(String itemsString) {
		if (itemsString.isEmpty()) {
			return null;
		}
		String[] itemData = StringSanitizer.splitByChar(itemsString, '|');
		if (itemData.length != 4) {
			return null;
		} else {
			NotificationItem item = new NotificationItem();
			item.hour = Integer.parseInt(itemData[0]);
			item.minute = Integer.parseInt(itemData[1]);
			item.period = Integer.parseInt(itemData[2]);
			// Only the value 1 counts as true. 0 and any other number count as false.
			item.enabled = (Integer.parseInt(itemData[3]) == 1) ? true:false;

			return item;
		}
	}

	public NotificationItem getItem() {
		return this.item;
	}

	public void save() {
		Prefs.putStringPref("notificationItemsList", this.item.toString());
	}

	public static class NotificationItem {
		private int hour;
		private int minute;
		private int period;
		private boolean enabled;

		private NotificationItem(int hour, int minute, int period, boolean enabled) {
			this.hour = hour;
			this.minute = minute;
			this.period = period;
			this.enabled = enabled;
		}

		private NotificationItem() {
			
		}

		public int getHour() {
			return this.hour;
		}

		public int getListId() {
			return this.period;
		}

		public int getMinute() {
			return this.minute;
		}

		public boolean isSilent() {
			return this.enabled;
		}

		public void setHour(int hour) {
			this.hour = hour;
		}

		public void setListId(int period) {
			this.period = period;
		}

		public void setMinute(int minute) {
			this.minute = minute;
		}

		public void setSilent(boolean enabled) {
			this.enabled = enabled;
		}

		@Override
		public String toString() {
			// Produces the layout parse expects, e.g. 19|35|0|1 for the defaults.
			return this.hour + "|" + this.minute + "|" + this.period + "|" + (this.enabled ? "1" : "0");
		}

	}

}
