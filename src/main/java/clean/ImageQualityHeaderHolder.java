/*
 * Binds the top header of the image-quality list from a ContentItem: a count with a
 * string-resource suffix, plus a title and subtitle from the item's provider. Its banner shrinks
 * and fades as the list scrolls it away. The animation runs on animHandler through two messages.
 * Message 101 measures how much of scalingWrapper still lies inside its parent and sets
 * targetScale from that. Message 100 moves currentScale a quarter of the way to the target every
 * 15 ms. Binding an item whose loading flag is set starts the 101 polling. Polling repeats every
 * 20 ms while the item is loading or the scale still differs.
 */
package clean;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pribetix.albumexpert.R;
import com.pribetix.albumexpert.bean.ContentItem;

public class ImageQualityHeaderHolder extends BaseViewHolder {
    private TextView countText;
    private TextView sizeUnitText;
    private TextView sizeText;
    public ContentItem item;
    private ViewGroup listParent;
    private View scalingWrapper;
    private View contentWrapper;
    private View topBanner;
    /**
     * Both scales lie in 0..1, where 1 means the banner is fully shown. Only the handler writes
     * them after construction.
     */
    private float targetScale = 1.0f;
    private float currentScale = 1.0f;
    private Context context;
    /**
     * Created without an explicit Looper, so it runs on the looper of the thread that constructs
     * the holder.
     */
    private Handler animHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 100:
                    // Clearing pending 100s keeps a single chain of animation steps alive.
                    removeMessages(100);
                    float delta = Math.abs(targetScale - currentScale);
                    // Within 0.01 of the target, the scale snaps to it and the chain stops
                    // rescheduling.
                    if (delta <= 0.01) {
                        //end scaling
                        currentScale = targetScale;
                    } else {
                        //continue scaling
                        currentScale += (targetScale - currentScale) / 4;
                        // Each step closes a quarter of the remaining gap. Going from 1.0 toward
                        // 0.5, the scale runs 0.875, 0.781, 0.711 and so on, and it gets within
                        // 0.01 after about 14 steps, roughly 210 ms.
                        sendEmptyMessageDelayed(100, 15);
                    }
                    if (topBanner != null) {
                        // The pivot sits at the left padding and the bottom edge, so the banner
                        // shrinks toward its lower left corner.
                        topBanner.setPivotX(topBanner.getPaddingLeft());
                        topBanner.setPivotY(topBanner.getHeight());
                        topBanner.setScaleX(currentScale);
                        topBanner.setScaleY(currentScale);
                        // The content fades faster than the banner. At scale 0.5 the banner alpha
                        // is 0.5 and the content alpha is 0.25.
                        float alpha = currentScale * currentScale;
                        topBanner.setAlpha(currentScale);
                        contentWrapper.setAlpha(alpha);
                    }
                    break;
                case 101:
                    removeMessages(101);
                    int scalingWrapperHeight = scalingWrapper.getHeight();
                    // The parent's top goes negative as the header scrolls up. With a 300 px
                    // wrapper and a parent top of -120, top is 180 and the ratio is 0.6.
                    int top = listParent.getTop() + scalingWrapperHeight;
                    if (scalingWrapperHeight > 0) {
                        //calculate target scale from the visible part of the wrapper
                        if (top < 0) top = 0;
                        if (top > scalingWrapperHeight) top = scalingWrapperHeight;
                        delta = 0;
                        if (top >= 0) {
                            float ratio = top / (0f + scalingWrapperHeight);
                            targetScale = ratio;
                            float newDelta = Math.abs(targetScale - currentScale);
                            //start a scale animation if none is running
                            if (newDelta >= 0.005f) {
                                // An animation chain is started only if none is queued, so two
                                // chains never run at once.
                                if (!animHandler.hasMessages(100)) {
                                    animHandler.obtainMessage(100).sendToTarget();
                                }
                            }
                            delta = newDelta;
                        }
                        // Polling continues while loading or while the target is still moving. It
                        // stops once the target moves by at most 0.001 and loading has ended.
                        if (item.loading || delta > 0.001f) {
                            sendEmptyMessageDelayed(101, 20);
                        }
                    } else {
                        // A zero-height wrapper has no layout yet. The target resets to 1, but no
                        // step or further poll is scheduled.
                        targetScale = 1;
                    }
                    break;
            }
        }
    };

    public ImageQualityHeaderHolder(Context context, View itemView) {
        super(itemView);
        this.context = context;
        countText = (TextView) itemView.findViewById(R.id.id_img_quality_header_item_count);
        sizeUnitText = (TextView) itemView.findViewById(R.id.id_img_quality_header_item_size_unit);
        sizeText = (TextView) itemView.findViewById(R.id.id_img_quality_header_item_size);
        scalingWrapper = itemView.findViewById(R.id.scaling_wrapper);
        topBanner = itemView.findViewById(R.id.top_banner);
        // The wrapper's direct parent, whose top position drives the scale.
        listParent = (ViewGroup) scalingWrapper.getParent();
        contentWrapper = itemView.findViewById(R.id.cnt_wrapper);
    }

    @Override
    public void bindObject(Object object) {
        if (object == null) {
            return;
        }
        if (object instanceof ContentItem) {
            item = (ContentItem) object;
            if (item.loading){
                // Only a loading item starts the polling. A finished item leaves the banner at
                // whatever scale it last reached.
                animHandler.sendEmptyMessage(101);
            }
            if (countText != null && item.provider != null) {
                // The provider's count, then a space, then the string resource text.
                countText.setText(String.valueOf(item.provider.getCount()) + " " + context.getResources().getString(R.string.string_select_pic));
            }

            if (sizeText != null && item.provider != null) {
                sizeText.setText(item.provider.getTitle());
            }

            if (sizeUnitText != null && item.provider != null) {
                sizeUnitText.setText(item.provider.getSubtitle());
            }
        }
    }

}
