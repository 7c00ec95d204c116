package com.drarivio;

// turns the view to its next cell, then comes again after rotateIntervalMillis
final class RotateTask implements Runnable
{
	private final CellsView view;

	RotateTask(CellsView view) {
		this.view = view;
	}

	@Override
	public void run() {
		view.rotateHandler.sendEmptyMessage(0);
		view.handler.postDelayed(this, view.rotateIntervalMillis);
	}
}
