/*
 * Shows a group and its race as a selectable row that implements Checkable, so a list can set its
 * checked state. The constructor only fills text; the radio button and background follow the
 * checked field only after setChecked or toggle calls refreshView.
 */
package com.obvetor.application.view.listitems;

import android.content.Context;
import android.graphics.Color;
import android.widget.Checkable;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.obvetor.application.R;
import com.obvetor.application.entity.Group;
import com.obvetor.application.entity.Race;

// It is  a View not a List Item
public class ListItemGroupView extends LinearLayout implements Checkable {
    TextView groupNameTv;
    TextView raceNameTv;
    TextView dateTv;
    RadioButton groupRb;
    boolean checked;

    public ListItemGroupView(Context context, Group group, Race race) {
        super(context);

        inflate(getContext(), R.layout.group_list_item, this);

        dateTv = findViewById(R.id.date_tv);
        // Shows the race's start date string as it comes, with no formatting.
        dateTv.setText(race.getStartDate());

        groupRb = findViewById(R.id.group_rb);
        // The radio button takes no clicks itself, so taps go to the row, and only setChecked or
        // toggle change the button.
        groupRb.setClickable(false);

        groupNameTv = findViewById(R.id.group_name_tv);
        groupNameTv.setText(group.getName());

        raceNameTv = findViewById(R.id.race_name_tv);
        raceNameTv.setText(race.getName());



    }

    /**
     * Keeps the radio button matched to checked; checked rows get a light gray background and
     * unchecked rows a transparent one.
     */
    private void refreshView() {
        groupRb.setChecked(checked);

        if (checked) {
            setBackgroundColor(Color.parseColor("#eeeeef"));
        } else {
            setBackgroundColor(Color.TRANSPARENT);
        }
    }

    @Override
    public void setChecked(boolean checked) {
        this.checked = checked;
        refreshView();
    }

    @Override
    public boolean isChecked() {
        return this.checked;
    }

    @Override
    public void toggle() {
        this.checked = !checked;
        refreshView();
    }
}
