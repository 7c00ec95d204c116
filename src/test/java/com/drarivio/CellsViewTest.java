/*
 * Robolectric tests of the gift button that the launcher activity adds. Pressing and releasing it
 * swaps its image and opens the cells dialog. Updates show an unread count and keep a size that
 * was set, and timed rotation turns the button to cell images until nothing is unread. Each test
 * waits for asynchronous updates by sleeping and draining the main looper in turns.
 */
package com.drarivio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import java.time.Duration;

import org.cocos2dx.cpp.AppActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class CellsViewTest {
	private Activity activity;

	// the gift button that the app's start shows, once its first update is done
	private CellsView start() throws InterruptedException {
		activity = Robolectric.buildActivity(AppActivity.class).setup().get();
		// The button is the first child of the content frame, because AppActivity adds it there
		// with addContentView.
		CellsView view = (CellsView) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
		// Polls at most 100 times, 20 ms apart (about two seconds), running queued main-thread
		// work each time. It returns even if the button never becomes visible.
		for (int i = 0; i < 100 && view.getVisibility() != View.VISIBLE; i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
		return view;
	}

	private void update(CellsView view) throws InterruptedException {
		final int[] updates = {0};
		view.setUpdateViewsListener(new UpdateViewsListener() {
			public void onUpdateViews() {
				updates[0]++;
			}
		});
		view.updateCellsView();
		for (int i = 0; i < 100 && updates[0] == 0; i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
		// Exactly one onUpdateViews call is expected for one updateCellsView.
		assertEquals(1, updates[0]);
	}

	private Bitmap shown(CellsView view) {
		return ((BitmapDrawable) view.giftImage.getDrawable()).getBitmap();
	}

	/**
	 * Bitmaps are checked with assertSame, so these tests rely on loadBitmap giving back the same
	 * object for a name.
	 */
	private Bitmap asset(String name) {
		return BitmapLoader.getInstance().loadBitmap(activity, name);
	}

	private void touch(CellsView view, int action) {
		// A bare event at 0,0 with zero times, where only the action differs between calls.
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 0, 0, 0));
	}

	@Test
	public void pressAndReleaseShowsCells() throws Exception {
		CellsView view = start();
		final boolean[] preClick = {false};
		view.setCellsViewListener(new CellsViewListener() {
			public void onPreClick() {
				preClick[0] = true;
			}
		});
		touch(view, MotionEvent.ACTION_DOWN);
		assertSame(asset("mbappsl_gift_pressed.png"), shown(view));
		assertNull(ShadowDialog.getLatestDialog());
		touch(view, MotionEvent.ACTION_UP);
		assertSame(asset("mbappsl_gift.png"), shown(view));
		assertTrue(preClick[0]);
		assertTrue(ShadowDialog.getLatestDialog().isShowing());

		ShadowDialog.reset();
		CellsView.onClick("Other", activity);
		assertNull(ShadowDialog.getLatestDialog());
		CellsView.onClick("DrariVio", activity);
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void updateShowsButtonAndUnreadCount() throws Exception {
		CellsView view = start();
		assertEquals(View.VISIBLE, view.unreadText.getVisibility());
		// Two unread cells are expected right after start.
		assertEquals("2", view.unreadText.getText().toString());

		RoboMenuItem item = new RoboMenuItem();
		view.setMenuItem(item);
		assertSame(view, item.getActionView());
		assertTrue(item.isVisible());

		// Opening the cells dialog should leave nothing unread, so after the next update the count
		// is hidden.
		CellsView.onClick("DrariVio", activity);
		update(view);
		assertEquals(View.GONE, view.unreadText.getVisibility());
	}

	@Test
	public void setSizeScalesAndOutlastsUpdate() throws Exception {
		start();
		CellsView view = new CellsView(activity);
		activity.addContentView(view, view.getLayoutParams());
		int dp = ScreenUtils.dpToPx(activity, 1);
		view.setSize(60 * dp);
		update(view);
		// The size is set before the update, so these sizes, counted in dp, show that it still
		// applies once the update has finished.
		assertEquals(80 * dp, view.cellsLayoutParams.width);
		assertEquals(70 * dp, view.cellsLayoutParams.height);
		assertEquals(20 * dp, view.unreadText.getTextSize(), 0.5f);
	}

	@Test
	public void rotationTurnsToCellImages() throws Exception {
		CellsView view = start();
		view.setAutoPauseRotate(true);
		// Advances the main looper's clock by one rotation interval plus a second of slack.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(view.rotateIntervalMillis + 1000));
		assertSame(asset("drarivio_cell1.png"), shown(view));
		assertEquals(View.VISIBLE, view.adFlag.getVisibility());

		// paused once nothing is unread
		CellsView.onClick("DrariVio", activity);
		// With nothing unread and auto-pause on, a further interval leaves the first cell in view.
		update(view);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(view.rotateIntervalMillis + 1000));
		assertSame(asset("drarivio_cell1.png"), shown(view));
	}
}
