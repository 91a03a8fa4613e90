/*
 * Shows one row per race result in a RecyclerView: boat name, racer name, finish position, a medal
 * for the top three, a portrait and a trailing icon. The constructor reads the logged-in user from
 * the database helper. setData then uses that user's id to decide whether the viewer took part in
 * the race. onBindViewHolder reads that shared flag to pick the trailing icon on every row.
 */
package com.obvetor.application.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.obvetor.application.R;
import com.obvetor.application.database.DatabaseHelper;
import com.obvetor.application.entity.RaceResult;
import com.obvetor.application.entity.User;
import com.obvetor.application.util.ImageFetcher;

import java.util.List;

public class ResultsAdapter extends RecyclerView.Adapter<ResultsAdapter.ViewHolder> {

    List<RaceResult> raceResultsList;
    Context ctx;

    /**
     * Set to true once any result in a list passed to setData belongs to the logged-in user,
     * matched by user id.
     */
    boolean userIsParticipatedInThisRace;
    User loggedInUser;

    public RaceResult getItem(int pos) {
        return raceResultsList.get(pos);
    }

    /**
     * Stores the list and scans it for a result whose racer id equals the logged-in user's id,
     * stopping at the first match. Every result needs a racer user and loggedInUser must already
     * be set, since both ids are dereferenced.
     */
    public void setData(List<RaceResult> data) {
        this.raceResultsList = data;
        for (RaceResult result : data) {
            if (result.getRacerUser().getUserId().equals(loggedInUser.getUserId())) {
                userIsParticipatedInThisRace = true;
                break;
            }
        }
    }

    public List<RaceResult> getData() {
        return raceResultsList;
    }

    /**
     * The logged-in user is read before setData because setData compares ids against it.
     */
    public ResultsAdapter(Context ctx, List<RaceResult> myDataset) {
        this.ctx = ctx;
        loggedInUser = DatabaseHelper.getInstance().readLoggedInUser();
        setData(myDataset);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_race_result, parent, false);

        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        RaceResult item = raceResultsList.get(position);

        holder.boatNameTv.setText(item.getBoatData().getBoatName());
        holder.racerNameTv.setText(item.getRacerUser().getFullName());

        // 10000 and 0 mean no finish position
        if (item.getFinishPosition() != 10000 && item.getFinishPosition() != 0) {
            // A real place such as 4 is shown fully opaque as "4."; the sentinel values 10000 and
            // 0 fall to the dimmed N/A branch.
            holder.finishPositionTv.setAlpha(1.0f);
            holder.finishPositionTv.setText(item.getFinishPosition() + ".");
        } else {
            holder.finishPositionTv.setAlpha(0.4f);
            holder.finishPositionTv.setText("N/A");
        }

        // Places 1, 2 and 3 get gold, silver and bronze. Every other value, sentinels included,
        // hides the medal with INVISIBLE so the row keeps its space.
        if (item.getFinishPosition() == 1) {
            holder.racerMedalIv.setVisibility(View.VISIBLE);
            holder.racerMedalIv.setImageResource(R.drawable.medal_gold);
        } else if (item.getFinishPosition() == 2) {
            holder.racerMedalIv.setVisibility(View.VISIBLE);
            holder.racerMedalIv.setImageResource(R.drawable.medal_silver);
        } else if (item.getFinishPosition() == 3) {
            holder.racerMedalIv.setVisibility(View.VISIBLE);
            holder.racerMedalIv.setImageResource(R.drawable.medal_bronze);
        } else {
            holder.racerMedalIv.setVisibility(View.INVISIBLE);
        }

        // Only a non-null, non-empty picture value is fetched. Otherwise the default avatar is
        // set, which also replaces any portrait left on a recycled holder.
        if (item.getRacerUser().getProfilePic() != null && !item.getRacerUser().getProfilePic().equals("")) {
            ImageFetcher.fetch(ctx, item.getRacerUser().getProfilePic(), holder.portraitIv);
        } else {
            holder.portraitIv.setImageResource(R.drawable.user_avatar_default);
        }

        // Add right arrow only if User is under same regatta/race
        if (userIsParticipatedInThisRace) {
            // For a viewer who took part, a private profile shows a lock unless the row is the
            // viewer's own. The viewer's own row and every public profile show the gray arrow.
            if (item.isPrivateProfile()) {
                if (loggedInUser.getUserId().equals(item.getRacerUser().getUserId())) {
                    holder.privateProfileIv.setImageResource(R.drawable.ic_right_arrow_gray);
                } else {
                    holder.privateProfileIv.setImageResource(R.drawable.ic_private_profile_lock);
                }
            }
            else {
                holder.privateProfileIv.setImageResource(R.drawable.ic_right_arrow_gray);
            }
        } else {
            // A viewer who is not in the results gets the transparent drawable on every row.
            holder.privateProfileIv.setImageResource(R.drawable.dumy_trans);
        }
    }

    /**
     * Exposes the flag computed in setData, so callers can apply the same participation rule that
     * picks the row icons.
     */
    public boolean isUserIsParticipatedInThisRace() {
        return userIsParticipatedInThisRace;
    }

    @Override
    public int getItemCount() {
        return raceResultsList.size();
    }

    /**
     * Caches the six child views of a result row, looked up once per inflated item layout.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {

        public TextView boatNameTv;
        public TextView racerNameTv;
        public TextView finishPositionTv;
        public ImageView racerMedalIv;
        public ImageView portraitIv;
        public ImageView privateProfileIv;

        public ViewHolder(View v) {
            super(v);
            boatNameTv = (TextView) v.findViewById(R.id.racer_boat_tv);
            racerNameTv = (TextView) v.findViewById(R.id.racer_name_tv);
            finishPositionTv = (TextView) v.findViewById(R.id.racer_position_tv);
            racerMedalIv = (ImageView) v.findViewById(R.id.racer_medal_iv);
            portraitIv = (ImageView) v.findViewById(R.id.racer_iv);
            privateProfileIv = (ImageView) v.findViewById(R.id.race_result_private_icon);
        }

    }
}
