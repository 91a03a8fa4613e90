/*
 * Base for the app's fragments: onCreateView loads shared preferences and shows the host toolbar,
 * helpers show toasts and reach the host as a MainActivity, and network tasks registered through
 * addTaskForCallbackClearing are cancelled and detached from their listeners in onDestroy.
 */
package com.obvetor.application.activity_fragments.fragment.base;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.obvetor.application.activity_fragments.common.MainActivity;
import com.obvetor.application.network.newapilib.lib.BaseNetworkTask;
import com.obvetor.application.util.FancyToast;
import com.obvetor.application.util.SharedPreffer;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseFragment extends Fragment {

    protected SharedPreffer sp;
    /**
     * Tasks collected here are cancelled and unhooked when the fragment is destroyed, so their
     * callbacks stop reaching it.
     */
    protected List<BaseNetworkTask> baseNetworkTasks = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        sp = new SharedPreffer(getActivity());

        // Any exception, such as a host that is not a MainActivity, is swallowed so the fragment
        // still builds.
        try {
            getParentActivity().getToolbar().setVisibility(View.VISIBLE);
        } catch (Exception e){
        }

        // Subclasses call this first and then inflate their own layout.
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {

    }

    protected void addTaskForCallbackClearing(BaseNetworkTask baseNetworkTask){
        baseNetworkTasks.add(baseNetworkTask);
    }

    public MainActivity getParentActivity(){
        return (MainActivity) getActivity();
    }


    protected void fancyToast(Object text){
        FancyToast fancyToast = new FancyToast();
        fancyToast.show(getActivity(), text);
    }


    protected void toast(Object text){
        // text must be non-null, since toString() is called on it.
        Toast.makeText(getActivity(), text.toString(), Toast.LENGTH_LONG).show();
    }


    @Override
    public void onDestroy() {
        super.onDestroy();

        //cancel running network tasks and remove network listeners
        for (BaseNetworkTask baseNetworkTask : baseNetworkTasks){
            baseNetworkTask.cancel(true);
            baseNetworkTask.removeNetworkListener();
        }

    }
}
