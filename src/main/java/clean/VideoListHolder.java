/*
 * Binds one video row in a list: thumbnail with arrow overlay, name, duration, a description line
 * of date and parent folder, a size or remaining-days label, and check state. As in the grid cell,
 * the duration is stored in the item's dateTaken. When it is missing, it is read and written on a
 * background thread, and the text is refreshed on the UI thread only if the holder still shows the
 * same item. Row taps send an image click and check icon taps a check click to an
 * ImageActionListener.
 */
package clean;

import com.bumptech.glide.Glide;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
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

public class VideoListHolder extends ContentViewHolder implements View.OnClickListener {

    private RubbishItem currentItem;

    private RoundedImageView avatarView;
    private TextView nameView;
    private TextView descView;
    private TextView sizeView;
    private TextView timeView;
    private RelativeLayout rootLayout;
    private ImageView arrowView;
    private ImageView checkImage;
    private ImageListViewHolder.ImageActionListener itemListener;

    /**
     * 2 shows days remaining instead of size; 3 hides the check box.
     */
    private int displayMode;

    public VideoListHolder(Context context, View containerView, ImageListViewHolder.ImageActionListener listener, int mode) {
        super(context,containerView);
        this.itemListener = listener;
        this.displayMode = mode;
        if(containerView != null){
            arrowView = (ImageView) containerView.findViewById(R.id.item_layout_video_iv_arrow);
            rootLayout = (RelativeLayout) containerView.findViewById(R.id.item_layout_video_root);
            avatarView = (RoundedImageView) containerView.findViewById(R.id.item_layout_video_iv_avatar);
            avatarView.setCornerRadius(CleanUtils.dpToPx(context,4));
            nameView = (TextView) containerView.findViewById(R.id.item_layout_video_tv_name);
            timeView = (TextView) containerView.findViewById(R.id.item_layout_video_tv_time);
            descView = (TextView) containerView.findViewById(R.id.item_layout_video_tv_des);
            sizeView = (TextView) containerView.findViewById(R.id.item_layout_video_tv_size);
            checkImage = (ImageView) containerView.findViewById(R.id.item_layout_video_iv_check);

            checkImage.setOnClickListener(this);
            rootLayout.setOnClickListener(this);
        }
    }

    @Override
    public void bindItem(ExpandableGroupBase parent, CountedItem item, int itemType, int groupPosition) {
        if(parent != null && item != null && item instanceof RubbishItem){
            this.currentItem = (RubbishItem) item;

            loadThumbnail();

            setNameText();

            loadDuration();

            updateSizeText();

            updateCheckState();
        }
    }

    private void updateCheckState() {

        // mode 3: no check box
        if (displayMode == 3) {
            checkImage.setVisibility(View.GONE);
        }

        // Only 101 and 102 set the row's selected state. State 103 and unknown values leave it as
        // the previous bind set it.
        switch (currentItem.checkState) {
            case 101:
                rootLayout.setSelected(false);
                checkImage.setImageResource(R.drawable.checkbox_unchecked);

                break;
            case 102:
                rootLayout.setSelected(true);
                checkImage.setImageResource(R.drawable.checkbox_checked);
                break;
            case 103:
                checkImage.setImageResource(R.drawable.checkbox_partialchecked);
                break;
            default:
                break;
        }
    }

    private void updateSizeText() {
        if (sizeView != null && currentItem != null) {
            // mode 2: show the day label instead of the file size
            if (displayMode == 2)
                sizeView.setText(context.getResources().getString(R.string.my_page_day_label, "" + DateUtil.getRemainingDays(currentItem.dateAdded)));
            else
                sizeView.setText(FileSizeUtils.formatSize(currentItem.size));
        }
    }

    private void loadDuration() {

        if(currentItem != null){
            // The current stored value is shown at once, so a recycled row is overwritten before
            // any background read.
            setInfoText(currentItem.dateTaken);
            if (currentItem.dateTaken <= 0) {
                final RubbishItem boundItem = currentItem;
                Task.callInBackground(new Callable<Long>() {
                    @Override
                    public Long call() throws Exception {
                        // Checked again on the background thread, so the file is not read when an
                        // earlier task has already stored a duration. The write happens off the UI
                        // thread.
                        if(boundItem.dateTaken <= 0) {
                            boundItem.dateTaken = MediaUtils.getDuration(boundItem.path);
                        }
                        return boundItem.dateTaken;
                    }

                }).onSuccess(new Continuation<Long, Object>() {
                    @Override
                    public Object then(Task<Long> task) throws Exception {
                        // The holder may have been rebound while the read ran. Text is updated
                        // only if it still shows the item the read was started for.
                        if (currentItem == boundItem) {
                            setInfoText(boundItem.dateTaken);
                        }
                        return null;
                    }
                }, Task.UI_THREAD_EXECUTOR);
            }
        }

    }


    /**
     * With a positive duration, the description is the formatted dateAdded, a newline, then the
     * parent path from PathUtils.getParentPath followed by "/". Otherwise it starts with the
     * newline. timeView always gets formatDuration, even for 0 or less, while the grid cell clears
     * its text in that case.
     */
    private void setInfoText(long duration) {
        if (descView != null && timeView != null) {
            StringBuilder desc = new StringBuilder();
            if (duration > 0) {
                desc.append(DateTimeUtils.formatDate(currentItem.dateAdded));
            }
            StringBuilder stringBuilder = desc.append("\n").append(TextUtils.concat(PathUtils.getParentPath(currentItem.path), "/"));
            timeView.setText(DateTimeUtils.formatDuration(duration));
            descView.setText(stringBuilder);
        }
    }

    private void setNameText() {
        nameView.setText(currentItem.displayName);
    }

    private void loadThumbnail() {

        if(context != null && currentItem != null && avatarView != null && arrowView!=null) {
            // The arrow is hidden first and shown again in onStart, so a row that shows the stored
            // error image has no arrow.
            arrowView.setVisibility(View.GONE);
            // onFinish sets thumbnailFailed to true. From then on, every bind shows pic_list_video_error
            // instead of reloading.
            if(currentItem.thumbnailFailed){
                // After onFinish has marked the item failed, every bind shows pic_list_video_error
                // and does not load again.
                Glide.with(context).load(R.drawable.pic_list_video_error).into(avatarView);
            }else {
                final RubbishItem item = currentItem;
                // The placeholder and error drawables passed here are pic_place_video_grid and
                // pic_grid_videoclean_error. The bind-time failure branch above uses
                // pic_list_video_error.
                ThumbnailLoader.loadVideoThumbnail(context, avatarView, currentItem.path,currentItem.recordTag, new ActionCallback() {

                    @Override
                    public void onStart() {
                        arrowView.setVisibility(View.VISIBLE);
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
        // The ids differ, so each click makes at most one listener call.
        if(v.getId() == R.id.item_layout_video_root){
            if(currentItem != null && itemListener != null){
                itemListener.onImageClick(currentItem);
            }
        }

        if(v.getId() == R.id.item_layout_video_iv_check){
            if(currentItem != null && itemListener != null){
                itemListener.onCheckClick(currentItem);
            }
        }
    }

}
