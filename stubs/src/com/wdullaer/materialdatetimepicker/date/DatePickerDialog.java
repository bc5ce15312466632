// Stand-in for com.wdullaer.materialdatetimepicker.date.DatePickerDialog (wdullaer
// MaterialDateTimePicker), which can't be had in this build. It shows the platform
// android.app.DatePickerDialog with the same date, bounds and title, and reports the picked date
// through OnDateSetListener.
package com.wdullaer.materialdatetimepicker.date;

import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.widget.Button;
import android.widget.DatePicker;

import java.util.Calendar;

public class DatePickerDialog extends DialogFragment {

    public interface OnDateSetListener {
        void onDateSet(DatePickerDialog view, int year, int monthOfYear, int dayOfMonth);
    }

    private OnDateSetListener listener;
    private int year;
    private int monthOfYear;
    private int dayOfMonth;
    private Calendar minDate;
    private Calendar maxDate;
    private boolean themeDark;
    private boolean vibrate = true;
    private Integer accentColor;
    private String title;

    /** monthOfYear is zero-based, as in Calendar. */
    public static DatePickerDialog newInstance(OnDateSetListener listener, int year, int monthOfYear, int dayOfMonth) {
        DatePickerDialog dialog = new DatePickerDialog();
        dialog.listener = listener;
        dialog.year = year;
        dialog.monthOfYear = monthOfYear;
        dialog.dayOfMonth = dayOfMonth;
        return dialog;
    }

    /** Sets the earliest date that can be picked. */
    public void setMinDate(Calendar calendar) {
        minDate = (Calendar) calendar.clone();
    }

    /** Sets the latest date that can be picked. */
    public void setMaxDate(Calendar calendar) {
        maxDate = (Calendar) calendar.clone();
    }

    /** Dark theme on or off (kept, not applied). */
    public void setThemeDark(boolean themeDark) {
        this.themeDark = themeDark;
    }

    /** Vibrate on tap on or off (kept, not applied). */
    public void vibrate(boolean vibrate) {
        this.vibrate = vibrate;
    }

    /** Accent colour, given to the dialog's buttons. */
    public void setAccentColor(int color) {
        accentColor = color;
    }

    /** Dialog title. */
    public void setTitle(String title) {
        this.title = title;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final android.app.DatePickerDialog dialog = new android.app.DatePickerDialog(getActivity(),
                new android.app.DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int y, int m, int d) {
                        if (listener != null) {
                            listener.onDateSet(DatePickerDialog.this, y, m, d);
                        }
                    }
                }, year, monthOfYear, dayOfMonth);
        DatePicker picker = dialog.getDatePicker();
        if (minDate != null) {
            picker.setMinDate(minDate.getTimeInMillis());
        }
        if (maxDate != null) {
            picker.setMaxDate(maxDate.getTimeInMillis());
        }
        if (title != null) {
            dialog.setTitle(title);
        }
        if (accentColor != null) {
            final int color = accentColor;
            dialog.setOnShowListener(new DialogInterface.OnShowListener() {
                @Override
                public void onShow(DialogInterface d) {
                    for (int which : new int[]{DialogInterface.BUTTON_POSITIVE, DialogInterface.BUTTON_NEGATIVE}) {
                        Button button = dialog.getButton(which);
                        if (button != null) {
                            button.setTextColor(color);
                        }
                    }
                }
            });
        }
        return dialog;
    }
}
