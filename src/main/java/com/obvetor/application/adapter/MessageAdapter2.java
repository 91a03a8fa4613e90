/*
 * Renders each Message2 as a MessageItemView row. Seen and unread messages get different
 * background, marker, label and timestamp styling. An optional regatta header shows the regatta
 * name and logo. The holder caches the row's sub-views from the MessageItemView getters, so a
 * recycled row skips those lookups. Each bind also attaches the message to the row via setMessage.
 * isAllSeen lets callers check the whole list.
 */
package com.obvetor.application.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.obvetor.application.R;
import com.obvetor.application.entity.Message2;
import com.obvetor.application.util.ImageFetcher;
import com.obvetor.application.view.listitems.MessageItemView;

import java.util.ArrayList;
import java.util.List;

public class MessageAdapter2 extends BaseAdapter {

    Context ctx;
    /**
     * Replaced by the constructor argument, which is kept as given, so later changes to that list
     * show after notifyDataSetChanged.
     */
    List<Message2> message2List = new ArrayList<>();

    public MessageAdapter2(Context context, List<Message2> message2List) {
        this.ctx = context;
        this.message2List = message2List;
    }

    @Override
    public int getCount() {
        return message2List.size();
    }

    @Override
    public Message2 getItem(int position) {
        return message2List.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids are not stable when messages are inserted or
        // removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        // Assumes every recycled view came from this adapter; any other view type throws
        // ClassCastException here.
        MessageItemView messageItemView = (MessageItemView) convertView;
        if (messageItemView == null) {
            messageItemView = new MessageItemView(ctx);
            holder = new ViewHolder();
            holder.contentTv = messageItemView.getContentTv();
            holder.timeStampTv = messageItemView.getTimeStampTv();
            holder.seenTv = messageItemView.getSeenTv();
            holder.seenIv = messageItemView.getSeenIv();
            holder.regattaHeader = messageItemView.getRegattaHeader();
            holder.regattaNameTv = messageItemView.getRegattaNameTv();
            holder.regattaLogoIv = messageItemView.getRegattaLogoIv();
            holder.container = messageItemView.getContainer();

            messageItemView.setTag(holder);
        } else {
            holder = (ViewHolder) messageItemView.getTag();
        }

        Message2 message2 = getItem(position);
        holder.contentTv.setText(message2.getContent());
        holder.timeStampTv.setText(message2.getSentDate());
        // Both branches set the same seven properties, so a recycled row is fully restyled
        // whichever state it held before.
        if (message2.isSeen()) {
            holder.container.setBackgroundColor(ContextCompat.getColor(ctx, R.color.seen_msg_bck));
            holder.seenIv.setImageResource(R.drawable.circle_gray_stroke);
            holder.seenTv.setTypeface(null, Typeface.NORMAL);
            holder.seenTv.setText(ctx.getString(R.string.seen));
            holder.seenTv.setTextColor(ContextCompat.getColor(ctx, R.color.seen_msg_font));
            holder.timeStampTv.setTextColor(Color.parseColor("#A2B5C3"));
            holder.timeStampTv.setTypeface(null, Typeface.NORMAL);
        } else {
            holder.container.setBackgroundColor(ContextCompat.getColor(ctx, R.color.unread_msg_bck));
            holder.seenIv.setImageResource(R.drawable.circle_orange);
            holder.seenTv.setTypeface(null, Typeface.BOLD);
            holder.seenTv.setText(ctx.getString(R.string.tap_mark_to_seen));
            holder.seenTv.setTextColor(Color.parseColor("#0099E7"));
            holder.timeStampTv.setTextColor(ctx.getResources().getColor(R.color.orange));
            holder.timeStampTv.setTypeface(null, Typeface.BOLD);
        }

        // When a header is needed, getRegatta must be non-null. Otherwise the name is cleared and
        // the header hidden, so the old logo stays but is not visible.
        if (message2.isRegattaHeaderNeeded()) {
            holder.regattaNameTv.setText(message2.getRegatta().getName());
            holder.regattaHeader.setVisibility(View.VISIBLE);
            ImageFetcher.fetch(ctx,message2.getRegatta().getLogoUrl(),holder.regattaLogoIv);
        }else{
            holder.regattaNameTv.setText("");
            holder.regattaHeader.setVisibility(View.GONE);
        }
        // Runs on every bind, including recycled rows, so the row always holds the message it now
        // shows.
        messageItemView.setMessage(message2);
        return messageItemView;
    }

    /**
     * Stops at the first unseen message. An empty list yields true.
     */
    public boolean isAllSeen(){
        for(Message2 message2 : message2List){
            if(!message2.isSeen()){
                return false;
            }
        }
        return true;
    }

    private static class ViewHolder {

        private TextView contentTv;
        private TextView timeStampTv;
        private TextView seenTv;
        private ImageView seenIv;
        private View container;

        private View regattaHeader;
        private TextView regattaNameTv;
        private ImageView regattaLogoIv;
    }
}
