/*
 * Called after new cells are applied, with a name string from CellsUpdateTask.
 */
package com.drarivio;

public interface UpdateViewsListeners
{
	void onUpdateViews(String name);
}
