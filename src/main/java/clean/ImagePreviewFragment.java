/*
 * Shows one RubbishItem as a zoomable image page. setBean supplies the item, onCreateView inflates
 * the layout, and bindViews picks one of three Glide loaders by file type and category. On
 * failure, each loader reveals a fallback panel with the item's name, size, modified time and
 * path, and the panel's button hands the file to FileOpener. onDestroy cancels the Glide request
 * on the image view and empties the root layout.
 */
package clean;

import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.GlideDrawableImageViewTarget;
import com.bumptech.glide.request.target.Target;

import com.pribetix.albumexpert.R;
import com.pribetix.albumexpert.bean.Indexed;

import com.pribetix.albumexpert.utils.rubbish.RubbishItem;

import java.io.File;
import java.lang.ref.SoftReference;
import java.util.Locale;

import uk.co.senab.photoview.PhotoView;

public class ImagePreviewFragment extends Fragment implements View.OnClickListener {
    private ImageView imageView;
    private String filePath;
    private LinearLayout failView;
    private ImageView unknownImage;
    private TextView nameView;
    private TextView sizeView;
    private TextView statusView;
    private TextView pathView;
    private TextView timeView;
    private TextView actionButton;
    /**
     * Set through setBean and read once in bindViews, so it must be assigned before the view is
     * created; it is cast to RubbishItem there.
     */
    private Indexed bean;
    private RubbishItem rubbishItem;

    private RelativeLayout container;
    private SoftReference<ImageView> imageRef;

    public void setBean(Indexed bean) {
        this.bean = bean;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.preview_item_img_file, container, false);
        bindViews(v);
        return v;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    private void bindViews(View v) {
        PhotoView photoView = (PhotoView) v.findViewById(R.id.img_file);
        imageRef = new SoftReference<>(photoView);
        // The reference is read straight after it is made, while the local photoView still holds
        // the view, so imageView is that PhotoView.
        imageView = imageRef.get();

        container = (RelativeLayout) v.findViewById(R.id.img_item_root);
        failView = (LinearLayout) v.findViewById(R.id.fail_view);
        unknownImage = (ImageView) v.findViewById(R.id.unknown_img);
        nameView = (TextView) v.findViewById(R.id.unknown_name);
        sizeView = (TextView) v.findViewById(R.id.unknown_size);
        statusView = (TextView) v.findViewById(R.id.unknown_install_status);
        pathView = (TextView) v.findViewById(R.id.unknown_path);
        timeView = (TextView) v.findViewById(R.id.unknown_time);
        actionButton = (TextView) v.findViewById(R.id.unknown_btn);

        // The install-status line is hidden for every image, and the fallback panel's button opens
        // the file through onClick.
        statusView.setVisibility(View.GONE);
        actionButton.setOnClickListener(this);

        // A non-null bean of another type makes this cast throw. A null one ends the hosting
        // activity and skips loading, leaving filePath unset.
        rubbishItem = (RubbishItem) bean;
        if (rubbishItem == null) {
            getActivity().finish();
            return;
        }
        // The fallback panel stays hidden until a loader's onException shows it.
        failView.setVisibility(View.GONE);
        filePath = rubbishItem.path;
        // Animated suffixes go to loadImage; other files go to loadFittedImage when categoryId is
        // 1011 and to loadOriginalImage otherwise.
        if (MediaTypes.isAnimated(PathUtils.getSuffix(filePath))) {
            loadImage(rubbishItem);
        } else {
            if (1011 != rubbishItem.categoryId) {
                loadOriginalImage(rubbishItem);
            } else {
                loadFittedImage(rubbishItem);
            }
        }
    }

    private void loadFittedImage(final RubbishItem item) {
        // Wrapping the view's size and centering it in the RelativeLayout lets the view shrink to
        // the decoded bitmap and sit in the middle of the page.
        RelativeLayout.LayoutParams linearLayout = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        linearLayout.addRule(RelativeLayout.CENTER_IN_PARENT);
        imageView.setLayoutParams(linearLayout);

        DisplayMetrics dm = getActivity().getResources().getDisplayMetrics();
        // Half of each screen dimension bounds the decode: on a 1080 by 2340 screen, override gets
        // 540 by 1170, and fitCenter scales the image to fit inside that box while keeping its
        // aspect ratio.
        int height = dm.heightPixels / 2;
        int width = dm.widthPixels / 2;

        // The result is not kept in Glide's memory cache, so a later visit to this page loads
        // again rather than reusing a cached bitmap.
        Glide.with(getActivity())
                .load(item.path)
                .override(width, height)
                .fitCenter()
                .skipMemoryCache(true)
                .listener(new RequestListener<String, GlideDrawable>() {
                    // On a failed load, shows the fallback panel and a toast, then fills the panel
                    // with the item's name, formatted size, modified time and path; returning
                    // false leaves Glide to finish its usual failure handling on the target.
                    @Override
                    public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
                        failView.setVisibility(View.VISIBLE);
                        android.widget.Toast.makeText(getActivity(), R.string.filesgo_files_not_able_to_view, Toast.LENGTH_LONG).show();
                        if (item != null) {
                            unknownImage.setImageResource(R.drawable.ic_default_img);
                            nameView.setText(item.displayName);
                            String size = FileSizeUtils.formatSize(item.size);
                            sizeView.setText(size);
                            timeView.setText(String.format(Locale.US, getActivity().getResources().getString(R.string.modified), DateUtil.formatDate(item.dateAdded)));
                            pathView.setText(getActivity().getResources().getString(R.string.string_path) + " :" + item.path);
                        }
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {

                        // Returning false lets Glide put the loaded drawable into the view itself.
                        return false;
                    }
                })
                .into(imageView);
    }

    private void loadImage(final RubbishItem item) {
        // Animated images load through a GlideDrawableImageViewTarget. They get no size override, no
        // fitCenter and no memory-cache skip.
        GlideDrawableImageViewTarget imageViewTarget = new GlideDrawableImageViewTarget(imageView);
        // Like the other loaders, a failure shows the fallback panel and toast, but with the
        // ic_default_meme icon instead of ic_default_img.
        Glide.with(getActivity())
                .load(item.path).listener(new RequestListener<String, GlideDrawable>() {
            @Override
            public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
                failView.setVisibility(View.VISIBLE);
                android.widget.Toast.makeText(getActivity(), R.string.filesgo_files_not_able_to_view, Toast.LENGTH_LONG).show();
                if (item != null) {
                    unknownImage.setImageResource(R.drawable.ic_default_meme);
                    nameView.setText(item.displayName);
                    String size = FileSizeUtils.formatSize(item.size);
                    sizeView.setText(size);
                    timeView.setText(String.format(Locale.US, getActivity().getResources().getString(R.string.modified), DateUtil.formatDate(item.dateAdded)));
                    pathView.setText(getActivity().getResources().getString(R.string.string_path) + " :" + item.path);
                }
                return false;
            }

            @Override
            public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {

                return false;
            }
        })
                .into(imageViewTarget);
    }

    private void loadOriginalImage(final RubbishItem item) {
        // Unlike loadFittedImage, there is no override and no layout change, so Glide sizes the
        // decode from the image view's own measured size and fitCenter scales the image within
        // that.
        Glide.with(getActivity())
                .load(item.path)
                .fitCenter()
                .skipMemoryCache(true)
                .listener(new RequestListener<String, GlideDrawable>() {
                    @Override
                    public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
                        failView.setVisibility(View.VISIBLE);
                        android.widget.Toast.makeText(getActivity(), R.string.filesgo_files_not_able_to_view, Toast.LENGTH_LONG).show();
                        if (item != null) {
                            unknownImage.setImageResource(R.drawable.ic_default_img);
                            nameView.setText(item.displayName);
                            String size = FileSizeUtils.formatSize(item.size);
                            sizeView.setText(size);
                            timeView.setText(String.format(Locale.US, getActivity().getResources().getString(R.string.modified), DateUtil.formatDate(item.dateAdded)));
                            pathView.setText(getActivity().getResources().getString(R.string.string_path) + " :" + item.path);
                        }
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                        return false;
                    }
                })
                .into(imageView);
    }


    @Override
    public void onClick(View v) {
        // filePath is set in bindViews only when an item exists; the file is handed to FileOpener
        // together with the host activity.
        if (v.getId() == R.id.unknown_btn) {
            File file = new File(filePath);
            FileOpener.open(getActivity(), file);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clearing the Glide request cancels a load still in progress, so its listener does not
        // reach the finished page; after that, the root layout drops its child views.
        if (imageView != null) {
            Glide.clear(imageView);
        }
        if (container != null) {
            container.removeAllViews();
        }
    }
}
