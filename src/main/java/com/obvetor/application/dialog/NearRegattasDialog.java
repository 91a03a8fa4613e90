/*
 * Fills nearby_groups_container with a header row for each given regatta, followed by a row for
 * each of its running groups that belongs to at least one race. Tapping a group row dismisses the
 * dialog and hands that group and its regatta to the single registered callback. The cancel button
 * only dismisses.
 */
package com.obvetor.application.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import com.obvetor.application.R;
import com.obvetor.application.entity.Group;
import com.obvetor.application.entity.Race;
import com.obvetor.application.entity.Regatta;
import com.obvetor.application.view.listitems.ListItemGroupView;
import com.obvetor.application.view.listitems.ListItemRegattaView;

import java.util.List;

/**
 * Lists the given regattas, each followed by its running groups. Tapping a group closes the dialog
 * and reports the group with its regatta.
 */
public class NearRegattasDialog extends Dialog {

    public interface RegattaChosenCallback {
        void handleRegattaChosen(Group group, Regatta regatta);
    }

    /**
     * Read at click time, so a callback added after construction still receives the choice.
     */
    private RegattaChosenCallback regattaChosenCallback;

    public void addListener(RegattaChosenCallback regattaChosenCallback) {
        this.regattaChosenCallback = regattaChosenCallback;
    }

    public NearRegattasDialog(Activity act, List<Regatta> regattas) {
        super(act);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_near_regattas);

        ViewGroup groupsContainer = findViewById(R.id.nearby_groups_container);
        // Rows are added in list order, each regatta header directly followed by its group rows.
        // An empty list leaves the container empty.
        for (final Regatta regatta : regattas) {
            groupsContainer.addView(new ListItemRegattaView(act, regatta));

            for (final Group group : regatta.getRunningGroups()) {
                // The row shows the group's first race that has not ended yet, or else its last
                // race. A group without races gets no row.
                Race race = null;
                // Example: races A (ended), B (ends in the future) and C all contain the group.
                // The loop sets race to A, then to B, and breaks, so B is shown. If all three had
                // ended, race would end as C, the last match.
                for (Race r : regatta.getRaces()) {
                    if (r.hasGroup(group)) {
                        race = r;
                        // endTimestamp is in seconds, so the millisecond clock is divided by 1000.
                        // A race with a missing end time (0) counts as ended.
                        if (r.getEndTimestamp() > System.currentTimeMillis() / 1000) break;
                    }
                }
                if (race == null) continue;

                ListItemGroupView groupView = new ListItemGroupView(act, group, race);
                // group and regatta are final loop variables, so each row's listener keeps its own
                // pair.
                groupView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dismiss();
                        if (regattaChosenCallback != null) {
                            regattaChosenCallback.handleRegattaChosen(group, regatta);
                        }
                    }
                });
                groupsContainer.addView(groupView);
            }
        }

        findViewById(R.id.dialog_cancel_join_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }
}
