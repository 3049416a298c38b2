/*
 * Base for multi-screen pages: by default it shows no title bar, leaves the title bar alone, and
 * handles back by removing itself or finishing the activity.
 */
package com.telmerex.imusic.multiscreen;

import android.support.v4.app.Fragment;

import com.telmerex.imusic.controller.base.BaseFragment;
import com.telmerex.imusic.utils.AppUtils;
import com.telmerex.imusic.view.titleBar.TitleBar;

import java.util.List;

/**
 * 多屏页面的基类fragment
 */
public abstract class MultiScreenBaseFragment  extends BaseFragment {
	
	public boolean isShowTitleBar() {
		return false;
	}
	
	@Override
	public void initTitleBar(TitleBar titleBar) {
	}
	
	@Override
	protected void backClick() {
		// Removes this fragment only when more than one is attached; with exactly two, the main
		// activity's bottom bar is shown again, since one fragment will remain. If this fragment
		// is the one tagged "MultiScreenMainActivity", the activity finishes with a fade.
		try {
			List<Fragment> list = getFragmentManager().getFragments();
			if (!list.isEmpty() && list.size() > 1) {
				if (list.size() == 2 && getActivity() instanceof MultiScreenMainActivity) {
					((MultiScreenMainActivity) getActivity()).showBottomLayout();
				}
				AppUtils.hideInputKeyboard(getActivity());
				getFragmentManager().beginTransaction().remove(this).commit();
			}
			Fragment startFragment = getFragmentManager().findFragmentByTag("MultiScreenMainActivity");
			if (getActivity() instanceof MultiScreenMainActivity && startFragment != null && this == startFragment) {
				getActivity().finish();
				getActivity().overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
    }
}
