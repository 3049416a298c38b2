// Stand-in for StikkyHeader's HeaderStikkyAnimator: subclasses say, through an AnimatorBuilder,
// which views of the header move while it scrolls.
package it.carlom.stikkyheader.core.animator;

import android.view.View;

public abstract class HeaderStikkyAnimator {
	private View mHeader;
	private AnimatorBuilder mAnimatorBuilder;

	public abstract AnimatorBuilder getAnimatorBuilder();

	protected View getHeader() {
		return mHeader;
	}

	/** Called once the header is known. */
	public void setupAnimator(View header) {
		mHeader = header;
		mAnimatorBuilder = getAnimatorBuilder();
	}

	/** headerTranslationY is 0 at the top and negative as the header scrolls away. */
	public void onScroll(float headerTranslationY) {
		mAnimatorBuilder.animate(headerTranslationY);
	}
}
