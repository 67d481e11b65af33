package com.elbevex.higo.extend;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver.OnGlobalLayoutListener;
import android.widget.HorizontalScrollView;

/**
 * HorizontalScrollView holding views side by side in its one child (a horizontal LinearLayout):
 * once laid out, each view gets the size a SizeCallback gives, then it scrolls to one of them.
 */
public class MyHorizontalScrollView extends HorizontalScrollView {

	/**
	 * Scroll position to go to on the next layout, -1 for none.
	 */
	int scrollToX = -1;

	public MyHorizontalScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Adds the children left to right, hidden until sized; after the first layout asks the callback
	 * for each one's size and scrolls to the child scrollToViewIdx.
	 */
	public void initViews(final View[] children, final int scrollToViewIdx, final SizeCallback sizeCallback) {
		// The scroll view's only child must be a ViewGroup. All the views are added into it.
		final ViewGroup parent = (ViewGroup) getChildAt(0);
		for (int i = 0; i < children.length; i++) {
			// The views stay invisible until sized, so they never show at their first, unsized
			// layout.
			children[i].setVisibility(View.INVISIBLE);
			parent.addView(children[i]);
		}
		getViewTreeObserver().addOnGlobalLayoutListener(new OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				// The listener is removed first so it runs only once. The setLayoutParams calls
				// below cause further layouts.
				getViewTreeObserver().removeOnGlobalLayoutListener(this);
				sizeCallback.onGlobalLayout();
				int w = getMeasuredWidth();
				int h = getMeasuredHeight();
				int[] dims = new int[2];
				int x = 0;
				for (int i = 0; i < children.length; i++) {
					sizeCallback.getViewSize(i, w, h, dims);
					ViewGroup.LayoutParams lp = children[i].getLayoutParams();
					lp.width = dims[0];
					lp.height = dims[1];
					children[i].setLayoutParams(lp);
					children[i].setVisibility(View.VISIBLE);
					// x is the sum of the widths before the target view. Example: widths 400 and
					// 480 with idx 1 give x = 400.
					if (i < scrollToViewIdx)
						x += dims[0];
				}
				// The scroll is made in onLayout, after the resized layout. Scrolling now would be
				// limited to the old content width.
				scrollToX = x;
				parent.requestLayout();
			}
		});
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		// A scroll position is used once, then reset to -1.
		if (scrollToX >= 0) {
			scrollTo(scrollToX, 0);
			scrollToX = -1;
		}
	}

	public interface SizeCallback {
		/**
		 * Called once the views are laid out, before their sizes are asked.
		 */
		void onGlobalLayout();

		/**
		 * Puts the width and height of child idx into dims, given the scroll view's w and h.
		 */
		void getViewSize(int idx, int w, int h, int[] dims);
	}
}
