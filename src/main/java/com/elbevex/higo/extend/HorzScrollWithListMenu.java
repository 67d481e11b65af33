package com.elbevex.higo.extend;

import android.view.View;
import android.view.View.OnClickListener;
import android.widget.HorizontalScrollView;

/**
 * The slide-out left menu: the menu lies behind a MyHorizontalScrollView whose first child is a
 * transparent view and second the app; scrolled to the start it shows the menu, scrolled past the
 * transparent view it hides it.
 */
public class HorzScrollWithListMenu {

	/**
	 * Slides the menu in or out on each click.
	 */
	public static class ClickListenerForScrolling implements OnClickListener {
		HorizontalScrollView scrollView;
		View menu;
		/**
		 * This starts as false, matching a scroll view that starts with the menu hidden.
		 */
		boolean menuOut = false;

		public ClickListenerForScrolling(HorizontalScrollView scrollView, View menu) {
			super();
			this.scrollView = scrollView;
			this.menu = menu;
		}

		public boolean isMenuOut() {
			return menuOut;
		}

		public void toggleMenuSlide() {
			// The scroll distance is the menu's measured width.
			int menuWidth = menu.getMeasuredWidth();
			// the menu may have been hidden by the layout until now
			menu.setVisibility(View.VISIBLE);
			if (menuOut) {
				// scroll past the transparent view: the app covers the menu
				scrollView.smoothScrollTo(menuWidth, 0);
			} else {
				// scroll to the start: the transparent view shows the menu
				scrollView.smoothScrollTo(0, 0);
			}
			// The flag flips as soon as the scroll starts, not when it ends.
			menuOut = !menuOut;
		}

		@Override
		public void onClick(View v) {
			toggleMenuSlide();
		}
	}

	/**
	 * Sizes the views of the scroll view: the first (over the menu) leaves the slide button of the
	 * app showing, the others take the whole width and height.
	 */
	public static class SizeCallbackForMenu implements MyHorizontalScrollView.SizeCallback {
		int btnWidth;
		View btnSlide;

		public SizeCallbackForMenu(View btnSlide) {
			super();
			this.btnSlide = btnSlide;
		}

		@Override
		public void onGlobalLayout() {
			// The button's width is read at layout time. Before this, btnWidth is 0 and the first
			// view would take the full width.
			btnWidth = btnSlide.getMeasuredWidth();
		}

		@Override
		public void getViewSize(int idx, int w, int h, int[] dims) {
			dims[0] = w;
			dims[1] = h;
			final int menuIdx = 0;
			if (idx == menuIdx) {
				// Example: a width of 480 and a button of 80 give a transparent view of 400,
				// leaving the 80-wide button of the app in view.
				dims[0] = w - btnWidth;
			}
		}
	}
}
