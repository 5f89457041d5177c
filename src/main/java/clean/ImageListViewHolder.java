/*
 * List row for one image. bindItem accepts only RubbishItem children and fills in the thumbnail,
 * the name, a two-line detail, a size or remaining-days label chosen by mode, and a check icon
 * that follows checkState. When the item has no positive dateTaken, a Bolts background task reads
 * it from the file, and the detail is redrawn on the UI thread. Taps on the row call onImageClick
 * and taps on the check icon call onCheckClick through ImageActionListener, which the grid cell
 * uses too.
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
import com.makeramen.roundedimageview.RoundedImageView;

import java.util.concurrent.Callable;

public class ImageListViewHolder extends ContentViewHolder implements View.OnClickListener {

  private com.pribetix.albumexpert.utils.rubbish.RubbishItem imageItem;

  private ImageActionListener listener;

  private RoundedImageView avatarView;

  private RelativeLayout rootLayout;

  private TextView nameText;

  private TextView sizeText;

  private ImageView checkIcon;

  private TextView descText;

  private int mode;

  public ImageListViewHolder(Context context, View itemView, ImageActionListener listener, int mode) {
    super(context, itemView);
    this.listener = listener;
    this.mode = mode;
    if (itemView != null) {
      rootLayout = (RelativeLayout) itemView.findViewById(R.id.item_layout_image_root);
      avatarView = (RoundedImageView) itemView.findViewById(R.id.item_layout_image_iv_avatar);
      // Converts a 4dp corner radius to pixels for the current screen density.
      avatarView.setCornerRadius(CleanUtils.dpToPx(context, 4.0F));
      nameText = (TextView) itemView.findViewById(R.id.item_layout_image_tv_name);
      descText = (TextView) itemView.findViewById(R.id.item_layout_image_tv_des);
      sizeText = (TextView) itemView.findViewById(R.id.item_layout_image_tv_size);
      checkIcon = (ImageView) itemView.findViewById(R.id.item_layout_image_iv_check);
      // This single listener handles both views and tells them apart by id in onClick.
      checkIcon.setOnClickListener(this);
      rootLayout.setOnClickListener(this);
    }
  }

  @Override
  public void bindItem(com.pribetix.albumexpert.bean.ExpandableGroupBase parent, com.pribetix.albumexpert.bean.CountedItem child, int groupPosition,
      int childPosition) {
    if (parent != null && child != null && child instanceof com.pribetix.albumexpert.utils.rubbish.RubbishItem) {
      this.imageItem = (com.pribetix.albumexpert.utils.rubbish.RubbishItem) child;
      loadImage();
      bindName();
      loadFileSize();
      bindSize();
      updateCheckIcon();
    }
  }

  private void updateCheckIcon() {

    // Mode 3 hides the icon with GONE, so it takes no room in the row, unlike INVISIBLE in the
    // grid cell.
    if (mode == 3) {
      checkIcon.setVisibility(View.GONE);
    }
    // States 102 and 101 also set the row's selected flag; state 103 changes only the icon, so the
    // row keeps whatever selected flag it had before.
    switch (imageItem.checkState) {
      case 102:
        rootLayout.setSelected(true);
        checkIcon.setImageResource(R.drawable.checkbox_checked);
        break;
      case 101:
        rootLayout.setSelected(false);
        checkIcon.setImageResource(R.drawable.checkbox_unchecked);
        break;
      case 103:
        checkIcon.setImageResource(R.drawable.checkbox_partialchecked);
        break;

    }
  }

  private void bindSize() {
    if (sizeText != null && imageItem != null) {
      String strTime = "";
      // Uses the same rule as the grid cell: mode 2 shows the days remaining from dateAdded, and
      // every other mode shows the formatted size.
      if(mode == 2){
        strTime = context
                .getResources()
                .getString(R.string.my_page_day_label, DateUtil.getRemainingDays(
                 imageItem.dateAdded
                ) + "");
      }else{
        strTime = FileSizeUtils.formatSize(imageItem.size);
      }
      sizeText.setText(strTime);
    }
  }

  private void loadFileSize() {
    if (imageItem != null) {
      // The detail is drawn at once, without waiting for any background lookup.
      bindDetail(imageItem.dateTaken);

      // A dateTaken of zero or less counts as not yet known, which triggers a single lookup from
      // the file.
      if (imageItem.dateTaken <= 0) {
        final com.pribetix.albumexpert.utils.rubbish.RubbishItem item = imageItem;
        // callInBackground runs the Callable off the main thread; onSuccess with
        // UI_THREAD_EXECUTOR runs the continuation on the main thread, and only when the Callable
        // did not throw.
        Task.callInBackground(
            new Callable<Long>() {
              @Override
              public Long call() throws Exception {
                // Reads the item captured at bind time, so a rebind before this runs does not
                // change it. The result is stored on the item, so later binds skip the lookup.
                if (item != null && item.dateTaken <= 0) {
                  item.dateTaken = ExifReader.readDateTaken(item.path);
                }
                return item.dateTaken;
              }
            }).onSuccess(new Continuation<Long, Object>() {
          @Override
          public Object then(Task<Long> task) throws Exception {
            bindDetail(imageItem.dateTaken);
            return null;
          }
        }, Task.UI_THREAD_EXECUTOR);
      }
    }
  }

  private void bindDetail(long dateTaken) {
    if (descText != null) {
      StringBuilder builder = new StringBuilder();
      // Builds two lines: the formatted dateAdded, then the file's parent path from PathUtils
      // followed by a slash.
      builder.append(DateUtil.formatDate(imageItem.dateAdded)).append("\n").append(TextUtils.concat(PathUtils.getParentPath(imageItem.path), "/"));

      descText.setText(builder);
    }
  }

  private void bindName() {
    nameText.setText(imageItem.displayName);
  }

  /**
   * The list thumbnail keeps Glide's default transition, unlike the grid cell, which calls
   * dontAnimate.
   */
  private void loadImage() {
    if (context != null && imageItem != null && avatarView != null) {
      Glide.with(context)
              .load(imageItem.path)
              .placeholder(R.drawable.ic_default_list_pic)
              .error(R.drawable.pic_grid_imageclean_error)
              .centerCrop()
              .into(avatarView);
    }
  }

  @Override
  public void onClick(View v) {
    if (v.getId() == R.id.item_layout_image_root) {
      if (this.imageItem != null && listener != null) {
        listener.onImageClick(imageItem);
      }
    }
    if (v.getId() == R.id.item_layout_image_iv_check) {
      if (this.imageItem != null && listener != null) {
        listener.onCheckClick(imageItem);
      }
    }
  }

  /**
   * Callbacks shared by the list and grid holders: onImageClick for a tap on the image area,
   * onCheckClick for a tap on the selection control.
   */
  public interface ImageActionListener {
    void onImageClick(com.pribetix.albumexpert.utils.rubbish.RubbishItem item);

    void onCheckClick(com.pribetix.albumexpert.utils.rubbish.RubbishItem item);
  }
}
