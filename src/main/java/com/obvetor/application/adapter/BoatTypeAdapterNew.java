/*
 * Lists boat types in a RecyclerView with at most one selected, tracked by each BoatType's own
 * selected flag rather than by the adapter. Two lists exist: the base list from the constructor,
 * and the displayed list, which setData can replace, for example with a subset. Positions passed
 * to getItem, selectBoatType and binding always index the displayed list. getBaseData returns the
 * original, so a caller can rebuild the displayed list from it.
 */
package com.obvetor.application.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.obvetor.application.R;
import com.obvetor.application.entity.BoatType;

import java.util.List;

public class BoatTypeAdapterNew extends RecyclerView.Adapter<BoatTypeAdapterNew.ViewHolder> {
    List<BoatType> boatTypeListBase;
    /**
     * Displayed list. It starts as the same object as the base list, so until setData is called,
     * changes to one are changes to both.
     */
    List<BoatType> boatTypeList;
    Context ctx;

    public BoatType getItem(int position) {
        return boatTypeList.get(position);
    }

    /**
     * Clears only items in the displayed list. An item present only in the base list keeps its
     * flag.
     */
    public void clearSelection() {
        for (BoatType boatType : boatTypeList) {
            boatType.setSelected(false);
        }
        notifyDataSetChanged();
    }

    /**
     * Clearing first keeps selection single. With three items and position 2, items 0 and 1 end
     * false and item 2 true. A position outside the displayed list throws after the clear has
     * already run.
     */
    public void selectBoatType(int position) {
        clearSelection();
        boatTypeList.get(position).setSelected(true);
        notifyDataSetChanged();
    }

    public List<BoatType> getBaseData() {
        return boatTypeListBase;
    }

    public void setData(List<BoatType> boatTypes) {
        // Does not notify the RecyclerView, so the caller must call notifyDataSetChanged or the
        // view keeps showing the old rows and count.
        boatTypeList = boatTypes;
    }

    public BoatTypeAdapterNew(Context ctx, List<BoatType> boatTypeList) {
        this.boatTypeListBase = boatTypeList;
        this.boatTypeList = boatTypeListBase;
        this.ctx = ctx;
    }

    @Override
    public BoatTypeAdapterNew.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.list_item_boat_type, parent, false);

        return new BoatTypeAdapterNew.ViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(BoatTypeAdapterNew.ViewHolder holder, int position) {
        BoatType boatType = boatTypeList.get(position);
        holder.nameTv.setText(boatType.getName());
        holder.boatTypeIv.setImageResource(boatType.getIcon());
        // Both branches set the marker and the background, so a recycled holder never keeps the
        // previous row's selected look.
        if (boatType.isSelected()) {
            holder.boatTypeIsSelectedIv.setVisibility(View.VISIBLE);
            holder.cont.setBackgroundColor(ContextCompat.getColor(ctx, R.color.boat_type_selected_background));
        } else {
            holder.boatTypeIsSelectedIv.setVisibility(View.GONE);
            holder.cont.setBackgroundColor(ContextCompat.getColor(ctx, R.color.background_general_gray));
        }

    }

    @Override
    public int getItemCount() {
        return boatTypeList.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public TextView nameTv;
        public ImageView boatTypeIv;
        public ImageView boatTypeIsSelectedIv;
        public ViewGroup cont;

        public ViewHolder(View itemView) {
            super(itemView);
            this.nameTv = (TextView) itemView.findViewById(R.id.boat_type_name_tv);
            this.boatTypeIv = (ImageView) itemView.findViewById(R.id.boat_type_iv);
            this.boatTypeIsSelectedIv = (ImageView) itemView.findViewById(R.id.boat_type_is_selected_iv);
            this.cont = (ViewGroup) itemView.findViewById(R.id.boat_type_selector_main);
        }
    }
}
