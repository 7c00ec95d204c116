/*
 * Callback the cells view runs just before it handles a click.
 */
package com.drarivio;

public interface CellsViewListener
{
	void onPreClick();
}
