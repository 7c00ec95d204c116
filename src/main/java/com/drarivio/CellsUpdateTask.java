/*
 * run loads the cell list on the calling thread through DrariVioManager, then posts updateView to
 * the view's handler, so every widget change happens on that handler's thread.
 */
package com.drarivio;

import android.view.View;

import java.util.List;

// loads the cells off the main thread, then refreshes the view with them
final class CellsUpdateTask implements Runnable
{
	private final CellsView view;

	CellsUpdateTask(CellsView view) {
		this.view = view;
	}

	@Override
	public void run() {
		final List<CellInfo> cells = DrariVioManager.getInstance().loadCells(view.mContext);
		view.handler.post(new Runnable() {
			@Override
			public void run() {
				updateView(cells);
			}
		});
	}

	private void updateView(List<CellInfo> cells) {
		int unread = 0;
		for (CellInfo cell : cells)
			if (!cell.read)
				unread++;
		view.cells = cells;
		view.unreadCount = unread;
		// The view is only ever made visible here, never hidden; an empty list keeps its current
		// visibility but turns off the menu action view.
		if (!cells.isEmpty())
			view.setVisibility(View.VISIBLE);
		view.showMenuActionView = !cells.isEmpty();
		CellsView.updateSizes(view);
		view.unreadText.setText(String.valueOf(unread));
		view.unreadText.setVisibility(unread > 0 ? View.VISIBLE : View.GONE);

		if (view.updateViewsListener != null)
			view.updateViewsListener.onUpdateViews();
		if (view.updateViewsListeners != null)
			view.updateViewsListeners.onUpdateViews("DrariVio");

		// Rotation runs only while at least one cell exists.
		if (cells.isEmpty())
			CellsView.stopRotate(view);
		else
			CellsView.startRotate(view);
	}
}
