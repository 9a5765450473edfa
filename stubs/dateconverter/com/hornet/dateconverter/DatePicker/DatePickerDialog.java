/*
 * Stand-in for the Bikram Sambat DatePickerDialog of the com.hornet.dateconverter library, which
 * no registry here serves: a dialog with year, month and day pickers that starts on today's BS
 * date, keeps the choice between the min and max dates set, and hands it to the listener with a
 * 0-based month.
 */
package com.hornet.dateconverter.DatePicker;

import android.app.Dialog;
import android.os.Bundle;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.hornet.dateconverter.DateConverter;
import com.hornet.dateconverter.Model;

import java.util.Calendar;

public class DatePickerDialog extends DialogFragment {

    public interface OnDateSetListener {
        void onDateSet(DatePickerDialog view, int year, int monthOfYear, int dayOfMonth);
    }

    public enum Version {VERSION_1, VERSION_2}

    private OnDateSetListener listener;
    private Model minDate;
    private Model maxDate;
    private NumberPicker yearPicker;
    private NumberPicker monthPicker;
    private NumberPicker dayPicker;

    public static DatePickerDialog newInstance(OnDateSetListener listener) {
        DatePickerDialog dialog = new DatePickerDialog();
        dialog.listener = listener;
        return dialog;
    }

    /**
     * Empty in this stub, so the version is ignored and the dialog looks the same either way,
     * unlike the library's picker, which switches its look by version.
     */
    public void setVersion(Version version) {
    }

    public void setMinDate(Model minDate) {
        this.minDate = minDate;
    }

    public void setMaxDate(Model maxDate) {
        this.maxDate = maxDate;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Model today = new DateConverter().getNepaliDate(Calendar.getInstance());
        LinearLayout layout = new LinearLayout(requireContext());
        yearPicker = picker(minDate == null ? 2070 : minDate.getYear(), maxDate == null ? 2090 : maxDate.getYear(), today.getYear());
        monthPicker = picker(1, 12, today.getMonth() + 1);
        dayPicker = picker(1, 32, today.getDay());
        layout.addView(yearPicker);
        layout.addView(monthPicker);
        layout.addView(dayPicker);
        return new AlertDialog.Builder(requireContext())
                .setView(layout)
                .setPositiveButton("OK", (dialog, which) -> onDone())
                .setNegativeButton("Cancel", null)
                .create();
    }

    private NumberPicker picker(int min, int max, int value) {
        NumberPicker picker = new NumberPicker(requireContext());
        picker.setMinValue(min);
        picker.setMaxValue(max);
        picker.setValue(Math.max(min, Math.min(max, value)));
        return picker;
    }

    private void onDone() {
        int year = yearPicker.getValue();
        int month = monthPicker.getValue() - 1;
        int day = Math.min(dayPicker.getValue(), daysIn(year, month));
        Model chosen = new Model(year, month, day);
        if (minDate != null && compare(chosen, minDate) < 0) {
            chosen = minDate;
        }
        if (maxDate != null && compare(chosen, maxDate) > 0) {
            chosen = maxDate;
        }
        if (listener != null) {
            listener.onDateSet(this, chosen.getYear(), chosen.getMonth(), chosen.getDay());
        }
    }

    private static int daysIn(int year, int month) {
        DateConverter converter = new DateConverter();
        Calendar first = toCalendar(converter.getEnglishDate(year, month + 1, 1));
        Calendar next = month == 11 ? toCalendar(converter.getEnglishDate(year + 1, 1, 1)) : toCalendar(converter.getEnglishDate(year, month + 2, 1));
        return (int) Math.round((next.getTimeInMillis() - first.getTimeInMillis()) / 86400000.0);
    }

    private static Calendar toCalendar(Model model) {
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        calendar.set(model.getYear(), model.getMonth(), model.getDay());
        return calendar;
    }

    private static int compare(Model a, Model b) {
        if (a.getYear() != b.getYear()) return Integer.compare(a.getYear(), b.getYear());
        if (a.getMonth() != b.getMonth()) return Integer.compare(a.getMonth(), b.getMonth());
        return Integer.compare(a.getDay(), b.getDay());
    }
}
