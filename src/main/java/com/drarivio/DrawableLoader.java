/*
 * Wraps the cached Bitmap for the asset name from BitmapLoader in a BitmapDrawable, using the
 * context's resources.
 */
package com.drarivio;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

final class DrawableLoader
{
	static Drawable loadDrawable(Context context, String name) {
		return new BitmapDrawable(context.getResources(), BitmapLoader.getInstance().loadBitmap(context, name));
	}
}
