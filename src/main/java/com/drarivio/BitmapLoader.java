/*
 * Decodes an asset image the first time its name is requested and returns the same Bitmap from an
 * in-memory map on later requests, through one shared instance created lazily by getInstance.
 */
package com.drarivio;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

// decodes images from the app's assets and keeps them for the next call
final class BitmapLoader
{
	private static BitmapLoader instance;
	private final Map<String, Bitmap> bitmaps = new HashMap<String, Bitmap>();

	static synchronized BitmapLoader getInstance() {
		if (instance == null)
			instance = new BitmapLoader();
		return instance;
	}

	synchronized Bitmap loadBitmap(Context context, String name) {
		Bitmap bitmap = bitmaps.get(name);
		// The asset is opened only when the name is not yet cached; if an exception is thrown,
		// bitmap stays null, nothing is stored, and the next call for that name tries again.
		if (bitmap == null) {
			try {
				InputStream in = context.getAssets().open(name);
				bitmap = BitmapFactory.decodeStream(in);
				in.close();
				bitmaps.put(name, bitmap);
			} catch (Exception e) {
			}
		}
		return bitmap;
	}
}
