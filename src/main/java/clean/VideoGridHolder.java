/*
 * Binds one video cell in a grid: thumbnail with overlay, duration, a size or remaining-days
 * label, and check state. The duration is shown from the item's dateTaken field. When that is 0 or
 * less, it is read from the file on a background task and stored on the UI thread. A failed
 * thumbnail is also recorded on the item, so later binds skip the load. Check frame and check icon
 * taps report a check click, and root taps report an image click, to an ImageActionListener.
 */
package clean;

import com.bumptech.glide.Glide;
import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import bolts.Continuation;
import bolts.Task;

import com.pribetix.albumexpert.R;
import com.pribetix.albumexpert.bean.CountedItem;
import com.pribetix.albumexpert.bean.ExpandableGroupBase;
import com.makeramen.roundedimageview.RoundedImageView;
import com.pribetix.albumexpert.utils.rubbish.ActionCallback;
import com.pribetix.albumexpert.utils.rubbish.DateTimeUtils;
import com.pribetix.albumexpert.utils.rubbish.RubbishItem;
import com.pribetix.albumexpert.utils.rubbish.ThumbnailLoader;

import java.util.concurrent.Callable;

public class VideoGridHolder extends ContentViewHolder implements View.OnClickListener {


    /**
     * 2 shows days remaining instead of size; 3 hides the check box. Set once in the constructor.
     */
    private int displayMode;
    private View shadowView;
    private ImageView centerImage;
    private RoundedImageView avatarView;
    private TextView durationView;
    private FrameLayout checkFrame;
    private ImageView checkImage;
    /**
     * Shown only while the bound item's state is 102 (checked).
     */
    private View priView;
    private RubbishItem currentItem;
    private TextView sizeView;
    private RelativeLayout rootLayout;
    private ImageListViewHolder.ImageActionListener itemListener;

    public VideoGridHolder(Context context, View containerView, ImageListViewHolder.ImageActionListener listener, int mode) {
        super(context, containerView);
        this.itemListener = listener;
        this.displayMode = mode;
        if (containerView != null) {
            shadowView = containerView.findViewById(R.id.item_layout_video_grid_shadow);
            centerImage = (ImageView) containerView.findViewById(R.id.item_layout_base_grid_ivcenter);
            priView = containerView.findViewById(R.id.item_layout_base_grid_pri);
            rootLayout = (RelativeLayout) containerView.findViewById(R.id.item_layout_base_grid_root);
            durationView = (TextView) containerView.findViewById(R.id.item_layout_base_grid_tv_time);
            avatarView = (RoundedImageView) containerView.findViewById(R.id.item_layout_base_grid_ivavatar);
            avatarView.setCornerRadius(CleanUtils.dpToPx(context,4));
            sizeView = (TextView) containerView.findViewById(R.id.item_layout_base_grid_tv_size);
            checkFrame = (FrameLayout) containerView.findViewById(R.id.item_layout_base_grid_checkfl);
            checkImage = (ImageView) containerView.findViewById(R.id.item_layout_base_grid_iv_check);

            checkFrame.setOnClickListener(this);
            checkImage.setOnClickListener(this);
            rootLayout.setOnClickListener(this);
        }
    }

    /**
     * In mode 2 the item's dateAdded goes through DateUtil.getRemainingDays into
     * my_page_day_label. Otherwise the size is formatted.
     */
    private void updateDateText() {
        if (sizeView != null && currentItem != null) {
            // mode 2: show the day label instead of the file size
            if (displayMode == 2)
                sizeView.setText(context.getResources().getString(R.string.my_page_day_label, "" + DateUtil.getRemainingDays(currentItem.dateAdded)));
            else
                sizeView.setText(FileSizeUtils.formatSize(currentItem.size));
        }
    }

    @Override
    public void bindItem(ExpandableGroupBase parent, CountedItem item, int itemType, int groupPosition) {
        // Nothing is bound unless parent and item are non-null and item is a RubbishItem. Then
        // thumbnail, duration, label and check state are all refreshed.
        if (parent != null && item != null && item instanceof RubbishItem) {

            this.currentItem = (RubbishItem) item;

            loadThumbnail();

            loadDuration();

            updateDateText();
            updateCheckState();

        }
    }

    private void loadDuration() {

        if (currentItem != null) {
            final RubbishItem item = currentItem;
            final String path = item.path;
            // The stored value is shown first, and the text is cleared when it is 0 or less. This
            // way a recycled cell does not keep another video's duration while the background read
            // runs.
            setDurationText(item.dateTaken);
            // Every bind of an item without a duration starts its own read. Nothing merges reads
            // of the same item.
            if (item.dateTaken <= 0) {
                Task.callInBackground(new Callable<Long>() {
                    @Override
                    public Long call() throws Exception {
                        // Only the file is read here; the value is written back on the UI thread.
                        return MediaUtils.getDuration(path);
                    }

                }).onSuccess(new Continuation<Long, Object>() {
                    @Override
                    public Object then(Task<Long> task) throws Exception {
                        // Runs on the UI thread executor because it updates a view. Another bind
                        // may already have filled the value in.
                        if (item.dateTaken <= 0) {
                            item.dateTaken = task.getResult();
                        }
                        // By the time the read finishes, the holder may be bound to another item.
                        // In that case the stored value is kept, but this cell's text is left
                        // alone.
                        if (item == currentItem) {
                            setDurationText(item.dateTaken);
                        }
                        return null;
                    }
                }, Task.UI_THREAD_EXECUTOR);
            }
        }

    }

    private void setDurationText(long duration) {
        // A duration of 0 or less clears the text.
        if (durationView != null && duration > 0) {
            durationView.setText(DateTimeUtils.formatDuration(duration));
        } else if (durationView != null) {
            durationView.setText("");
        }
    }

    /**
     * Mode 3 hides the icon but no branch sets it back to VISIBLE, so in other modes the icon
     * keeps the visibility given by the layout.
     */
    private void updateCheckState() {

        // mode 3: no check box
        if (displayMode == 3) {
            checkImage.setVisibility(View.GONE);
        }

        // Reset on every bind and shown only for state 102, so a recycled cell does not keep the
        // marker from an earlier item.
        priView.setVisibility(View.GONE);
        // An unknown state leaves the image from the previous bind.
        switch (currentItem.checkState) {
            case 101:
                checkImage.setImageResource(R.drawable.checkbox_grid_uncheck);

                break;
            case 102:
                priView.setVisibility(View.VISIBLE);
                checkImage.setImageResource(R.drawable.checkbox_checked);
                break;
            case 103:
                checkImage.setImageResource(R.drawable.checkbox_partialchecked);
                break;
            default:
                break;
        }
    }


    private void loadThumbnail() {

        if (context != null && currentItem != null && avatarView != null && centerImage != null) {
            // The overlay is hidden first and shown again in onStart once a load starts, so a cell
            // that goes straight to the error image has no overlay.
            shadowView.setVisibility(View.GONE);
            centerImage.setVisibility(View.INVISIBLE);
            // onFinish sets thumbnailFailed to true. From then on, every bind of this item shows
            // pic_grid_videoclean_error instead of loading the thumbnail again.
            if (currentItem.thumbnailFailed) {
                Glide.with(context)
                        .load(R.drawable.pic_grid_videoclean_error)
                        .into(avatarView);
            } else {
                // Captured so onFinish marks the item the load was started for, even if the holder
                // is rebound before the load ends.
                final RubbishItem item = currentItem;
                // The last two arguments are the placeholder and error drawables handed to
                // ThumbnailLoader.
                ThumbnailLoader.loadVideoThumbnail(context, avatarView, currentItem.path, currentItem.recordTag, new ActionCallback() {

                    @Override
                    public void onStart() {
                        shadowView.setVisibility(View.VISIBLE);
                        centerImage.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onFinish() {
                        item.thumbnailFailed = true;
                    }
                }, R.drawable.pic_place_video_grid, R.drawable.pic_grid_videoclean_error);
            }

        }

    }

    @Override
    public void onClick(View v) {
        // The ids differ, so each click runs at most one listener call. The check icon and its
        // frame lead to the same call.
        if (v.getId() == R.id.item_layout_base_grid_iv_check) {
            if (currentItem != null && itemListener != null) {
                itemListener.onCheckClick(currentItem);
            }
        }
        if(v.getId() == R.id.item_layout_base_grid_checkfl){
            if(currentItem != null && itemListener != null){
                itemListener.onCheckClick(currentItem);
            }
        }
        if (v.getId() == R.id.item_layout_base_grid_root) {
            if (currentItem != null && itemListener != null) {
                itemListener.onImageClick(currentItem);
            }
        }

    }

}
