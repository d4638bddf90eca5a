package com.ss.moreshortcuts;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.NinePatch;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.NinePatchDrawable;
import android.net.Uri;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Locale;

class U {

	static Drawable loadIcon(Context context, String uri) {

		if (uri != null) {
			if (uri.startsWith("res://")) {

				String[] ss = uri.substring("res://".length()).split(":");
				try {

					Resources res = context.getPackageManager().getResourcesForApplication(ss[0]);

					return res.getDrawable(res.getIdentifier(uri.substring("res://".length()), "drawable", ss[0]));

				} catch (Exception e) {
					; // ignore
				}

			} else {

				try {

					Uri parsedUri = Uri.parse(uri);

					String fileName = com.ss.utils.U.getFileName(context, parsedUri);

					// The check is case-insensitive, so "Icon.9.PNG" also takes the nine-patch
					// path.
					if (fileName != null && fileName.toLowerCase(Locale.ENGLISH)
							.endsWith(".9.png")) {

						return loadNinePatchDrawable(context, parsedUri);
					}

					int size = context.getResources().getDimensionPixelSize(R.dimen.icon_size);
					Bitmap bm = U.loadBitmap(context, parsedUri, size, size);
					if (bm != null) {

						return new BitmapDrawable(context.getResources(),
								unweight(bm, size, size, true));
					}

				} catch (Exception | OutOfMemoryError e) {
					// CONTINUE
				}
			}
		}	

		return null;
	}

	/**
	 * Returns null when the stream cannot be opened or decodes to no bitmap. A decoded bitmap
	 * without a valid nine-patch chunk is recycled before null is returned.
	 */
	private static NinePatchDrawable loadNinePatchDrawable(Context context, Uri uri) {

		InputStream is = null;
		Bitmap bm = null;

		try {
			is = context.getContentResolver().openInputStream(uri);

		} catch (FileNotFoundException e) {
			return null;
		}

		try {
			bm = BitmapFactory.decodeStream(is);
			if (bm != null) {

				byte[] chunk = bm.getNinePatchChunk();
				if (NinePatch.isNinePatchChunk(chunk)) {

					return new NinePatchDrawable(context.getResources(), bm, chunk, new Rect(), null);
					
				} else {

					if (bm != null) {

						bm.recycle();
						bm = null;
					}
				}
			}

		} finally {

			if (is != null) {

				try {
					is.close();
				} catch (IOException e) {
					; // ignore
				}
			}
		}

		return null;
	}


	/**
	 * Only shrinks, and only when a side exceeds the box. With aspect kept, the larger of the two
	 * ratios is used, so the shorter side meets the box: 200x100 into 50x50 gives max(0.25, 0.5) =
	 * 0.5 and so 100x50, while 60x40 gives 1.25, clamped to 1, and stays unscaled. If scaling
	 * fails, the input bitmap is returned.
	 */
	private static Bitmap unweight(Bitmap bm, int width, int height, boolean keepAspectRatio) {

		if (bm != null) {

			final int w = bm.getWidth();
			final int h = bm.getHeight();

			if (w > 0 && h > 0 && width > 0 && height > 0) {

				if (w > width || h > height) {

					try {

						if (keepAspectRatio) {

							float scale = Math.min(1, Math.max(width / (float) w, height / (float) h));
							if (scale < 1) {

								bm = Bitmap.createScaledBitmap(bm, (int) (w * scale), (int) (h * scale), true);
							}

						} else {

							bm = Bitmap.createScaledBitmap(bm, Math.min(w, width), Math.min(h, height), true);
						}

					} catch (Exception e) {

						e.printStackTrace();

					} catch (OutOfMemoryError e) {
						//CONTINUE
					}
				}
			}
		}

		return bm;
	}

	public static Bitmap loadBitmap(Context context, Uri uri,
			int width, int height) {

		InputStream is = null;
		Bitmap bm = null;

		try {
			is = context.getContentResolver().openInputStream(uri);
			bm = BitmapFactory.decodeStream(is);

			bm = unweight(bm, width, height, true);
		
		} catch (Exception | OutOfMemoryError e) {
		} finally {

			if (is != null) {

				try {
					is.close();
				} catch (IOException e) {
					;
				}
			}
		}

		return bm;
	}

	private U() {}
}
