package com.obvetor.application.view.common;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obvetor.application.R;
import com.obvetor.application.entity.User;
import com.obvetor.application.util.ImageFetcher;

/**
 * One shared/invited member row: picture, name, e-mail and a delete button. Crew and Participant
 * are Users, so one constructor serves all three. A member known only by e-mail shows the e-mail
 * as its name until fillWithMember gets the full record.
 */
public class MemberEmailView extends LinearLayout implements View.OnClickListener {
    User member;
    MemberDeletedListener listener;
    ImageView memberIv, deleteIv;
    TextView nameTv, emailTv;

    public interface MemberDeletedListener {
        void handleMemberDeletedFromMemberEmailView(MemberEmailView memberEmailView);
    }

    public MemberEmailView(Context context, User member, MemberDeletedListener listener) {
        super(context);
        inflate(getContext(), R.layout.view_member_email, this);
        this.listener = listener;
        memberIv = findViewById(R.id.member_iv);
        deleteIv = findViewById(R.id.member_del_iv);
        nameTv = findViewById(R.id.member_name_tv);
        emailTv = findViewById(R.id.member_email_tv);
        deleteIv.setOnClickListener(this);
        fillWithMember(member);
    }

    /**
     * Replaces the stored member, so getMember returns this one afterwards. The picture is loaded
     * only when the member has a picture URL.
     */
    public void fillWithMember(User member) {
        this.member = member;
        boolean hasName = member.getFirstName() != null && !member.getFirstName().equals("");
        nameTv.setText(hasName ? member.getFullName() : member.getEmail());
        emailTv.setText(member.getEmail());
        if (member.getProfilePic() != null && !member.getProfilePic().equals("")) {
            ImageFetcher.loadProfilePic(getContext(), member.getProfilePic(), memberIv);
        }
    }

    public User getMember() {
        return member;
    }

    /**
     * Loads the picture even for a null or empty URL (ImageFetcher then shows its placeholder).
     */
    public void forceFetchUrl(String url) {
        ImageFetcher.loadProfilePic(getContext(), url, memberIv);
    }

    public void showDeleteBtn() {
        deleteIv.setVisibility(View.VISIBLE);
    }

    public void hideDeleteBtn() {
        deleteIv.setVisibility(View.GONE);
    }

    public void hideSecondaryLabel() {
        emailTv.setVisibility(View.GONE);
    }

    @Override
    public void onClick(View v) {
        if (v.equals(deleteIv) && listener != null) {
            listener.handleMemberDeletedFromMemberEmailView(this);
        }
    }
}
