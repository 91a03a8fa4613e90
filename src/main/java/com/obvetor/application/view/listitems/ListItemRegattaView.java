/*
 * Shows a nearby regatta's name, circular logo and sponsor badge, all set once in the constructor.
 * Showing or hiding the sponsor badge is left to SponsorLogoHelper, which gets the container and
 * the image to fill.
 */
package com.obvetor.application.view.listitems;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obvetor.application.R;
import com.obvetor.application.entity.Regatta;
import com.obvetor.application.util.ImageFetcher;
import com.obvetor.application.util.SponsorLogoHelper;

import de.hdodenhof.circleimageview.CircleImageView;

public class ListItemRegattaView extends LinearLayout {

    Regatta regatta;
    TextView regattaNameTv;
    CircleImageView regattaIv;

    ViewGroup sponsoredCont;
    ImageView sponsoredIv;

    public ListItemRegattaView(final Context context, Regatta regatta) {
        super(context);

        inflate(getContext(), R.layout.near_regatta_list_item, this);

        this.regatta = regatta;
        regattaNameTv = findViewById(R.id.nearby_regatta_name_tv);
        regattaNameTv.setText(regatta.getName());

        sponsoredCont = findViewById(R.id.sponsored_cont);
        sponsoredIv = findViewById(R.id.sponsored_iv);
        SponsorLogoHelper.showSponsor(regatta.getSponsor(), sponsoredCont, sponsoredIv);

        regattaIv = findViewById(R.id.nearby_logo_iv);
        ImageFetcher.fetchWithoutCache(getContext(), regatta.getLogoUrl(),regattaIv);

        // Asks for full parent width and content height. A parent that adds the row with its own
        // layout params replaces these.
        LinearLayout.LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        setLayoutParams(layoutParams);
    }
}
