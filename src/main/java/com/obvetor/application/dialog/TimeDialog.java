package com.obvetor.application.dialog;

import android.app.Dialog;
import android.app.DialogFragment;
import android.app.TimePickerDialog;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.widget.TimePicker;

import java.util.Calendar;

/**
 * Wraps a TimePickerDialog and forwards the picked time, tagged as start or end, to the listener.
 */
public class TimeDialog extends DialogFragment implements TimePickerDialog.OnTimeSetListener {
    /**
     * Interface that notifies the activity about the time picked in the dialog
     */
    public interface TimeSetListener {
        /**
         * Called when the user has picked a time
         * @param isForStartTime boolean that defines if this is for start time button or end time button
         *                       true is for startTime and false for endTime
         * @param hours int units
         * @param minutes int units
         */
        void handleTimeSet(boolean isForStartTime, int hours, int minutes);
    }

    /**
     * Defaults to false, so a picker shown without setForStartTime reports an end time.
     */
    boolean isForStartTime;

    /**
     * Neither field is kept in the arguments bundle. A fragment the system recreates starts with
     * no listener and with false.
     */
    TimeSetListener listener;



    /**
     * Method to set whether the picked time is for start or end time
     * @param isForStartTime boolean that returns if time dialog picker is invoked from btn for
     *                       START time, else it is for end time
     */
    public void setForStartTime(boolean isForStartTime) {
        this.isForStartTime = isForStartTime;
    }


    /**
     * Set listener for callbacks on current activity
     * @param listener
     */
    public void addListener(TimeSetListener listener) {
        this.listener = listener;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Use the current time as the default values for the picker
        final Calendar c = Calendar.getInstance();
        // Always 0–23, whatever display format the picker uses.
        int hour = c.get(Calendar.HOUR_OF_DAY);
        int minute = c.get(Calendar.MINUTE);

        // Create a new instance of TimePickerDialog and return it
        return new TimePickerDialog(getActivity(), this, hour, minute,
                DateFormat.is24HourFormat(getActivity()));
    }

    @Override
    public void onTimeSet(TimePicker view, int hour, int minute) {
        // With no listener the picked time is dropped silently.
        if (listener != null) {
            listener.handleTimeSet(isForStartTime, hour, minute);
        }


    }
}
