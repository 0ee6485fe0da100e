/*
 * Puts the library's views into a FragmentActivity under Robolectric and checks what ends up
 * placed and shown, not which calls were made. Touch gestures are fed by hand, and timed switching
 * is watched by polling the main looper while wall-clock time passes. Views are detached and
 * attached again to check that switching pauses and resumes. The tests read package fields such as
 * viewPager, indicators and switchAdvertiseHandler directly, which works because the test class
 * shares the views' package.
 */
package com.evralin.view;

import static com.zennomex.AppRunner.idleFor;
import static com.zennomex.AppTest.collect;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ScrollView;

import com.example.commonviews.R;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

/** The library's views in a plain screen: pages, auto switching, images and the two-view scroller. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LibraryViewsTest {
	/**
	 * Three local drawables used as slide pictures, so the slides load without any network.
	 */
	private static final int[] IMAGES = { R.drawable.dot_normal, R.drawable.dot_selected, R.drawable.default_480_200 };

	private FragmentActivity activity;
	private FrameLayout root;

	@Before
	public void screen() {
		// setup takes the activity through create, start and resume, so views added later get
		// attached and laid out.
		activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		root = new FrameLayout(activity);
		activity.setContentView(root);
	}

	/** Runs the main looper while the real clock, which the views' timers use, passes. */
	private static boolean waitReal(long millis, BooleanSupplier until) throws InterruptedException {
		long end = System.currentTimeMillis() + millis;
		while (System.currentTimeMillis() < end) {
			// Each pass runs the due main-looper messages and then checks the condition. The 20 ms
			// sleep lets real time pass, so timed posts fall due; 900 ms is about 45 passes.
			shadowOf(Looper.getMainLooper()).idle();
			if (until.getAsBoolean())
				return true;
			Thread.sleep(20);
		}
		// One last drain after the deadline, so a message that fell due during the final sleep
		// still counts.
		shadowOf(Looper.getMainLooper()).idle();
		return until.getAsBoolean();
	}

	private static boolean shown(View v) {
		// isShown only checks visibility up the tree. The visible rect also rejects a view laid
		// out off screen, such as a page the pager has scrolled away from.
		return v.isShown() && v.getGlobalVisibleRect(new Rect());
	}

	/** Pages that scroll: a ScrollView holding a tall view, as a long notice is. */
	private List<View> pages(int count) {
		List<View> pages = new ArrayList<View>();
		for (int i = 0; i < count; i++) {
			ScrollView page = new ScrollView(activity);
			page.addView(new View(activity), new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 5000));
			pages.add(page);
		}
		return pages;
	}

	/** The view stands where the flipper's current page is (a scroll there would show it). */
	private static boolean onCurrentPage(ExtendFlipper flipper, View v) {
		// A pager page sits at its index times (width + page margin). For example, item 1 with
		// width 480 and margin 0 expects left 480. The parent check rejects a page taken out of
		// the pager.
		return v.getParent() != null && v.getLeft() == flipper.viewPager.getCurrentItem()
				* (flipper.viewPager.getWidth() + flipper.viewPager.getPageMargin());
	}

	private ExtendFlipper flipper(List<View> pages) {
		ExtendFlipper flipper = new ExtendFlipper(activity);
		root.addView(flipper);
		flipper.setViewList(pages);
		// Lets the pager lay out and attach its pages before the test looks at them.
		idleFor(100);
		return flipper;
	}

	/** A finger put down on the view, moved by dx, dy in steps and lifted. */
	private static void drag(View v, float dx, float dy) {
		long t = SystemClock.uptimeMillis();
		// The events go to the view directly, so the coordinates are relative to the view and
		// start at its centre.
		float x = v.getWidth() / 2f, y = v.getHeight() / 2f;
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		// Five steps of a fifth each, 10 ms apart, with the lift at 60 ms. For example, dy −300
		// moves −60 per step.
		for (int i = 1; i <= 5; i++)
			v.dispatchTouchEvent(MotionEvent.obtain(t, t + 10 * i, MotionEvent.ACTION_MOVE, x + dx * i / 5, y + dy * i / 5, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_UP, x + dx, y + dy, 0));
	}

	@Test
	public void circularFlipperShowsNoneOneOrTwoViews() {
		// An empty list must not throw; nothing else is checked for it.
		flipper(new ArrayList<View>());

		List<View> one = pages(1);
		flipper(one);
		assertTrue(shown(one.get(0)));

		// two views, switched on by the flipper's timer messages
		List<View> two = pages(2);
		ExtendFlipper flipper = flipper(two);
		assertTrue(onCurrentPage(flipper, two.get(0)));
		// Sending the message by hand stands in for the timer, so no wait is needed. With two
		// views the circular flipper goes to the second and back to the first.
		flipper.switchAdvertiseHandler.sendEmptyMessage(0);
		idleFor(100);
		assertTrue(onCurrentPage(flipper, two.get(1)));
		flipper.switchAdvertiseHandler.sendEmptyMessage(0);
		idleFor(100);
		assertTrue(onCurrentPage(flipper, two.get(0)));
	}

	@Test
	public void flipperSetAgainShowsOnlyTheNewViews() {
		List<View> old = pages(3), fresh = pages(3);
		ExtendFlipper flipper = flipper(old);
		flipper.setViewList(fresh);
		idleFor(100);
		// The new list replaces the old pages. The flipper still has a single child, the new first
		// page shows and the old one does not.
		assertEquals(1, flipper.getChildCount());
		assertTrue(shown(fresh.get(0)));
		assertFalse(shown(old.get(0)));
	}

	@Test
	public void flipperSwitchingGoesOnAfterADragStopsWhenStoppedAndWaitsOffTheWindow() throws Exception {
		ExtendFlipper flipper = flipper(pages(3));
		AtomicInteger flips = new AtomicInteger();
		// Every page selection counts as one switch.
		flipper.setOnPagerSelectedListener(position -> flips.incrementAndGet());
		flipper.setFlipInterval(300);
		flipper.beginAutoSwitchAdvertise();

		// a page scrolled up and down by a finger: the lift starts the switching again
		drag(flipper, 0, -300);
		// Reset after the drag, so only switches after the lift count.
		flips.set(0);
		assertTrue(waitReal(3000, () -> flips.get() > 0));

		flipper.stopAutoSwitchAdvertise();
		drag(flipper, 0, 0);
		flips.set(0);
		// After a stop, even a touch, whose lift otherwise restarts switching, must bring no
		// switch within three 300 ms intervals.
		assertFalse(waitReal(900, () -> flips.get() > 0));

		flipper.beginAutoSwitchAdvertise();
		// Off the window a started flipper must not switch. Attaching it again must resume
		// switching within 3 s.
		root.removeView(flipper);
		flips.set(0);
		assertFalse(waitReal(900, () -> flips.get() > 0));
		root.addView(flipper);
		assertTrue(waitReal(3000, () -> flips.get() > 0));
		flipper.stopAutoSwitchAdvertise();
	}

	private ImageViewPager slides(ImageViewPager pager, ImageViewPager.ImageViewPagerAdapter adapter) {
		pager.setAdapter(adapter);
		root.addView(pager, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, 200));
		idleFor(100);
		return pager;
	}

	private ImageViewPager.ImageViewPagerAdapter imagesAdapter() {
		return new ImageViewPager.ImageViewPagerAdapter(activity.getSupportFragmentManager(), IMAGES,
				ImageView.ScaleType.FIT_XY);
	}

	@Test
	public void slidesSwitchingStaysStoppedOneDragKeepsOneChainAndWaitsOffTheWindow() throws Exception {
		ImageViewPager pager = slides(new ImageViewPager(activity, Robolectric.buildAttributeSet().build()), imagesAdapter());
		AtomicInteger flips = new AtomicInteger();
		pager.setOnPagerSelectedListener(position -> flips.incrementAndGet());
		pager.setFlipInterval(1000);
		pager.beginAutoSwitchAdvertise();
		// Started and stopped at once. The zero-length drag checks that its lift does not start
		// switching again.
		pager.stopAutoSwitchAdvertise();
		drag(pager, 0, 0);
		assertFalse(waitReal(1500, () -> flips.get() > 0));

		// a short drag: one switch an interval after it, not two
		pager.setFlipInterval(1500);
		pager.beginAutoSwitchAdvertise();
		drag(pager, 3, 0);
		flips.set(0);
		// At a 1500 ms interval a 2200 ms wait leaves room for one switch after the drag. A second
		// timer chain started by the drag would make the count 2.
		waitReal(2200, () -> false);
		assertEquals(1, flips.get());

		// At 300 ms a pager that kept running while detached would switch several times in 1500
		// ms.
		pager.setFlipInterval(300);
		root.removeView(pager);
		flips.set(0);
		assertFalse(waitReal(1500, () -> flips.get() > 0));
		root.addView(pager);
		assertTrue(waitReal(3000, () -> flips.get() > 0));
		pager.stopAutoSwitchAdvertise();
	}

	@Test
	public void slidesFillTheirViewWithoutRatioOrWithOneSetBeforeLayout() {
		ImageViewPager plain = slides(new ImageViewPager(activity), imagesAdapter());
		// Without a ratio the pager and its inner ViewPager take the 200 px height they are given
		// and the full width.
		assertEquals(200, plain.getHeight());
		assertEquals(root.getWidth(), plain.viewPager.getWidth());
		assertEquals(200, plain.viewPager.getHeight());

		ImageViewPager halfHigh = new ImageViewPager(activity,
				Robolectric.buildAttributeSet().addAttribute(R.attr.ratio, "2.0").build());
		halfHigh.setAdapter(imagesAdapter());
		root.addView(halfHigh, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
				FrameLayout.LayoutParams.WRAP_CONTENT));
		idleFor(100);
		assertEquals(root.getWidth() / 2, halfHigh.getHeight());
		assertEquals(root.getWidth(), halfHigh.viewPager.getWidth());
		assertEquals(root.getWidth() / 2, halfHigh.viewPager.getHeight());
	}

	@Test
	public void slidesRefreshedWithFewerImagesKeepTheirDots() {
		List<String> paths = new ArrayList<String>(Arrays.asList("drawable://" + IMAGES[0], "drawable://" + IMAGES[1],
				"drawable://" + IMAGES[2]));
		ImageViewPager.ImageViewPagerAdapter adapter = new ImageViewPager.ImageViewPagerAdapter(
				activity.getSupportFragmentManager(), paths, R.drawable.default_480_200);
		ImageViewPager pager = slides(new ImageViewPager(activity, Robolectric.buildAttributeSet().build()), adapter);
		pager.setCurrentPage(2);
		assertEquals(2, pager.getCurrentIndex());
		// The last two paths are removed from the list given to the adapter before refreshViews is
		// called.
		paths.remove(2);
		paths.remove(1);
		pager.refreshViews(adapter);
		assertEquals(0, pager.getCurrentIndex());
		// From index 2 with only one image left, the index must fall back to 0 and only one dot
		// may remain.
		assertEquals(1, pager.indicators.length);
	}

	/** A screen whose slides are local images, made in onCreate as a screen makes them. */
	public static class SlidesScreen extends FragmentActivity {
		ImageViewPager pager;

		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			pager = new ImageViewPager(this, Robolectric.buildAttributeSet().build());
			setContentView(pager);
			pager.setAdapter(new ImageViewPager.ImageViewPagerAdapter(getSupportFragmentManager(), IMAGES,
					ImageView.ScaleType.FIT_XY));
		}
	}

	@Test
	public void slidesMadeAnewAfterARotationShowTheirImages() {
		ActivityController<SlidesScreen> controller = Robolectric.buildActivity(SlidesScreen.class).setup();
		idleFor(100);
		// recreate destroys and rebuilds the activity as a rotation does. Each image found in the
		// new pager must then have a drawable.
		controller.recreate();
		idleFor(100);
		List<View> images = new ArrayList<View>();
		collect(controller.get().pager.viewPager, ImageView.class, images);
		assertFalse(images.isEmpty());
		for (View image : images)
			assertNotNull(((ImageView) image).getDrawable());
	}

	@Test
	public void imageWithNoAddressShowsTheEmptyImageAndTapToLoadIsNotOverwritten() throws Exception {
		GJImageView empty = new GJImageView(activity, R.drawable.default_480_200);
		// A null path must still show the image given to the constructor.
		empty.loadImagePath(null);
		assertNotNull(empty.getDrawable());

		GJImageView image = new GJImageView(activity);
		root.addView(image, 100, 100);
		// Clearing the memory cache means the first image is not served from an earlier test's
		// cached bitmap.
		ImageLoader.getInstance().clearMemoryCache();
		image.loadImagePath("drawable://" + R.drawable.default_480_200);
		// the same view shows another image on a mobile network in manual mode: tap to load
		GJImageView.ImgDownloadRules.isMobileConnected = true;
		try {
			image.loadImagePath("file:///nowhere/" + System.nanoTime() + ".png");
			waitReal(1500, () -> false);
			// After 1.5 s the tap-to-load picture must still be shown; the earlier drawable load
			// finishing late must not replace it.
			assertEquals(R.drawable.click2loading_200_200, shadowOf(image.getDrawable()).getCreatedFromResId());
		} finally {
			GJImageView.ImgDownloadRules.isMobileConnected = false;
		}
	}

	@Test
	public void scrollerBelowOtherContentHasNoGapAndLeavesNoTimerThreadBehind() throws Exception {
		// The threads that exist before the test. Only new threads whose name starts with "Timer"
		// are checked at the end.
		Set<Thread> before = new HashSet<Thread>(Thread.getAllStackTraces().keySet());
		android.widget.LinearLayout column = new android.widget.LinearLayout(activity);
		column.setOrientation(android.widget.LinearLayout.VERTICAL);
		// The 50 px view above puts the scroller below other content, where a gap between its two
		// views would show.
		column.addView(new View(activity), ViewGroup.LayoutParams.MATCH_PARENT, 50);
		ViewScroller scroller = new ViewScroller(activity);
		ScrollView first = new ScrollView(activity);
		first.addView(new View(activity), ViewGroup.LayoutParams.MATCH_PARENT, 100);
		View second = new View(activity);
		scroller.addView(first, ViewGroup.LayoutParams.MATCH_PARENT, 300);
		scroller.addView(second, ViewGroup.LayoutParams.MATCH_PARENT, 300);
		column.addView(scroller, ViewGroup.LayoutParams.MATCH_PARENT, 300);
		root.addView(column);
		idleFor(100);
		// The second view must start exactly where the first one ends.
		assertEquals(first.getBottom(), second.getTop());

		// pulled up and let go: the second view slides into place
		drag(scroller, 0, -200);
		// Pulled up 200 px and let go, the second view must settle at the scroller's top within 3
		// s.
		assertTrue(waitReal(3000, () -> second.getTop() == 0));
		waitReal(300, () -> false);
		// Removing the column detaches the scroller. Any Timer thread started since the test began
		// must then end within 2 s.
		root.removeView(column);
		for (Thread t : Thread.getAllStackTraces().keySet())
			if (!before.contains(t) && t.getName().startsWith("Timer")) {
				t.join(2000);
				assertFalse(t.getName(), t.isAlive());
			}
	}
}
