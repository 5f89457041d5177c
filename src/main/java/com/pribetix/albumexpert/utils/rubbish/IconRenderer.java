/*
 * Draws any Drawable centred into a square ARGB bitmap whose side comes from the qb_px_48
 * dimension. The sizes and paints are set once, lazily, under the class lock. Each thread reuses
 * its own Canvas from a ThreadLocal, so concurrent renders never share one. Non-square drawables
 * keep their aspect ratio inside the square. Bitmap icons are additionally enlarged by
 * computeScale, which estimates how much transparent padding the artwork carries.
 */
package com.pribetix.albumexpert.utils.rubbish;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.PaintDrawable;

import com.pribetix.albumexpert.R;

public final class IconRenderer {
	/**
	 * Output bitmap size; stays -1 until the first render calls initDefaults.
	 */
	public static int canvasWidth = -1;
	public static int canvasHeight = -1;

	/**
	 * Target drawing size before aspect-ratio and padding adjustment.
	 */
	private static int iconWidth = -1;
	private static int iconHeight = -1;

	private static final Paint blurPaint = new Paint();
	private static final Paint tintPaintA = new Paint();
	private static final Paint tintPaintB = new Paint();
	private static final Paint grayPaint = new Paint();
	private static final Paint bitmapPaint = new Paint();
	private static final ThreadLocal<Canvas> canvasCache;

	static {
		bitmapPaint.setFilterBitmap(true);
		bitmapPaint.setAntiAlias(true);

		canvasCache = new ThreadLocal<Canvas>();
	}

	public static Bitmap renderIcon(Drawable drawable, Context context) {
		return IconRenderer.renderIcon(drawable, context, null);
	}

    public static Bitmap renderIcon(Drawable drawable, Context context, String imageInfo) {
        int width;
        int height;
        int textureWidth;
        int textureHeight;
        // The sizes are copied under the lock so that a concurrent first-time initDefaults cannot
        // be observed half done.
        synchronized (IconRenderer.class) {
            if (iconWidth == -1) {
                initDefaults(context);
            }
            width = iconWidth;
            height = iconHeight;
            textureWidth = canvasWidth;
            textureHeight = canvasHeight;
        }

        Canvas canvas = canvasCache.get();
        if (canvas == null) {
            canvas = new Canvas();
            canvas.setDrawFilter(new PaintFlagsDrawFilter(
                    Paint.DITHER_FLAG,
                    Paint.FILTER_BITMAP_FLAG));
            canvasCache.set(canvas);
        }

        float bitmapScale = 1.0f;
        // A PaintDrawable has no natural size, so it is given the target size to make the
        // aspect-ratio step below treat it as square.
        if (drawable instanceof PaintDrawable) {
            PaintDrawable painter = (PaintDrawable) drawable;
            painter.setIntrinsicWidth(width);
            painter.setIntrinsicHeight(height);
        } else if (drawable instanceof BitmapDrawable) {
            BitmapDrawable bitmapDrawable = (BitmapDrawable) drawable;
            Bitmap bitmap = bitmapDrawable.getBitmap();
            // A bitmap with density 0 has no density of its own; targeting the display density
            // makes its intrinsic size match the screen.
            if (bitmap != null && bitmap.getDensity() == 0) {
                bitmapDrawable.setTargetDensity(
                        context.getResources().getDisplayMetrics());
            }

            // computeScale reads pixels with getPixel, which throws for coordinates outside the
            // bitmap and for a null bitmap.
            try {
                bitmapScale = computeScale(bitmap);
            } catch (Exception e) {
                // keep the default scale
            }
        }

        int sourceWidth = drawable.getIntrinsicWidth();
        int sourceHeight = drawable.getIntrinsicHeight();
        // The longer side stays at the target size and the shorter one shrinks. With a 48 target,
        // a 200x100 source gives ratio 2, so height becomes 24 and width 48.
        if (sourceWidth > 0 && sourceHeight > 0) {
            float ratio = (float) sourceWidth / sourceHeight;
            if (sourceWidth > sourceHeight) {
                height = (int) (width / ratio);
            } else if (sourceHeight > sourceWidth) {
                width = (int) (height * ratio);
            }
        }

        final Bitmap bitmap = Bitmap.createBitmap(
                textureWidth, textureHeight, Bitmap.Config.ARGB_8888);
        canvas.setBitmap(bitmap);

        // A scale of 0 would collapse the icon, so both 0 and 1 leave the size untouched.
        if (bitmapScale != 0 && bitmapScale != 1) {
            width = (int) (width * bitmapScale);
            height = (int) (height * bitmapScale);
        }

        // Integer centring: 48x24 in a 48 canvas gives x 0 and y 12. A width scaled past the
        // canvas, such as 52, gives x -2 and the edges are clipped.
        final int x = (textureWidth - width) / 2;
        final int y = (textureHeight - height) / 2;

        // The caller's bounds are saved and restored, so the Drawable can be drawn elsewhere
        // afterwards unchanged.
        final Rect oldBounds = new Rect(drawable.getBounds());
        drawable.setBounds(x, y, (x + width), (y + height));
        drawable.draw(canvas);
        drawable.setBounds(oldBounds);

        // Detaching the bitmap keeps the cached per-thread Canvas from holding on to the returned
        // image.
        canvas.setBitmap(null);

        return bitmap;
    }

	private static void initDefaults(Context context) {

		final Resources resources = context.getResources();
		final float density = resources.getDisplayMetrics().density;

		// Icon and canvas share one square size taken from a dimension resource, already in
		// pixels.
		iconWidth = iconHeight = (int)resources.getDimension(R.dimen.qb_px_48);
		canvasWidth = canvasHeight = iconWidth;

		blurPaint.setMaskFilter(new BlurMaskFilter(5 * density, BlurMaskFilter.Blur.NORMAL));

		tintPaintA.setColor(0xffffc300);
		tintPaintB.setColor(0xffff8e00);

		ColorMatrix matrix = new ColorMatrix();
		matrix.setSaturation(.2f);
		grayPaint.setColorFilter(new ColorMatrixColorFilter(matrix));
		grayPaint.setAlpha(0x88);
	}

	// Estimates a scale factor from the transparent margins around the icon.
	public static float computeScale(Bitmap bitmap){
		// Pixels with alpha below 100 count as transparent. Each scan walks inward from an edge
		// and stops at the first opaque pixel, for at most w/2 steps. The middle row is taken at
		// w/2, as for a square bitmap.
		int left, top, right, bottom, w, h, w0;
		float whitePercent = 0.75f;
		float blackPercent = 0.25f;

		final int margin = 3;

		w = bitmap.getWidth();
		h = bitmap.getHeight();
		w0 = w/2;

		left = (int)(w * blackPercent);
		right = (int)(w * whitePercent);

		int topCount = 0;
		for (int i = 0; i < w0; i++) {
			int c = bitmap.getPixel(w0, i);
			if (Color.alpha(c) < 100) {
				topCount++;
			} else {
				break;
			}
		}

		int leftCount = 0;
		for (int i = 0; i < w0; i++) {
			int c = bitmap.getPixel(i, w0);
			if (Color.alpha(c) < 100) {
				leftCount++;
			} else {
				break;
			}
		}

		int rightCount = 0;		
		for (int i = 0; i < w0; i++) {
			int c = bitmap.getPixel(w - i - 1, w0);
			if (Color.alpha(c) < 100) {
				rightCount++;
			} else {
				break;
			}
		}

		int bottomCount = 0;
		for (int i = 0; i < w0; i++) {
			int c = bitmap.getPixel(w0, h - i - 1);
			if (Color.alpha(c) < 100) {
				bottomCount++;
			} else {
				break;
			}
		}

		// Integer average of the four mid-edge margins. Any margin 3 or more away from it means
		// the padding is uneven, and no scaling is applied.
		int aliasedMargin = (topCount + leftCount + rightCount + bottomCount) / 4;
		if(Math.abs(topCount - aliasedMargin) >= margin
				|| Math.abs(leftCount - aliasedMargin) >= margin
				|| Math.abs(rightCount - aliasedMargin) >= margin
				|| Math.abs(bottomCount - aliasedMargin) >= margin){
			return 1.0f;
		}

		// The second set of scans runs along the 25% and 75% lines rather than the centre. This
		// measures how far the artwork's edge lies from the border away from the midpoints.
		int topAliasedLineCount = 0;
		for (int i = 0; i < w0; i++) {
			int c = bitmap.getPixel(right, i);
			if (Color.alpha(c) < 100) {
				topAliasedLineCount++;
			} else {
				break;
			}
		}

		int leftAliasedLineCount = 0;
		for (int i = 0; i < w0; i++) {
			int c = bitmap.getPixel(i, left);
			if (Color.alpha(c) < 100) {
				leftAliasedLineCount++;
			} else {
				break;
			}
		}

		int rightAliasedLineCount = 0;
		for (int i = 0; i < w0; i++) {
			int c = bitmap.getPixel(w - i - 1, right);
			if (Color.alpha(c) < 100) {
				rightAliasedLineCount++;
			} else {
				break;
			}
		}

		int bottomAliasedLineCount = 0;
		for (int i = 0; i < w0; i++) {
			int c = bitmap.getPixel(left, h - i - 1);
			if (Color.alpha(c) < 100) {
				bottomAliasedLineCount++;
			} else {
				break;
			}
		}

		int aliasedLineCount = (leftAliasedLineCount + bottomAliasedLineCount
				+ topAliasedLineCount + rightAliasedLineCount) / 4;
		if(Math.abs(leftAliasedLineCount - aliasedLineCount) >= margin
				|| Math.abs(bottomAliasedLineCount - aliasedLineCount) >= margin
				|| Math.abs(topAliasedLineCount - aliasedLineCount) >= margin
				|| Math.abs(rightAliasedLineCount - aliasedLineCount) >= margin){
			return 1.0f;
		}

		// Matching centre and quarter-line margins, within 3, choose 0.85. Quarter-line margins
		// larger than the centre ones choose 0.92. Centre margins larger than the quarter-line
		// ones mean no scaling.
		float r;
		if(Math.abs(aliasedMargin - aliasedLineCount) < margin){
			r = 0.85f;
		} else if(aliasedMargin > aliasedLineCount){
			return 1.0f;
		} else {
			r = 0.92f;
		}

		// Relates the bitmap width to the artwork width left after both side margins. For w 96,
		// leftCount 8 and r 0.85: 96 * 0.85 / 80 = 1.02. With r 0.92 the result is 1.104.
		return w * r / (w - leftCount*2);
	}
}
