/*
 * Base fragment that builds a frame from base_fragment, with a title container and a content
 * container, and fills both in onCreateView. When isShowTitleBar is true, a TitleBarImpl is
 * created, given any title stored earlier by setTitle, configured by initTitleBar and followed by
 * a divider. The subclass body from createView goes into the content container. backClick is
 * reached from the title's back icon or from a forwarded back key, and it closes this screen in a
 * way that depends on the host activity and the fragment count. onDestroy tears down the view tree
 * and drops all view references.
 */
package com.telmerex.imusic.controller.base;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.telmerex.imusic.controller.ImusicApplication;
import com.telmerex.imusic.utils.AppUtils;
import com.telmerex.imusic.view.titleBar.TitleBar;
import com.telmerex.imusic.view.titleBar.TitleBarImpl;
import com.telmerex.iting.musiclib.WebViewActivity;
import com.fenberen.xjiting.R;

import java.util.List;

/**
 * 所有使用Fragment功能的基类
 */
public abstract class BaseFragment extends Fragment {

	public final String TAG = "BaseFragment";
	
	private LinearLayout titleContainer;
	private LinearLayout contentContainer;
	
	private RelativeLayout mView;
	private TitleBar titleBar;
	/**
	 * Kept so that a title set before onCreateView is applied when the title bar is created.
	 */
	private String mTitle;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if(null!= ImusicApplication.getInstence())
			ImusicApplication.getInstence().initFresco();
	}

	public TitleBar getTitleBar() {
		return titleBar;
	}

	public void setTitle(String title){
		mTitle = title;
		if(null != titleBar){
			titleBar.setTitle(title);
		}else{
			Log.d(TAG, "titleBar in null when setTitle");
		}
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflated with a null parent; this root is what onCreateView returns to the host
		// container.
		mView = (RelativeLayout) inflater.inflate(R.layout.base_fragment, null, false);
		initViews(mView);
		
		super.onCreate(savedInstanceState);
		if (isShowTitleBar()) {
			Activity activity = null;
			// When the host activity is nested in a parent activity, the parent becomes the title
			// bar's context and the divider's inflation context.
			if(null!=getActivity().getParent()){
				activity=getActivity().getParent();
			}else{
				activity=getActivity();
			}
			titleBar = new TitleBarImpl(activity);
			// Applies a title stored earlier by setTitle; initTitleBar runs afterwards, so the
			// subclass can still override it.
			titleBar.setTitle(mTitle);
			titleBar.setOnBackIconClickListener(new TitleBar.OnBackIconClickListener() {
				@Override
				public void onBackIconClick() {
					backClick();
				}
			});
			initTitleBar(titleBar);
			titleContainer.setVisibility(View.VISIBLE);

			View titleView = titleBar.getView();
			if(titleView!=null){
				titleContainer.removeAllViews();
				titleContainer.addView(titleView);
				ViewGroup.LayoutParams lp = titleView.getLayoutParams();
				lp.width = ViewGroup.LayoutParams.MATCH_PARENT;

				// The divider is added only when a title view exists, and it goes directly under
				// it.
				titleContainer.addView(addLine(activity));
			}
		}else{
			titleContainer.setVisibility(View.GONE);
		}
		
		// A null body leaves the content container as the layout defines it.
		View view = createView(inflater, container, savedInstanceState);
		if (null != view) {
			contentContainer.removeAllViews();
			contentContainer.addView(view);
			ViewGroup.LayoutParams lp = view.getLayoutParams();
			lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
			lp.height = ViewGroup.LayoutParams.MATCH_PARENT;
		}
		
		return mView;
	}
	
	/**
	 * 创建主体View，子类实现
	 * @param inflater
	 * @param container
	 * @param savedInstanceState
	 * @return
	 */
	public abstract View createView(LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState);
	
	private void initViews(View view){
		titleContainer = (LinearLayout) view.findViewById(R.id.title_ll);
		contentContainer = (LinearLayout) view.findViewById(R.id.content_ll);

		// Setting even a null listener makes base_fragment_ll clickable, so touches on empty areas
		// are consumed and do not reach views underneath.
		mView.findViewById(R.id.base_fragment_ll).setOnClickListener(null);
	}

	public void showTitleBar(){
		if(null != titleContainer){
			titleContainer.setVisibility(View.VISIBLE);
		}
	}

	public void hideTitleBar(){
		if(null != titleContainer){
			titleContainer.setVisibility(View.GONE);
		}
	}

	/**
	 * 发生TitleBar变化后调用此方法
	 */
	public void notifyTitleBarChanged(){
		if(null != titleContainer){
			titleContainer.removeAllViews();
			// Needs titleBar to exist, which means isShowTitleBar returned true; the divider added
			// in onCreateView is not restored here.
			titleContainer.addView(titleBar.getView());
		}
	}

	/**
	 * 是否显示标题栏
	 * @return 显示返回true,否则返回false
	 */
	public abstract boolean isShowTitleBar();

	/**
	 * 初始化标题栏
	 */
	public abstract void initTitleBar(TitleBar t);

	/**
	 * This is not a Fragment callback, so the host must forward key events. The back key always
	 * triggers backClick and reports itself handled, and every other key returns false.
	 */
	public boolean onKeyUp(int keyCode, KeyEvent event) {
        boolean flag = false;
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                backClick();
                flag = true;
                break;
        }
        return flag;
    }
	
	protected void backClick() {
		try {
			// Inside WebViewActivity, the fragment registered under WebViewActivity.TAG returns to
			// the main view instead of being removed.
			Fragment fragment = getFragmentManager().findFragmentByTag(WebViewActivity.TAG);
			if(getActivity() instanceof WebViewActivity && null!=fragment && this==fragment){
				((WebViewActivity) getActivity()).toMain();
			}else{
				List<Fragment> flist = getFragmentManager().getFragments();
				// The fragment is removed only while the manager holds more than one fragment, so
				// the last one stays; the keyboard is hidden first.
				if(!flist.isEmpty() && flist.size() > 1){
					AppUtils.hideInputKeyboard(getActivity());
					getFragmentManager().beginTransaction().remove(this).commit();
				}

				fragment = getFragmentManager().findFragmentByTag(FullActivity.TAG);
				// When this is the fragment tagged FullActivity.TAG inside a FullActivity, the
				// whole activity is finished.
				if (getActivity() instanceof FullActivity && null != fragment && this == fragment) {
					getActivity().finish();
				}
			}
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	private View addLine(Context context) {
		LayoutInflater inflater = LayoutInflater.from(context);
		View view = inflater.inflate(R.layout.split_h_df, null, true);
		ViewGroup.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1);
		view.setLayoutParams(lp);
		return view;
	}

	@Override
	public void onDestroyView() {
		// Finishing FullActivity here also covers removals that do not pass through backClick.
		Fragment fragment = getFragmentManager().findFragmentByTag(FullActivity.TAG);
		if(getActivity() instanceof FullActivity && null!=fragment && this==fragment){
			getActivity().finish();
		}

		super.onDestroyView();

	}

    @Override
    public void onDestroy() {
        if (mView != null) {
            unbindDrawables(mView);
            mView.destroyDrawingCache();
            mView.removeAllViews();
            mView = null;
        }
        titleBar = null;
        if (contentContainer != null) {
            contentContainer.destroyDrawingCache();
            contentContainer.removeAllViews();
            contentContainer = null;
        }
        if (titleContainer != null) {
            titleContainer.destroyDrawingCache();
            titleContainer.removeAllViews();
            titleContainer = null;
        }

        // Garbage collection is requested after references are dropped; the runtime is free to
        // ignore the request.
        System.gc();
        Runtime.getRuntime().gc();
        super.onDestroy();
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    /**
     * Recursively clears background callbacks so drawables no longer point back at their views;
     * AdapterView children are not removed, because AdapterView.removeAllViews throws
     * UnsupportedOperationException.
     */
    private void unbindDrawables(View view) {
        if (view != null) {
            if (view.getBackground() != null) {
                view.getBackground().setCallback(null);
            }
            if (view instanceof ViewGroup) {
                for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                    unbindDrawables(((ViewGroup) view).getChildAt(i));
                }
                if (!(view instanceof AdapterView)) {
                    ((ViewGroup) view).removeAllViews();
                } else {
                    view.destroyDrawingCache();
                }
            }
        }
    }
}
