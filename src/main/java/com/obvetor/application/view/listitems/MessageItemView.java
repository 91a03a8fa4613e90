/*
 * A message row that only inflates its layout and hands out its child views; callers set the text,
 * images and visibility through the getters. It also holds the Message2 and Regatta it stands for,
 * but none of its own code reads the regatta or fills a view from either.
 */
package com.obvetor.application.view.listitems;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obvetor.application.R;
import com.obvetor.application.entity.Message2;
import com.obvetor.application.entity.Regatta;

public class MessageItemView extends LinearLayout {

    private Message2 message;
    Regatta regatta;
    TextView contentTv;
    TextView timeStampTv;
    TextView regattaNameTv;
    ViewGroup container;
    ImageView seenIv;
    ImageView sponsoredIv;
    ImageView regattaLogoIv;
    TextView seenTv;
    View regattaHeader;

    /**
     * Both constructors run init, so the row works whether it is inflated from XML with attributes
     * or created in code.
     */
    public MessageItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public MessageItemView(Context context) {
        super(context);
        init();
    }

    /**
     * Child views are looked up once here, and the getters return these same references.
     */
    private void init(){
        inflate(getContext(), R.layout.view_message_unit, this);
        contentTv = findViewById(R.id.message_content);
        timeStampTv = findViewById(R.id.message_timestamp_tv);
        seenTv = findViewById(R.id.message_seen_tv);
        seenIv = findViewById(R.id.seen_iv);
        container = findViewById(R.id.message_container);
        sponsoredIv = findViewById(R.id.sponsored_iv);
        regattaHeader = findViewById(R.id.message_regatta_header);
        regattaNameTv = findViewById(R.id.message_regatta_name_tv);
        regattaLogoIv = findViewById(R.id.messages_regatta_logo_iv);
    }

    public ImageView getRegattaLogoIv() {
        return regattaLogoIv;
    }

    public View getRegattaHeader() {
        return regattaHeader;
    }

    public TextView getRegattaNameTv() {
        return regattaNameTv;
    }

    public ImageView getSeenIv() {
        return seenIv;
    }

    public TextView getContentTv() {
        return contentTv;
    }

    public TextView getTimeStampTv() {
        return timeStampTv;
    }

    public ViewGroup getContainer() {
        return container;
    }

    public Message2 getMessage() {
        return message;
    }

    /**
     * Only stores the message and changes no view.
     */
    public void setMessage(Message2 message) {
        this.message = message;
    }

    public TextView getSeenTv() {
        return seenTv;
    }

    /**
     * Writes the seen flag straight into the held message. setMessage must come first, since
     * message starts out null.
     */
    public void setRead(boolean hasRead) {
        message.setSeen(hasRead);
    }

    public void setRegatta(Regatta regatta) {
        this.regatta = regatta;
    }

    public ImageView getSponsoredIv() {
        return sponsoredIv;
    }
}
