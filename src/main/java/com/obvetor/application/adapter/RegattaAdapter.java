/*
 * RecyclerView adapter for regatta rows. Each row shows the logo (a placeholder when the URL is
 * empty), the name, the first race date, the sponsor, a self- or normal-tracking icon, and the
 * avatar of the crew that shared the regatta. Below that comes either the homeport, an invite
 * prompt, or a row of overlapping crew avatars capped at five with a "+N" remainder. Avatar sizes
 * are converted from dp to pixels once in the constructor. hideCrewData switches every row to
 * homeport mode.
 */
package com.obvetor.application.adapter;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.obvetor.application.R;
import com.obvetor.application.entity.Regatta;
import com.obvetor.application.entity.User;
import com.obvetor.application.entity.member.Crew;
import com.obvetor.application.util.ImageFetcher;
import com.obvetor.application.util.SponsorLogoHelper;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.List;

public class RegattaAdapter extends RecyclerView.Adapter<RegattaAdapter.ViewHolder> {
    /**
     * Cap on crew avatars per row. Crews beyond it are only counted in the "+N" label.
     */
    final int MAX_CREW_IMAGE_VIEWS = 5;

    /**
     * Set by hideCrewData and never cleared in this class. The setter does not notify, so rows
     * already bound keep crew data until they are rebound.
     */
    boolean hideCrewData;
    List<Regatta> regattasList;
    Context ctx;
    User user;
    int crewCircleDimension;
    int crewCircleShiftDimension;
    int crewCircleStrokeWidth;


    public RegattaAdapter(Context ctx, List<Regatta> regattasList,User user) {
        this.regattasList = regattasList;
        this.ctx = ctx;
        this.user = user;
        // Converts dp to pixels and truncates. At density 2.0, circles are 48 px, shifts 40 px and
        // strokes 2 px, so neighbouring avatars overlap by 8 px.
        this.crewCircleDimension = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 24, ctx.getResources().getDisplayMetrics());
        this.crewCircleShiftDimension = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20, ctx.getResources().getDisplayMetrics());
        this.crewCircleStrokeWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, ctx.getResources().getDisplayMetrics());
    }

    public Regatta getItem(int position) {
        return regattasList.get(position);
    }

    public void hideCrewData() {
        this.hideCrewData = true;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.list_item_regatta, parent, false);
        return new ViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // A recycled holder still holds the previous regatta's avatars. Without this reset,
        // avatars would pile up across binds.
        holder.crewIvsCont.removeAllViews();
        holder.plusCrewTv.setVisibility(View.GONE);
        Regatta regatta = getItem(position);
        // A hidden avatar is also reset to the placeholder, so a reused view shows no stale
        // picture if it becomes visible again.
        if (regatta.isSelfTracking()) {
            holder.trackerUserIv.setVisibility(View.GONE);
            holder.trackerUserIv.setImageResource(R.drawable.user_avatar_gray);
        } else {
            if (regatta.getSharedByCrew() != null) {
                holder.trackerUserIv.setVisibility(View.VISIBLE);
                ImageFetcher.fetchCrewProfile(ctx, regatta.getSharedByCrew().getProfilePic(), holder.trackerUserIv);
            } else {
                holder.trackerUserIv.setVisibility(View.GONE);
                holder.trackerUserIv.setImageResource(R.drawable.user_avatar_gray);
            }
        }
        ImageFetcher.fetch(ctx, regatta.getLogoUrl(), holder.regattaIv);
        holder.nameTv.setText(regatta.getName());
        holder.dateTv.setText(regatta.getFirstRaceStartDate());
        SponsorLogoHelper.showSponsor(regatta.getSponsor(), holder.sponsoredCont, holder.sponsoredIv);
        // getLogoUrl must be non-null. An empty string selects the bundled placeholder instead of
        // a fetch.
        if (regatta.getLogoUrl().equals("")) {
            holder.regattaIv.setImageResource(R.drawable.dummy_regatta_avatar);
        } else {
            ImageFetcher.fetch(ctx, regatta.getLogoUrl(), holder.regattaIv);
        }
        if (regatta.isSelfTracking()) {
            holder.smallIv.setImageResource(R.drawable.ic_regatta_type_self);
        } else {
            holder.smallIv.setImageResource(R.drawable.ic_regatta_type_normal);
        }


        // Three cases in order: hidden crew data shows the homeport, an empty shared list shows
        // the invite prompt, and otherwise avatars are built.
        if (hideCrewData) {
            holder.crewIvsCont.removeAllViews();
            holder.crewTv.setText(regatta.getHomeportString());
        } else if (regatta.getSharedWithCrewsList().size() == 0) {
            holder.crewTv.setText("Invite your crew");


        } else {
            holder.crewTv.setText("Crew: ");
            buildCrewImageViews(regatta, holder.crewIvsCont);
            // With 8 shared crews, 5 avatars are drawn and the label reads "+3". With exactly 5
            // there is no label.
            if (regatta.getSharedWithCrewsList().size() > MAX_CREW_IMAGE_VIEWS) {
                holder.plusCrewTv.setVisibility(View.VISIBLE);
                holder.plusCrewTv.setText("+" + (regatta.getSharedWithCrewsList().size() - MAX_CREW_IMAGE_VIEWS));
            } else {
                holder.plusCrewTv.setVisibility(View.GONE);
            }

        }
    }


    /**
     * Adds one circular avatar per shared crew, up to MAX_CREW_IMAGE_VIEWS. Each is offset left by
     * its index times the shift. At density 2.0 the offsets for i = 0..4 are 0, 40, 80, 120 and
     * 160 px, each circle 48 px wide, so they overlap like a stack. The container must be empty
     * first, which onBindViewHolder ensures.
     */
    private void buildCrewImageViews(Regatta regatta, ViewGroup crewIvsCont) {

        for (int i = 0; i < regatta.getSharedWithCrewsList().size(); i++) {

            if (i >= MAX_CREW_IMAGE_VIEWS) {
                break;
            }
            Crew crew = regatta.getSharedWithCrewsList().get(i);
            CircleImageView circleImageView = new CircleImageView(ctx);
            circleImageView.setImageResource(R.drawable.user_avatar_gray);
            circleImageView.setBorderColor(Color.WHITE);
            circleImageView.setBorderWidth(crewCircleStrokeWidth);
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(crewCircleDimension, crewCircleDimension);
            layoutParams.setMargins(i * crewCircleShiftDimension, 0, 0, 0);
            circleImageView.setLayoutParams(layoutParams);
            // The gravity is set on the same params object the view already holds, so it still
            // applies when the view is added.
            layoutParams.gravity = Gravity.CENTER_VERTICAL | Gravity.LEFT;
            // The placeholder set above shows until the fetch replaces it with the crew's picture.
            ImageFetcher.fetchCrewProfile(ctx, crew.getProfilePic(), circleImageView);
            crewIvsCont.addView(circleImageView);
        }

    }


    @Override
    public int getItemCount() {
        return regattasList.size();
    }

    /**
     * Caches the row's views once per inflated row, so binding avoids findViewById calls.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        public TextView nameTv;
        public TextView dateTv;
        public TextView crewTv;
        public ImageView regattaIv;
        public ImageView smallIv;
        public TextView plusCrewTv;
        public ViewGroup crewIvsCont;
        public ImageView trackerUserIv;
        public ViewGroup sponsoredCont;
        public ImageView sponsoredIv;

        public ViewHolder(View itemView) {
            super(itemView);
            this.nameTv =  itemView.findViewById(R.id.regatta_list_item_name_tv);
            this.dateTv =  itemView.findViewById(R.id.regatta_list_item_date_from);
            this.crewTv = itemView.findViewById(R.id.regatta_list_item_crew_tv);
            this.smallIv =  itemView.findViewById(R.id.regatta_list_item_small_iv);
            this.plusCrewTv =  itemView.findViewById(R.id.regatta_list_item_plus_crew_tv);
            this.crewIvsCont =  itemView.findViewById(R.id.crew_ivs_cont);
            this.sponsoredCont = itemView.findViewById(R.id.sponsored_cont);
            this.sponsoredIv = itemView.findViewById(R.id.sponsored_iv);
            this.regattaIv = itemView.findViewById(R.id.regatta_list_item_iv);
            this.trackerUserIv = (ImageView) itemView.findViewById(R.id.regatta_list_item_avatar_small_iv);
        }
    }
}
