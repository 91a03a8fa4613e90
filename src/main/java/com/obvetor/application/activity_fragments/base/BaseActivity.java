package com.obvetor.application.activity_fragments.base;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.obvetor.application.network.newapilib.lib.BaseNetworkTask;
import com.obvetor.application.util.ScreenSizer;
import com.obvetor.application.util.SharedPreffer;

import java.util.ArrayList;
import java.util.List;

/**
 * Common base of every screen: the preferences wrapper, the screen height, and the network tasks
 * whose callbacks are cleared when the screen is destroyed (as BaseFragment does for fragments).
 */
public class BaseActivity extends AppCompatActivity {

    protected SharedPreffer sp;
    protected List<BaseNetworkTask> baseNetworkTasks = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created before subclasses continue their onCreate, which read it at once.
        sp = new SharedPreffer(this);
        ScreenSizer.screenHeight = getScreenHeight();
    }

    protected void addTaskForCallbackClearing(BaseNetworkTask baseNetworkTask) {
        baseNetworkTasks.add(baseNetworkTask);
    }

    public int getScreenHeight() {
        return getResources().getDisplayMetrics().heightPixels;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        //cancel running network tasks and remove network listeners
        for (BaseNetworkTask baseNetworkTask : baseNetworkTasks) {
            baseNetworkTask.cancel(true);
            baseNetworkTask.removeNetworkListener();
        }
    }
}
