/*
 * Keeps one process-wide list of promoted cells. loadCells rebuilds the list from an asset file of
 * image names and from per-name read flags in private preferences. showCells reloads that list,
 * shows every image in a dialog and records each image as read.
 */
package com.drarivio;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

final class DrariVioManager
{
	// the cells, one image name a line, in the app's assets
	private static final String CELLS_FILE = "drarivio_cells.txt";
	// the cells that were shown, by image name
	private static final String READ_PREFS = "DrariVioCells";

	private static DrariVioManager instance;
	private List<CellInfo> cells = new ArrayList<CellInfo>();

	static synchronized DrariVioManager getInstance() {
		if (instance == null)
			instance = new DrariVioManager();
		return instance;
	}

	synchronized List<CellInfo> getCells() {
		return cells;
	}

	synchronized List<CellInfo> loadCells(Context context) {
		List<CellInfo> loaded = new ArrayList<CellInfo>();
		SharedPreferences read = context.getSharedPreferences(READ_PREFS, Context.MODE_PRIVATE);
		try {
			BufferedReader reader = new BufferedReader(new InputStreamReader(context.getAssets().open(CELLS_FILE)));
			for (String line = reader.readLine(); line != null; line = reader.readLine()) {
				line = line.trim();
				// Lines are trimmed and blank ones skipped, so "a.png", "  ", " b.png " give two
				// cells, a.png and b.png. Each cell is unread unless its name is true in the
				// preferences.
				if (line.length() > 0)
					loaded.add(new CellInfo(line, read.getBoolean(line, false)));
			}
			reader.close();
		} catch (Exception e) {
		}
		// A read failure ends the loop early, yet the field is still replaced by whatever lines
		// came before it.
		cells = loaded;
		return loaded;
	}

	// shows the cells in a dialog and marks them read
	static void showCells(Context context) {
		SharedPreferences.Editor read = context.getSharedPreferences(READ_PREFS, Context.MODE_PRIVATE).edit();
		LinearLayout list = new LinearLayout(context);
		list.setOrientation(LinearLayout.VERTICAL);
		for (CellInfo cell : getInstance().loadCells(context)) {
			ImageView image = new ImageView(context);
			image.setImageBitmap(BitmapLoader.getInstance().loadBitmap(context, cell.getImage()));
			list.addView(image);
			read.putBoolean(cell.getImage(), true);
		}
		// The flags are written synchronously before the dialog opens. The cells in the loop were
		// loaded first, so they still hold the flags from before this showing.
		read.commit();
		new AlertDialog.Builder(context).setView(list).show();
	}
}
