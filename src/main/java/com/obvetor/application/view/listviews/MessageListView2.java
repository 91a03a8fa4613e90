/*
 * A LinearLayout that loads messages, for one regatta or with no regatta, into a swipe-to-refresh
 * list and reports clicks and load results to one registered callback. fillData stores the regatta
 * and schedules a download 100 ms later, and a swipe starts the same download. The task answers
 * through handleGetMessages, which stops the spinner, passes the result to the callback, and then
 * either fills the list or shows an error dialog. A tapped row is marked read and the list
 * redrawn.
 */
package com.obvetor.application.view.listviews;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.obvetor.application.R;
import com.obvetor.application.adapter.MessageAdapter2;
import com.obvetor.application.entity.Message2;
import com.obvetor.application.entity.Regatta;
import com.obvetor.application.network.apicall.GetMainMessagesTrask;
import com.obvetor.application.network.newapilib.lib.DialogHelper;
import com.obvetor.application.util.CrashReportEvent;
import com.obvetor.application.view.listitems.MessageItemView;

import java.util.List;

public class MessageListView2 extends LinearLayout implements GetMainMessagesTrask.GetMessagesListener {
    private static final String LOG_TAG = MessageListView2.class.getSimpleName();

    TextView emptyTv;
    SwipeRefreshLayout refreshLayout;
    ListView listView;
    GetMainMessagesTrask getMessagesTask;
    MessageAdapter2 messageAdapter;
    /**
     * Created by fillData and null until it runs, which is why onDetachedFromWindow checks it
     * first.
     */
    Handler downloadHandler;

    Regatta regatta;

    /**
     * A single listener slot, so adding a callback replaces any earlier one.
     */
    MessageCallback messageCallback;

    public void addMessageCallbacks(MessageCallback messageCallback) {
        this.messageCallback = messageCallback;
    }

    public void removeMessageClickedCallback() {
        this.messageCallback = null;
    }

    /**
     * Reads from the adapter that only a non-empty load builds, so call it after messages have
     * arrived.
     */
    public boolean isAllSeen() {
        return this.messageAdapter.isAllSeen();
    }

    public MessageListView2(Context context, AttributeSet attrs) {
        super(context, attrs);
        // In the layout editor preview init is skipped, so the child views and listeners stay
        // unset there.
        if (!isInEditMode()) {
            this.init();
        }
    }

    public MessageListView2(Context context) {
        super(context);
        if (!isInEditMode()) {
            this.init();
        }
    }

    public void fillData(Regatta regatta) {
        this.regatta = regatta;
        // The Handler posts to the calling thread's looper, and the 100 ms delay starts the
        // download after the current call has returned rather than inside it.
        downloadHandler = new Handler();

        downloadHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                startDownloadTask();
            }

        }, 100);
    }

    private void init() {
        inflate(getContext(), R.layout.list_item_message, this);
        this.emptyTv = findViewById(R.id.emptyLabel);
        this.refreshLayout = findViewById(R.id.swiperefresh);
        this.listView = findViewById(android.R.id.list);

        this.emptyTv.setText(getContext().getString(R.string.you_dont_have_any_messages));

        // The same colour is given four times so the spinner shows one steady colour instead of
        // cycling.
        this.refreshLayout.setColorSchemeResources(R.color.orange, R.color.orange, R.color.orange, R.color.orange);

        this.refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                startDownloadTask();
            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The cast relies on the adapter's rows being MessageItemView instances.
                MessageItemView messageItemView = (MessageItemView) view;
                messageItemView.setRead(true);

                // Redraws the rows so the newly read state appears at once.
                messageAdapter.notifyDataSetChanged();

                if(messageCallback != null) {
                    messageCallback.handleMessageClicked(messageItemView.getMessage());
                }
            }
        });
    }

    public void startDownloadTask() {
        // Shown for both swipe and direct starts; handleGetMessages turns it off when the task
        // answers.
        this.refreshLayout.setRefreshing(true);

        // Without a regatta the two-argument constructor is used, so the task runs with no
        // regatta.
        if (regatta != null) {
            this.getMessagesTask = new GetMainMessagesTrask(this.getContext(), this, regatta);
        } else {
            this.getMessagesTask = new GetMainMessagesTrask(this.getContext(), this);
        }
        this.getMessagesTask.execute();
    }

    /**
     * The empty label is shown first and hidden only for a non-empty list. A null or empty result
     * empties the list, and a new adapter is built on every non-empty load.
     */
    private void onRefreshComplete(List<Message2> items) {
        this.emptyTv.setVisibility(View.VISIBLE);

        if (items != null && items.size() > 0) {
            this.emptyTv.setVisibility(View.INVISIBLE);
            this.messageAdapter = new MessageAdapter2(getContext(), items);
            this.listView.setAdapter(this.messageAdapter);
        } else {
            this.listView.setAdapter(null);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Unhooks this view from the running task so a late result is not delivered after the view
        // has left the window, and drops a download that fillData has not started yet. Only the
        // task from the latest refresh is held here.
        if (this.downloadHandler != null) {
            this.downloadHandler.removeCallbacksAndMessages(null);
        }
        if (this.getMessagesTask != null) {
            this.getMessagesTask.removeNetworkListener();
        }
    }

    @Override
    public void handleGetMessages(String error, List<Message2> messages) {
        // Stopped before branching, so the spinner ends on both success and error.
        refreshLayout.setRefreshing(false);

        // The callback hears the result, errors included, before the list changes.
        if(messageCallback != null) {
            this.messageCallback.handleMessagesRefreshed(error, messages);
        }

        if(error == null) {
            // Logs the number of messages received on each successful load.
            CrashReportEvent crashReportEvent = new CrashReportEvent("Messages - Messages screen visited");
            crashReportEvent.put("number_of_messages", "" + messages.size());
            crashReportEvent.logForSend();

            onRefreshComplete(messages);
        } else {
            // The adapter is left untouched here, so the previously loaded list stays visible
            // behind the error dialog.
            DialogHelper.showError(getContext(), error);
        }

    }

    /**
     * Implemented by the hosting screen to react to taps and to each finished load.
     */
    public interface  MessageCallback {
        void handleMessageClicked(Message2 message);

        void handleMessagesRefreshed(String error, List<Message2> items);
    }
}
