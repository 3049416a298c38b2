/*
 * Shows the list_item_showgou view of itemView while a finger is down and hides it again on
 * release. The touch is never consumed.
 */
package com.telmerex.imusic.dialog;

import android.view.MotionEvent;
import android.view.View;

import com.fenberen.xjiting.R;

class ItemTouchListener implements View.OnTouchListener{

    /**
     * Row whose list_item_showgou child is toggled; it must be set before the first touch arrives.
     */
    View itemView  ;

    @Override
    public boolean onTouch(View v, MotionEvent event) {

        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            itemView.findViewById(R.id.list_item_showgou).setVisibility(
                    View.VISIBLE);
        } else if (event.getAction() == MotionEvent.ACTION_UP) {
            itemView.findViewById(R.id.list_item_showgou).setVisibility(
                    View.INVISIBLE);
        }
        return false;  // do not consume the event, so clicks still reach the view
    }
}
