/*
 * On every message, whatever its contents, moves its CellsView to the next cell.
 */
package com.drarivio;

import android.os.Handler;
import android.os.Message;

final class CellsHandler extends Handler
{
	private final CellsView view;

	CellsHandler(CellsView view) {
		this.view = view;
	}

	@Override
	public void handleMessage(Message msg) {
		CellsView.rotateNext(view);
	}
}
