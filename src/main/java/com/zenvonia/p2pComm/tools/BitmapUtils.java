/*
 * Decodes the file at full size, then scales it to exactly the given width and height, with
 * filtering and no regard for aspect ratio.
 */
package com.zenvonia.p2pComm.tools;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public class BitmapUtils
{
	/**
	 * Null when the file can't be decoded.
	 */
	public static Bitmap decodeScaled(String path, int width, int height)
	{
		Bitmap bitmap = BitmapFactory.decodeFile(path);
		return (bitmap == null) ? null : Bitmap.createScaledBitmap(bitmap, width, height, true);
	}
}
