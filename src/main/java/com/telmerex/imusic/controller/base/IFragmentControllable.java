/*
 * Declares what a screen exposes so that callers can swap, add or remove fragments in its content
 * area through its fragment manager.
 */
package com.telmerex.imusic.controller.base;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

/**
 * 可在内容区切换Fragment的界面
 */
public interface IFragmentControllable {

	public FragmentManager getFragmentMgr();

	public void replaceCurrentFragment(Fragment fragment);

	public void addFragment(Fragment fragment);

	public void removeFragment(Fragment fragment);
}
