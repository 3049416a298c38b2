/*
 * Inflates the cr_index layout and places a CrIndexFunctionView2 inside its scroll view, passing
 * fragid as the container id that view uses for search results.
 */
package com.telmerex.imusic.cr;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;

import com.telmerex.imusic.utils.AppUtils;
import com.fenberen.xjiting.R;

public class CrIndexFragment extends Fragment{
    public int fragid;
    private View rootView;
    private ScrollView scrollView;
    private View functionView;
    private Activity activity;

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {
        // If inflation fails, the app exits when still attached to an activity, and no view is
        // returned.
        try {
            activity = getActivity();
            rootView = inflater.inflate(R.layout.cr_index, container, false);
            return rootView;
        } catch (Exception e){
            e.printStackTrace();
            if(getActivity() != null) {
                AppUtils.exitApp(getActivity());
            }
            return null;
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Uses rootView from onCreateView; fragid must be set by the creator before this runs,
        // because it is read here.
        scrollView = ((ScrollView)rootView.findViewById(R.id.cr_parent_layout));
        functionView = new CrIndexFunctionView2(fragid, activity);
        scrollView.addView(functionView);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

}
