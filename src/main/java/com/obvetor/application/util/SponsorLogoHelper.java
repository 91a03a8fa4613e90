/*
 * Shows the sponsor area with the matching logo for either of two known sponsor ids, and hides it
 * otherwise.
 */
package com.obvetor.application.util;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.obvetor.application.R;

public class SponsorLogoHelper {

    public static void showSponsor(String sponsorId, ViewGroup sponsor_root, ImageView sponsor_iv) {
        if (sponsorId != null && sponsorId.equals("erste")) {
            sponsor_root.setVisibility(View.VISIBLE);
            sponsor_iv.setImageResource(R.drawable.erste_logo);
        } else if (sponsorId != null && sponsorId.equals("audi")) {
            sponsor_root.setVisibility(View.VISIBLE);
            sponsor_iv.setImageResource(R.drawable.audi_sponsor_logo);
        } else {
            // A null or unrecognized id uses GONE, so the area also takes no layout space.
            sponsor_root.setVisibility(View.GONE);
        }
    }

}
