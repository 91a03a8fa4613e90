/*
 * Shows the message list and keeps the host's notification badge in step with whether every
 * message has been seen. When the view is ready, the list is filled with the regatta from the
 * tracking service if that service is running, or with null otherwise. Clicking a message starts a
 * task that marks it seen, and that task's result may clear the badge. A refresh that returns any
 * unseen message shows the badge. While the fragment is resumed, a local "notification_intent"
 * broadcast makes the list download again.
 */
package com.obvetor.application.activity_fragments.fragment.common;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.obvetor.application.R;
import com.obvetor.application.activity_fragments.base.BaseActivity;
import com.obvetor.application.activity_fragments.common.MainActivity;
import com.obvetor.application.activity_fragments.fragment.base.BaseFragment;
import com.obvetor.application.entity.Message2;
import com.obvetor.application.entity.Regatta;
import com.obvetor.application.network.apicall.SetMessageToSeenTask2;
import com.obvetor.application.service.TrackingServicePresenter;
import com.obvetor.application.view.listviews.MessageListView2;

import java.util.List;

public class MessagesFragment2 extends BaseFragment
        implements
        SetMessageToSeenTask2.SetMessageToSeenListener,
        MessageListView2.MessageCallback{
    /**
     * Holds only the latest mark-as-seen task; each click replaces it.
     */
    SetMessageToSeenTask2 setMessageToSeenTask;
    MessageListView2 messageListView2;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(R.layout.fragment_main_messages, container, false);
        messageListView2 = (MessageListView2)view.findViewById(R.id.messageListView);
        getActivity().setTitle(getString(R.string.messages));

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        boolean isServiceRunning = TrackingServicePresenter.isTrackingServiceRunning(getActivity());
        // The running regatta is looked up in every case but is passed to the list only when the
        // service is running.
        Regatta regatta = TrackingServicePresenter.getInstance().getRunningRegatta(getActivity());

        if (isServiceRunning) {
            messageListView2.fillData(regatta);
        }else{
            messageListView2.fillData(null);
        }

        messageListView2.addMessageCallbacks(this);
    }

    @Override
    public void handleMessageClicked(Message2 message) {
        // A separate task is created per click, keyed on the clicked message's id, and is handed
        // to the base fragment's callback clearing before it runs.
        setMessageToSeenTask = new SetMessageToSeenTask2(getActivity(), this, message.getId());
        addTaskForCallbackClearing(setMessageToSeenTask);
        setMessageToSeenTask.execute();
    }

    @Override
    public void handleMessagesRefreshed(String error, List<Message2> messages) {
        // Starts as true, so a null or empty list leaves the badge alone; one unseen message is
        // enough to show it. Example: three messages with the second unseen give false, and the
        // badge is shown. An all-seen refresh never removes the badge here.
        boolean allSeen = true;
        if(messages != null) {
            for(Message2 message : messages){
                if(!message.isSeen()){
                    allSeen = false;
                }
            }
        }
        if(!allSeen) {
            BaseActivity ba = (BaseActivity) getActivity();
            // Only a MainActivity host has a badge; other hosts are ignored.
            if (ba instanceof MainActivity) {
                ((MainActivity) ba).showNotifBadge();
            }
        }
    }

    private BroadcastReceiver notificationReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            messageListView2.startDownloadTask();
        }
    };

    @Override
    public void onResume() {
        super.onResume();
        // Registered in onResume and removed in onPause, so refreshes triggered by broadcasts
        // happen only while the fragment is resumed; the two calls must stay paired.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(notificationReceiver, new IntentFilter("notification_intent"));
    }

    @Override
    public void onPause() {
        super.onPause();
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(notificationReceiver);
    }
    @Override
    public void handleMessageSeen(String error) {
        // A failed mark-as-seen does nothing. On success the list's own isAllSeen decides whether
        // to remove the badge.
        if(error == null) {
            if(messageListView2.isAllSeen()) {
                BaseActivity ba = (BaseActivity) getActivity();
                if (ba instanceof MainActivity) {
                    ((MainActivity) ba).removeBadge();
                }
            }
        }
    }
}
