package com.drarivio;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Handler;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

/**
 * A gift icon that can flip through cell images, with an unread badge and count over its top-right
 * corner. It starts hidden unless built as a menu action view.
 */
public class CellsView extends FrameLayout
{
	FrameLayout imageContainer;

	ImageView giftImage;

	ImageView unreadImage;
	TextView unreadText;
	private FrameLayout.LayoutParams unreadLayoutParams;
	private FrameLayout.LayoutParams textLayoutParams;
	ImageView adFlag;

	private FrameLayout.LayoutParams imageLayoutParams;
	FrameLayout.LayoutParams cellsLayoutParams;

	int giftResId = 0;
	private int giftPressedResId = 0;
	boolean autoPauseRotate = false;
	boolean rotateEnabled = true;
	boolean giftEnabled = true;
	int unreadCount = 0;

	Bitmap currentBitmap;
	Context mContext;
	int currentIndex = -1;
	List<CellInfo> cells = null;

	private CellsViewListener cellsViewListener;
	private FrameLayout rootContainer;
	Handler rotateHandler = new CellsHandler(this);
	Handler handler = new Handler();
	long rotateIntervalMillis = 6*1000;
	Runnable rotateRunnable = new RotateTask(this);

	private int imageWidth;
	private int imageHeight;
	private int unreadWidth;
	private int unreadHeight;
	private int cellsWidth;
	private int cellsHeight;
	private int textViewSize;

	private CellsUpdateTask updateTask = null;
	UpdateViewsListener updateViewsListener = null;
	UpdateViewsListeners updateViewsListeners = null;

	private int lastWidth = 0;
	private int lastHeight = 0;
	private int lastTextWidth = 0;
	private int lastTextHeight = 0;
	private float textSize = 10;
	boolean sizeOverridden = false;
	boolean showMenuActionView = false;
	boolean largeScreen = true;
	boolean highDensity = true;
	boolean rotating = false;

	
	public CellsView(Context context, boolean asMenuActionView) {
		super(context);
		this.initViews(context, asMenuActionView);
	}
	
	public CellsView(Context context) {
		super(context);
		this.initViews(context, false);
	}

	/**
	 * Builds the view tree once: a root sized by cellsLayoutParams holds the image container (gift
	 * plus ad flag), the badge image and the count text. The size setters later change these same
	 * LayoutParams objects, which is why they are kept as fields.
	 */
	private void initViews(Context context, boolean actionView) 
	{
		mContext = context;
		this.setLayoutParams(new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		// Outside an action bar the view stays GONE until something makes it visible.
		if (!actionView) {
			this.setVisibility(View.GONE);
		}

		this.rootContainer = new FrameLayout(mContext);


		// These are the large, high-density defaults. updateSizes switches them when the screen
		// class differs.
		cellsWidth = ScreenUtils.dpToPx(mContext, 40);
		cellsHeight = ScreenUtils.dpToPx(mContext, 35);

		this.cellsLayoutParams = new FrameLayout.LayoutParams(cellsWidth, cellsHeight);
		this.rootContainer.setLayoutParams(this.cellsLayoutParams);

		giftEnabled = true;

		this.imageContainer = new FrameLayout(mContext);

		int imageLayoutSize = ScreenUtils.dpToPx(mContext, 30);
		this.imageWidth = imageLayoutSize;
		this.imageHeight = imageLayoutSize;

		imageLayoutParams = new FrameLayout.LayoutParams(imageLayoutSize,
				imageLayoutSize);
		imageLayoutParams.gravity = Gravity.LEFT | Gravity.BOTTOM;
		this.imageContainer.setLayoutParams(imageLayoutParams);

		giftImage = new ImageView(mContext);
		giftImage.setLayoutParams(new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.FILL_PARENT,
				FrameLayout.LayoutParams.FILL_PARENT));

		// A drawable with this name in the host app replaces the bundled image. getResId gives -1
		// when there is none, so only a positive id is used.
		this.giftResId = getResId(mContext, "drarivio_cellsimage");
		this.giftPressedResId = getResId(mContext, "drarivio_cellsimage_pressed");
		if (giftResId > 0) {
			giftImage.setImageResource(giftResId);
		} else {
			giftImage.setImageDrawable(DrawableLoader.loadDrawable(mContext,"mbappsl_gift.png"));
		}

		imageContainer.addView(giftImage);

		adFlag = new ImageView(mContext);
		adFlag.setLayoutParams(new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.FILL_PARENT,
				FrameLayout.LayoutParams.FILL_PARENT));
		adFlag.setImageDrawable(DrawableLoader.loadDrawable(mContext,"drarivio_ad_flag.png"));
		adFlag.setVisibility(View.GONE);
		imageContainer.addView(adFlag);

		this.rootContainer.addView(imageContainer);

		unreadImage = new ImageView(mContext);
		int unreadSize = ScreenUtils.dpToPx(mContext, 16);

		unreadWidth = unreadSize;
		unreadHeight = unreadSize;

		unreadLayoutParams = new FrameLayout.LayoutParams(unreadSize, unreadSize);
		unreadLayoutParams.gravity = Gravity.RIGHT | Gravity.TOP;
		unreadLayoutParams.topMargin = 0;
		unreadLayoutParams.rightMargin = 0;
		unreadImage.setLayoutParams(unreadLayoutParams);

		int unreadResId = getResId(mContext, "drarivio_unreadimage");
		if (unreadResId > 0) {
			unreadImage.setImageResource(unreadResId);
		} else {
			unreadImage.setImageDrawable(DrawableLoader.loadDrawable(mContext, "mbappsl_unread_bg.png"));
		}

		unreadImage.setVisibility(View.GONE);

		this.rootContainer.addView(unreadImage);

		this.unreadText = new TextView(mContext);
		this.unreadText.setTextColor(Color.WHITE);

		this.unreadText.setTextSize(textSize);
		this.unreadText.setGravity(Gravity.CENTER);
		this.unreadText.setVisibility(View.GONE);

		textViewSize = ScreenUtils.dpToPx(mContext, 20);

		textLayoutParams = new FrameLayout.LayoutParams(textViewSize, textViewSize);
		textLayoutParams.gravity = Gravity.RIGHT | Gravity.TOP;
		textLayoutParams.topMargin = 0;
		textLayoutParams.rightMargin = 0;
		this.unreadText.setLayoutParams(textLayoutParams);

		int unreadTextResId = getResId(mContext, "drarivio_unreadimage_bg");
		if (unreadTextResId > 0) {
			this.unreadText.setBackgroundResource(unreadTextResId);
		} else {
			this.unreadText.setBackgroundDrawable(DrawableLoader.loadDrawable(mContext, "mbappsl_unread_bg.png"));
		}

		this.rootContainer.addView(this.unreadText);
		this.addView(this.rootContainer);
	}

	/**
	 * The pivot is the view's centre, so the view must already be laid out; before layout, width
	 * and height are 0 and it turns about the corner. Fill-after keeps the end angle once the 300
	 * ms run ends.
	 */
	static void rotateView(View view, float fromDegrees, float toDegrees,
			Animation.AnimationListener l) {
		final float centerX = (float) view.getWidth() / 2.0F;
		final float centerY = (float) view.getHeight() / 2.0F;
		FlipAnimation animation = new FlipAnimation(fromDegrees,
				toDegrees, centerX, centerY, 0, false);
		animation.setDuration(300L);
		animation.setFillAfter(true);
		animation.setAnimationListener(l);

		view.startAnimation(animation);
	}

	// shows the next cell image with the first half of a flip
	static void rotateNext(CellsView view) {
		// Steps only while rotating, and with auto-pause on only while there is unread content or
		// the gift is disabled. The index wraps: with 3 cells, 2 goes to 0, and the initial -1
		// goes to 0.
		if (view.rotating && (!view.autoPauseRotate || view.unreadCount > 0 || !view.giftEnabled)) {
			// The list is read again on every step, so it follows the manager's current cells.
			view.cells = DrariVioManager.getInstance().getCells();
			view.currentIndex = (view.currentIndex + 1) % view.cells.size();
			view.currentBitmap = BitmapLoader.getInstance().loadBitmap(view.mContext,
					view.cells.get(view.currentIndex).getImage());
			rotateView(view.imageContainer, 0.0F, 90.0F, new FlipListener(view));
		}
	}

	/**
	 * The bitmap argument is not used; only the field is cleared.
	 */
	static void clearBitmap(CellsView view, Bitmap bitmap) {
		view.currentBitmap = null;
	}

	// second half of the flip; always turns from -90 to 0 degrees
	static void rotateBack(CellsView view, View target, float fromDegrees, float toDegrees,
			Animation.AnimationListener listener) {
		rotateView(target, -90.0F, 0.0F, listener);
	}
	
	/**
	 * Finds the host app's generated R.drawable field by reflection, so no compile-time reference
	 * is needed. Any failure, including a missing name, gives -1.
	 */
	private static int getResId(Context context, String name) {
		int i = -1;
		try {
			Class drawableClass = Class.forName(context.getPackageName() + ".R$drawable");
			i = drawableClass.getField(name).getInt(drawableClass);
		} catch (Exception e) {
		}
		return i;
	}

	/**
	 * Acts only when the screen flags changed since the last call, and keeps sizes a setter has
	 * overridden. Large high-density is 40x35 dp, large low-density 36x33 dp, otherwise 30x30 dp.
	 * Only the root size changes.
	 */
	static void updateSizes(CellsView view) {
		if (ScreenUtils.largeScreen != view.largeScreen || ScreenUtils.highDensity != view.highDensity) {
			view.largeScreen = ScreenUtils.largeScreen;
			view.highDensity = ScreenUtils.highDensity;
			if (!view.sizeOverridden) {
				if (view.largeScreen) {
					if (view.highDensity) {
						view.cellsLayoutParams.width = ScreenUtils.dpToPx(view.mContext, 40);
						view.cellsLayoutParams.height = ScreenUtils.dpToPx(view.mContext, 35);
					} else {
						view.cellsLayoutParams.width = ScreenUtils.dpToPx(view.mContext, 36);
						view.cellsLayoutParams.height = ScreenUtils.dpToPx(view.mContext, 33);
					}
				} else {
					view.cellsLayoutParams.width = ScreenUtils.dpToPx(view.mContext, 30);
					view.cellsLayoutParams.height = ScreenUtils.dpToPx(view.mContext, 30);
				}
			}
		}
	}

	/**
	 * Removing first keeps a second call from leaving two pending runnables. With rotation
	 * disabled the flag is still set, but nothing is posted.
	 */
	static void startRotate(CellsView view) {
		view.rotating = true;
		view.handler.removeCallbacks(view.rotateRunnable);
		if (view.rotateEnabled) {
			view.handler.postDelayed(view.rotateRunnable, view.rotateIntervalMillis);
		}
	}

	static void stopRotate(CellsView view) {
		view.rotating = false;
		view.handler.removeCallbacks(view.rotateRunnable);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {

        // DOWN shows the pressed image, and UP restores the normal one and opens the cells.
        // Returning true claims the whole gesture so that UP arrives here. Every UP opens the
        // cells, wherever the finger ends.
        switch(event.getAction()) {
        case MotionEvent.ACTION_DOWN:
        	{
            if (giftEnabled)
            {
	            // With a custom gift but no pressed variant, the image stays unchanged on press.
	            if (giftResId > 0) {
					if (giftPressedResId > 0)
					{
						giftImage.setImageResource(giftPressedResId);
					}
	            } else {
	            	giftImage.setImageDrawable(DrawableLoader.loadDrawable(mContext, "mbappsl_gift_pressed.png"));
	            }
            }
            break;
            	}
        case MotionEvent.ACTION_UP:
        	{
            if (giftEnabled)
            {
	            if (giftResId > 0) {
	            	giftImage.setImageResource(giftResId);
		        } else {
		        	giftImage.setImageDrawable(DrawableLoader.loadDrawable(mContext, "mbappsl_gift.png"));
		        }
            }
            if (cellsViewListener != null)
	            cellsViewListener.onPreClick();
	        DrariVioManager.showCells(mContext);
            break;
        	}
        }
		return true;
	}

	/**
	 * Only this exact, case-sensitive key opens the cells. str must not be null.
	 */
	public static void onClick(String str, Context context) {
		if (str.equals("DrariVio")) {
	        DrariVioManager.showCells(context);
	    }
	}

	public void setAutoPauseRotate(boolean pause)
	{
		this.autoPauseRotate = pause;
	}
	

	
	/**
	 * Values are pixels. Marking the size as overridden stops updateSizes from replacing it.
	 */
	public void setCellsSize(int width, int height)
	{
		this.cellsLayoutParams.width = width;
		this.cellsLayoutParams.height = height;
		this.sizeOverridden = true;
	}
	
	public void setCellsViewListener(CellsViewListener cellsViewListener) {
		this.cellsViewListener = cellsViewListener;
	}

	public void setImageSize(int width, int height)
	{
		this.imageLayoutParams.width = width;
		this.imageLayoutParams.height = height;
		this.sizeOverridden = true;
	}

	/**
	 * Reflection lets any item type with setVisible and setActionView work. Failures are ignored,
	 * and a null item does nothing.
	 */
	public void setMenuItem(Object item)
	{
		if (item != null)
		{
			if (showMenuActionView)
			{
				try
				{
					item.getClass().getMethod("setVisible", boolean.class).invoke(item, true);
					item.getClass().getMethod("setActionView", View.class).invoke(item, this);
				}
				catch(Exception e)
				{

				}
			}
			else
			{
				try
				{
					item.getClass().getMethod("setVisible", boolean.class).invoke(item, false);
				}
				catch(Exception e)
				{

				}
				
			}
		}
	}
	
	public void setRotate(boolean enable)
	{
		this.rotateEnabled = enable;
	}

	/**
	 * Clamped to at least one second, so 500 becomes 1000.
	 */
	public void setRotateIntervalTime(long time)
	{
		if (time < 1000)
			time = 1000;
		this.rotateIntervalMillis = time;
	}
	
	/**
	 * Scales from a 30 dp baseline. A width equal to 60 dp in pixels gives rate 2: root 80x70 dp,
	 * image 60 dp, text size 20 in a 40 dp box. The base fields never change, so repeated calls do
	 * not compound. Non-positive widths are ignored.
	 */
	public void setSize(int width)
	{
		if (width > 0)
		{
			int len = ScreenUtils.dpToPx(mContext, 30);
			float rate = (float) width / (float) len;
			setCellsSize((int)(cellsWidth* rate), (int)(cellsHeight* rate));
			setImageSize((int)(imageWidth* rate), (int)(imageHeight* rate));
			this.setTextSize(textSize * rate, (int)(textViewSize * rate));
		}
	}


	public void setTextMargin(int top, int right)
	{
		textLayoutParams.topMargin = top;
		textLayoutParams.rightMargin = right;
		this.sizeOverridden = true;
	}

	/**
	 * The parameter shadows the field, so the 10 that setSize scales from stays fixed. The box
	 * size is in pixels.
	 */
	public void setTextSize(float textSize, int unreadTextSize)
	{
		this.unreadText.setTextSize(textSize);
		textLayoutParams.width = unreadTextSize;
		textLayoutParams.height = unreadTextSize;
		this.sizeOverridden = true;
	}

	public void setUnreadMargin(int top, int right)
	{
		this.unreadLayoutParams.topMargin = top;
		this.unreadLayoutParams.rightMargin = right;
		this.sizeOverridden = true;
	}


	public void setUpdateViewsListener(UpdateViewsListener listener)
	{
		this.updateViewsListener = listener;
	}

	/**
	 * The listener is stored only for this exact key.
	 */
	public void setUpdateViewsListeners(String str, UpdateViewsListeners listener)
	{
		if (str.equals("DrariVio"))
			this.updateViewsListeners = listener;
	}

	/**
	 * One task is created and reused for every update request.
	 */
	public void updateCellsView() {
		if (updateTask == null) {
			updateTask = new CellsUpdateTask(this);
		}
		UpdateScheduler.getInstance().schedule(updateTask);
	}
}
