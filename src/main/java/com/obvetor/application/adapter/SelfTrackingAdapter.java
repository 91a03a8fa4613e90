/*
 * Lists regattas one row each, showing the name, home port, the last race's name and end date, a
 * sponsor block and the regatta logo. When the given user owns a regatta, its row also shows a
 * settings icon and a newline-separated list of participant emails. The settings icon is tagged
 * with its regatta. The adapter itself is the click listener for those icons: onClick reads the
 * regatta back from the view tag and passes it to the single registered
 * SelfTrackingInteractionListener.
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
import com.obvetor.application.entity.Race;
import com.obvetor.application.entity.Regatta;
import com.obvetor.application.entity.User;
import com.obvetor.application.entity.member.Participant;
import com.obvetor.application.util.ImageFetcher;
import com.obvetor.application.util.SponsorLogoHelper;

import java.util.List;

public class SelfTrackingAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements View.OnClickListener {

    Context ctx;
    int containerHeight;
    User user;
    List<Regatta> regattasList;
    SelfTrackingInteractionListener selfTrackingInteractionListener;

    /**
     * The list is kept as given. The user decides, through isOwner, which rows show settings and
     * invitations.
     */
    public SelfTrackingAdapter(Context ctx, List<Regatta> regattasList, RecyclerView recyclerView, User user) {
        this.ctx = ctx;
        this.regattasList = regattasList;
        containerHeight = recyclerView.getHeight();
        this.user = user;
    }

    /**
     * Stores one listener, replacing any earlier one; without it, settings clicks do nothing.
     */
    public void addInfoClickedListener(SelfTrackingInteractionListener listener) {
        selfTrackingInteractionListener = listener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_self_tracking, parent, false);
        return new VHItem(v);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof VHItem) {

            Regatta regatta = getItem(position);
            VHItem vhItem = (VHItem) holder;

            vhItem.nameTv.setText(regatta.getName());

            // The row describes the last race in the regatta's list, so each regatta needs at
            // least one race or get throws.
            Race race = regatta.getRaces().get(regatta.getRaces().size() - 1);
            vhItem.dateToTv.setText(race.getEndDate());
            vhItem.homeportTv.setText(regatta.getHomeportString());
            vhItem.raceTV.setText(race.getName());


            // The regatta is stored as the icon's tag so the shared onClick can tell which row was
            // tapped.
            if (regatta.isOwner(user)) {
                vhItem.settingsIv.setTag(regatta);
                vhItem.settingsIv.setOnClickListener(this);
                vhItem.settingsIv.setVisibility(View.VISIBLE);

                StringBuilder sBuilder = new StringBuilder("");

                // Joins participant emails with newlines and no separator before the first, so
                // emails a and b give two lines, a then b.
                for (int i = 0; i < regatta.getParticipants().size(); i++) {
                    Participant participant = regatta.getParticipants().get(i);

                    if (i == 0)
                        sBuilder.append(participant.getEmail());
                    else
                        sBuilder.append("\n" + participant.getEmail());
                }

                // Empty text, from no participants or only empty emails, hides the invited view
                // with GONE.
                if (sBuilder.toString().equalsIgnoreCase("")) {
                    vhItem.invitedTv.setVisibility(View.GONE);
                } else {
                    vhItem.invitedTv.setText(sBuilder.toString());
                    vhItem.invitedTv.setVisibility(View.VISIBLE);
                }

            } else {
                // For non-owners, the settings icon turns INVISIBLE and keeps its space, while the
                // invited list collapses with GONE.
                vhItem.settingsIv.setVisibility(View.INVISIBLE);
                vhItem.invitedTv.setVisibility(View.GONE);
            }


            // Sponsor display is handed to the helper along with this row's container and image
            // view.
            SponsorLogoHelper.showSponsor(regatta.getSponsor(), vhItem.sponsoredCont, vhItem.sponsoredIv);

            // Load regatta logo
            ImageFetcher.fetchWithoutCache(this.ctx, regatta.getLogoUrl(), vhItem.regattaIv);
        }
    }

    @Override
    public void onClick(View v) {
        // A null tag or no registered listener makes the click do nothing.
        Regatta selectedRegatta = (Regatta) v.getTag();
        if (selectedRegatta != null && selfTrackingInteractionListener != null) {
            selfTrackingInteractionListener.handleSelfTrackingMoreBtnClicked(selectedRegatta);
        }
    }

    /**
     * Returns null for an empty list. Otherwise, a position outside the list throws from List.get.
     */
    public Regatta getItem(int pos) {
        if(regattasList.size() == 0)
            return null;
        return regattasList.get(pos);
    }

    @Override
    public int getItemCount() {
        return regattasList.size();
    }

    /**
     * Implemented by the host to handle a tap on an owned regatta's settings icon.
     */
    public interface SelfTrackingInteractionListener {
        void handleSelfTrackingMoreBtnClicked(Regatta regatta);
    }

    /**
     * Holds the row views, found once per inflated item layout.
     */
    class VHItem extends RecyclerView.ViewHolder {
        public TextView invitedTv;
        public TextView raceTV;
        public TextView nameTv;
        public TextView homeportTv;
        public TextView dateToTv;
        public ImageView settingsIv;
        public ImageView sponsoredIv;
        public ViewGroup sponsoredCont;
        public ImageView regattaIv;
        public ImageView infoIv;


        public VHItem(View itemView) {
            super(itemView);

            invitedTv = (TextView) itemView.findViewById(R.id.regatta_list_item_invited);
            settingsIv = (ImageView) itemView.findViewById(R.id.self_tracking_settings_iv);
            nameTv = (TextView) itemView.findViewById(R.id.regatta_list_item_name_tv);
            dateToTv = (TextView) itemView.findViewById(R.id.regatta_list_item_date_to);
            homeportTv = (TextView) itemView.findViewById(R.id.regatta_list_item_homeport);
            raceTV = (TextView) itemView.findViewById(R.id.regatta_list_item_race_tv);
            sponsoredCont = (ViewGroup) itemView.findViewById(R.id.sponsored_cont);
            sponsoredIv = (ImageView) itemView.findViewById(R.id.sponsored_iv);
            infoIv = (ImageView) itemView.findViewById(R.id.info_click);
            regattaIv = (ImageView) itemView.findViewById(R.id.regatta_list_item_iv);
        }
    }
}
