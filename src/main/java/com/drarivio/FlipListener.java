package com.drarivio;

import android.view.View;
import android.view.animation.Animation;

// ends the first half of a flip: shows the next cell's image and turns the view back
final class FlipListener implements Animation.AnimationListener
{
	private final CellsView view;

	FlipListener(CellsView view) {
		this.view = view;
	}

	@Override
	public void onAnimationStart(Animation animation) {
	}

	@Override
	public void onAnimationRepeat(Animation animation) {
	}

	@Override
	public void onAnimationEnd(Animation animation) {
		if (view.currentBitmap != null) {
			view.giftImage.setImageBitmap(view.currentBitmap);
			view.adFlag.setVisibility(View.VISIBLE);
		}
		CellsView.clearBitmap(view, view.currentBitmap);
		CellsView.rotateBack(view, view.imageContainer, 90.0F, 0.0F, null);
	}
}
