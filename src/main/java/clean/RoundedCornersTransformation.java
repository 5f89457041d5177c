/*
 * Glide transformation that center-crops a bitmap to the target view's aspect ratio, keeping the
 * source's resolution rather than the view's size, and draws it with rounded corners. Corners
 * flagged through setCorners are squared off by painting over them. getId includes the radius and
 * the flags so Glide caches each variant separately.
 */
package clean;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.engine.Resource;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapResource;

public class RoundedCornersTransformation implements Transformation<Bitmap> {

    /**
     * The output bitmap is taken from this pool, and the returned resource hands it back when
     * released.
     */
    private BitmapPool bitmapPool;
    /**
     * Given in view pixels; transform rescales it to the crop's pixels.
     */
    private float radius;
    /**
     * True means this corner is drawn square instead of rounded. All four flags start false, so
     * every corner is rounded until setCorners is called.
     */
    private boolean topLeftCorner;
    private boolean topRightCorner;
    private boolean bottomLeftCorner;
    private boolean bottomRightCorner;

    public void setCorners(boolean topLeftCorner, boolean topRightCorner, boolean bottomLeftCorner, boolean
            bottomRightCorner) {
        this.topLeftCorner = topLeftCorner;
        this.topRightCorner = topRightCorner;
        this.bottomLeftCorner = bottomLeftCorner;
        this.bottomRightCorner = bottomRightCorner;
    }

    public RoundedCornersTransformation(Context context, float radius) {
        this.bitmapPool = Glide.get(context)
                .getBitmapPool();
        this.radius = radius;
    }

    @Override
    public Resource<Bitmap> transform(Resource<Bitmap> resource, int outWidth, int outHeight) {
        Bitmap inputBitmap = resource.get();
        int intendedWidth;
        int intendedHeight;
        // Example: a 200x100 view and a 1000x800 bitmap give ratio 0.5 and a 1000x500 crop. With a
        // 1000x400 bitmap the height 500 exceeds 400, so the crop becomes 800x400.
        if (outWidth > outHeight) {   //如果view的宽大于高,则宽不变,缩小图片高
            float ratio = (float) outHeight / (float) outWidth;  //计算视图的高宽比
            intendedWidth = inputBitmap.getWidth();
            intendedHeight = (int) (inputBitmap.getWidth() * ratio);
            //矫正宽高
            if (intendedHeight > inputBitmap.getHeight()) {
                intendedHeight = inputBitmap.getHeight();
                intendedWidth = (int) (inputBitmap.getHeight() * ((float) outWidth / (float) outHeight));
            }
        } else if (outWidth < outHeight) { //如果view的宽小于高,则高不变,缩小图片宽
            float ratio = (float) outWidth / (float) outHeight;
            intendedHeight = inputBitmap.getHeight();
            intendedWidth = (int) (inputBitmap.getHeight() * ratio);
            //矫正宽高
            if (intendedWidth > inputBitmap.getWidth()) {
                intendedWidth = inputBitmap.getWidth();
                intendedHeight = (int) (inputBitmap.getWidth() * ((float) outHeight / (float) outWidth));
            }
        } else {  //视图宽高相等,则以图片的短边作为宽高
            // A square view takes a square crop whose side is the shorter side of the bitmap.
            intendedWidth = Math.min(inputBitmap.getWidth(), inputBitmap.getHeight());
            intendedHeight = intendedWidth;
        }
        //计算出期望图片的宽高后,重新调整圆角 半径
        float radius = this.radius * ((float) intendedHeight / (float) outHeight);  //重新修正圆角半径
        // A pooled bitmap of this size and config is reused when available; otherwise a new one is
        // created.
        Bitmap toTransformBitmap = this.bitmapPool.get(intendedWidth, intendedHeight, Bitmap.Config.ARGB_8888);
        if (toTransformBitmap == null) {
            toTransformBitmap = Bitmap.createBitmap(intendedWidth, intendedHeight, Bitmap.Config.ARGB_8888);
        }

        Canvas canvas = new Canvas(toTransformBitmap);
        final Paint paint = new Paint();
        // Create the shader
        BitmapShader shader = new BitmapShader(inputBitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        // These offsets center the crop: the shader is shifted by -left and -top so the middle of
        // the source lands at 0,0. A 1000x800 source cropped to 1000x500 gives top 150.
        int left = (inputBitmap.getWidth() - intendedWidth) / 2;
        int top = (inputBitmap.getHeight() - intendedHeight) / 2;
        if (left != 0 || top != 0) {
            Matrix matrix = new Matrix();
            matrix.setTranslate(-left, -top);
            shader.setLocalMatrix(matrix);
        }

        paint.setShader(shader);
        paint.setAntiAlias(true);

        RectF rect = new RectF(0f, 0f, canvas.getWidth(), canvas.getHeight());
        // The whole crop is drawn with all four corners rounded first.
        canvas.drawRoundRect(rect, radius, radius, paint); //按圆角先画好图片,然后再计算展示的矩形区域

        // Each flagged corner is then filled with a radius-sized square using the same shader,
        // which restores the square corner.
        if (this.topLeftCorner) {
            canvas.drawRect(0, 0, radius, radius, paint);
        }

        if (this.topRightCorner) {
            canvas.drawRect(canvas.getWidth() - radius, 0, canvas.getWidth(), radius, paint);
        }

        if (this.bottomLeftCorner) {
            canvas.drawRect(0, canvas.getHeight() - radius, radius, canvas.getHeight(), paint);
        }

        if (this.bottomRightCorner) {
            canvas.drawRect(canvas.getWidth() - radius, canvas.getHeight() - radius,
                    canvas.getWidth(), canvas.getHeight(), paint);
        }

        // Wraps the result so the bitmap goes back to the pool when Glide releases the resource.
        return BitmapResource.obtain
                (toTransformBitmap, this.bitmapPool);
    }

    @Override
    public String getId() {
        // Used as the cache key, so it must change whenever the output would change.
        return getClass().getName() + "(radius=" + radius + ", corners=" + topLeftCorner + "," + topRightCorner
                + "," + bottomLeftCorner + "," + bottomRightCorner + ")";
    }
}
