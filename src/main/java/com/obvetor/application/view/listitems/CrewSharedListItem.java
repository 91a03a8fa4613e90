/*
 * Shows one crew member in a shared list. A member with a full name gets the name and a fetched
 * profile picture, and one without gets the email plus an invite-only note.
 */
package com.obvetor.application.view.listitems;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obvetor.application.R;
import com.obvetor.application.entity.member.Crew;
import com.obvetor.application.util.ImageFetcher;

import de.hdodenhof.circleimageview.CircleImageView;

public class CrewSharedListItem extends LinearLayout {

    TextView sharedNameTv;
    TextView sharedNameDecTv;
    CircleImageView sharedIv;

    public CrewSharedListItem(Context context, Crew friend) {
        super(context);

        inflate(getContext(), R.layout.list_item_crew_shared, this);

        sharedIv = findViewById(R.id.shared_iv);

        sharedNameTv = findViewById(R.id.shared_name_tv);
        sharedNameDecTv = findViewById(R.id.shared_desc_tv);

        // A null or empty full name marks an invited member. That branch fetches no picture, so
        // the image view keeps whatever the layout gives it.
        if(friend.getFullName() != null && !friend.getFullName().equals("")) {
            sharedNameTv.setText(friend.getFullName());
            sharedNameDecTv.setVisibility(View.GONE);

            ImageFetcher.fetch(getContext(), friend.getProfilePic(), sharedIv);

        } else {
            sharedNameTv.setText(friend.getEmail());
            sharedNameDecTv.setText(getContext().getString(R.string.invite_only));
            sharedNameDecTv.setVisibility(View.VISIBLE);
        }
    }
}
