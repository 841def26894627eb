/*
 * Applies the time picked in a TimePickerDialog to the row's alarm and shows it on the row's time
 * button as zero-padded hours and minutes, e.g. 7 and 5 become 07:05.
 */
package app.settings;

import android.app.TimePickerDialog;
import android.widget.TimePicker;

class TimeSetListener implements TimePickerDialog.OnTimeSetListener {
	final OptionsDialog.ReminderRow reminderRow;

	TimeSetListener(OptionsDialog.ReminderRow reminderRow) {
		super();
		this.reminderRow = reminderRow;
	}

	@Override
	public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
		this.reminderRow.alarm.setHour(hourOfDay);
		this.reminderRow.alarm.setMinute(minute);
		this.reminderRow.timeButton.setText(String.format("%02d", this.reminderRow.alarm.getHour()) + ":" + String.format("%02d", this.reminderRow.alarm.getMinute()));
	}
}
