/*
 * RecyclerView adapter showing each Race's name and start date in a list_item_race row. It keeps a
 * reference to the list it is given, so changes to that list show only after a notify call.
 */
package com.obvetor.application.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.obvetor.application.R;
import com.obvetor.application.entity.Race;

import java.util.List;

public class RacesAdapter extends RecyclerView.Adapter<RacesAdapter.ViewHolder> {
    List<Race> racesList;
    Context ctx;

    /**
     * Indexes the same list the rows are bound from, so a position from a click maps to the race
     * shown in that row.
     */
    public Race getItem(int position) {
        return racesList.get(position);
    }

    public RacesAdapter(Context ctx, List<Race> racesList) {
        this.racesList = racesList;
        this.ctx = ctx;
    }

    @Override
    public RacesAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.list_item_race, parent, false);

        return new RacesAdapter.ViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(RacesAdapter.ViewHolder holder, int position) {
        Race race = racesList.get(position);
        holder.nameTv.setText(race.getName());
        holder.dateTV.setText(race.getStartDate());
    }

    @Override
    public int getItemCount() {
        return racesList.size();
    }

    /**
     * Looks up the two text views once per inflated row, so binding only sets text.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        public TextView nameTv;
        public TextView dateTV;


        public ViewHolder(View itemView) {
            super(itemView);
            this.nameTv = (TextView) itemView.findViewById(R.id.race_name_tv);
            this.dateTV = (TextView) itemView.findViewById(R.id.race_date_tv);
        }
    }
}
