// Stand-in for StikkyHeader's AnimatorBuilder: the views that move as the header scrolls away.
package it.carlom.stikkyheader.core.animator;

import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * Only vertical parallax here; StikkyHeader's AnimatorBuilder offers further animations too.
 */
public class AnimatorBuilder {
	private final List<View> mParallaxViews = new ArrayList<View>();

	public static AnimatorBuilder create() {
		return new AnimatorBuilder();
	}

	/** The view keeps up with half of the header's movement, so it seems to scroll at half speed. */
	public AnimatorBuilder applyVerticalParallax(View view) {
		mParallaxViews.add(view);
		return this;
	}

	void animate(float headerTranslationY) {
		for (View view : mParallaxViews) {
			view.setTranslationY(-headerTranslationY / 2);
		}
	}
}
