/*
 * Advances a ViewPager one page at a time after a fixed delay in seconds, cycling forward or, when
 * the language is "ar", backward. A single-thread scheduler runs ScrollTask off the UI thread; it
 * computes the next index and posts a message so pageChangeHandler calls setCurrentItem. The
 * listener from getPageListener must be registered on the pager, since its onPageSelected
 * schedules the next step; without it, start() yields just one scroll. Touches stop the timer on
 * down or move and start it again on up.
 */
package mobi.ixtevan.baladiyatibase.utils;

import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class AutoScroller {
	int currentPage = 0;
	ViewPager viewPager;
	int delaySeconds = 0;
	boolean idle = true;
	Handler uiHandler = new Handler();
	ScheduledExecutorService scheduler;
	ViewPager.OnPageChangeListener pageListener = new ViewPager.OnPageChangeListener() {

		@Override
		public void onPageScrollStateChanged(int state) {
		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

		}

		@Override
		public void onPageSelected(int position) {
			// Cancels any pending scroll, so a manual swipe restarts the full delay from the newly
			// selected page.
			if (scheduler != null)
				scheduler.shutdownNow();
			scheduler = Executors.newSingleThreadScheduledExecutor();
			scheduler.schedule(new ScrollTask(), delaySeconds,
					TimeUnit.SECONDS);
			// A scroll is pending now, so start() must not schedule a second one.
			idle = false;
			// Recording the selected position lets the next ScrollTask continue from a page the
			// user swiped to.
			currentPage = position;
		}
	};

	public AutoScroller(ViewPager viewPager, int delay) {
		this.viewPager = viewPager;
		this.delaySeconds = delay;
		this.viewPager.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View view, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					// stop scrolling
					AutoScroller.this.stop();
					break;
				case MotionEvent.ACTION_MOVE:
					// stop scrolling
					AutoScroller.this.stop();
					break;
				case MotionEvent.ACTION_UP:
					// start scrolling
					AutoScroller.this.start();
					break;
					
				}
				// Returning false leaves the event to the ViewPager, so swiping still works while
				// the timer is stopped.
				return false;
			}

		});
	}

	public ViewPager.OnPageChangeListener getPageListener() {
		return pageListener;
	}

	public void start() {
		if (idle) {
			scheduler = Executors.newSingleThreadScheduledExecutor();
			scheduler
					.schedule(new ScrollTask(), delaySeconds, TimeUnit.SECONDS);
			idle = false;
		}
	}

	public void stop() {
		if (scheduler != null)
			scheduler.shutdownNow();
		idle = true;
	}

	private class ScrollTask implements Runnable {
		@Override
		public void run() {
			if (LanguageHelper.getLanguage().equals("ar")) {
				if (currentPage == 0)
					currentPage = viewPager.getAdapter().getCount();

				// In Arabic the pages go backwards. With getCount() of 4, page 0 becomes 4 and then 3,
				// and page 2 becomes 1. Otherwise page 3 wraps to 0.
				currentPage = (currentPage - 1)
						% viewPager.getAdapter().getCount();
			} else
				currentPage = (currentPage + 1)
						% viewPager.getAdapter().getCount();
			pageChangeHandler.obtainMessage().sendToTarget();
		}
	}

	private Handler pageChangeHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			viewPager.setCurrentItem(currentPage);
		}
	};
}
