// Stand-in for Fresco's DraweeHolder: keeps a controller with no view, loading while attached.
package com.facebook.drawee.view;

import android.content.Context;

import com.facebook.drawee.controller.AbstractDraweeController;

public class DraweeHolder<DH> {
	private AbstractDraweeController mController;
	private boolean mAttached = false;

	/** With no view to show it, the hierarchy is not needed. */
	public static <DH> DraweeHolder<DH> create(DH hierarchy, Context context) {
		return new DraweeHolder<DH>();
	}

	public void onAttach() {
		mAttached = true;
		if (mController != null) {
			mController.onAttach(null);
		}
	}

	public void onDetach() {
		mAttached = false;
		if (mController != null) {
			mController.onDetach();
		}
	}

	public AbstractDraweeController getController() {
		return mController;
	}

	public void setController(AbstractDraweeController controller) {
		if (mController != null) {
			mController.onDetach();
		}
		mController = controller;
		if (mAttached && controller != null) {
			controller.onAttach(null);
		}
	}
}
