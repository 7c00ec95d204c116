/*
 * Called with no arguments after CellsUpdateTask applies new cells.
 */
package com.drarivio;

public interface UpdateViewsListener
{
	void onUpdateViews();
}
