/*
 * Shows one RubbishItem as a video page. setBean supplies the item, and bindViews wires a
 * CleanerVideoPlayer to a new MediaControllerView, gives both the file's path and starts with the
 * controller's bottom bar hidden. If the player cannot open the file, a fallback panel shows the
 * item's details and a button that opens the file through FileOpener. The page pauses when it
 * stops being visible and releases the player on detach; it forwards navigation changes to the
 * host when that is a FilePreviewActivity.
 */
package clean;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.pribetix.albumexpert.R;
import com.pribetix.albumexpert.bean.Indexed;
import com.pribetix.albumexpert.ui.activity.image.FilePreviewActivity;
import com.pribetix.albumexpert.ui.widget.CleanerVideoPlayer;
import com.pribetix.albumexpert.utils.rubbish.DateTimeUtils;
import com.pribetix.albumexpert.utils.rubbish.RubbishItem;

import java.io.File;
import java.util.Locale;

public class VideoPreviewFragment extends Fragment implements View.OnClickListener {
    private View rootView;
    public CleanerVideoPlayer playerView;
    private ImageView thumbnailView;
    private TextView nameView;
    private TextView sizeView;
    private TextView statusView;
    private TextView pathView;
    private TextView timeView;
    private TextView actionButton;
    private com.pribetix.albumexpert.ui.widget.MediaControllerView controller;
    private FilePreviewActivity previewActivity;
    private Indexed bean;
    private com.pribetix.albumexpert.utils.rubbish.RubbishItem rubbishItem;
    private LinearLayout failView;
    private LinearLayout audioInfoView;
    private String filePath;
    /**
     * Set once onCreateView has bound the views; setUserVisibleHint checks it because the hint can
     * arrive before the view exists.
     */
    private boolean viewCreated = false;

    public void setBean(Indexed bean) {
        this.bean = bean;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.video_adapter_layout, container, false);
        bindViews(v);
        viewCreated = true;
        return v;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Any host that is not a FilePreviewActivity makes the cast fail and leaves
        // previewActivity null, which its later use checks.
        try {
            previewActivity = (FilePreviewActivity) getActivity();
        } catch (Throwable t) {
            previewActivity = null;
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // Only a hide is acted on: the controller is paused when the page leaves view, and
        // becoming visible starts nothing.
        if (!isVisibleToUser) {
            if (viewCreated && controller != null) {
                controller.pause();
            }
        }
    }

    public void setControllerBottomVisible(boolean visible) {
        if (controller != null) {
            controller.setBottomVisible(visible);
        }
    }

    private void bindViews(View v) {
        this.rootView = v;
        playerView = (CleanerVideoPlayer) v.findViewById(R.id.playerView);
        audioInfoView = (LinearLayout) v.findViewById(R.id.audio_info);
        audioInfoView.setVisibility(View.GONE);
        thumbnailView = (ImageView) v.findViewById(R.id.unknown_img);
        failView = (LinearLayout) v.findViewById(R.id.fail_view);
        nameView = (TextView) v.findViewById(R.id.unknown_name);
        sizeView = (TextView) v.findViewById(R.id.unknown_size);
        statusView = (TextView) v.findViewById(R.id.unknown_install_status);
        pathView = (TextView) v.findViewById(R.id.unknown_path);
        timeView = (TextView) v.findViewById(R.id.unknown_time);
        actionButton = (TextView) v.findViewById(R.id.unknown_btn);
        statusView.setVisibility(View.GONE);
        actionButton.setOnClickListener(this);
        controller = new com.pribetix.albumexpert.ui.widget.MediaControllerView(getActivity());

        // A null bean ends the hosting activity before the player gets a source; a bean of another
        // type makes the cast throw.
        rubbishItem = (RubbishItem) bean;
        if (rubbishItem == null) {
            getActivity().finish();
            return;
        }
        playerView.setMediaController(controller);
        if (playerView != null) playerView.reset();
        controller.setSource(rubbishItem.path, rubbishItem.recordTag);
        filePath = rubbishItem.path;
        playerView.setVideoPath(filePath);

        playerView.setOpenFailErrorCallback(new CleanerVideoPlayer.OpenFailErrorCallback() {
            @Override
            public void onOpenFailed() {
                // Fills the fallback panel with the ic_default_video icon and the item's name,
                // formatted size, modified time and path.
                failView.setVisibility(View.VISIBLE);

                if (rubbishItem != null) {
                    thumbnailView.setImageResource(R.drawable.ic_default_video);
                    nameView.setText(rubbishItem.displayName);
                    String size = FileSizeUtils.formatSize(rubbishItem.size);
                    sizeView.setText(size);
                    timeView.setText(String.format(Locale.US, getActivity().getResources().getString(R.string.modified), DateTimeUtils.formatDate(rubbishItem.dateAdded)));
                    pathView.setText(getActivity().getResources().getString(R.string.string_path) + " :" + rubbishItem.path);
                }
            }

            @Override
            public void onReload() {
                // On reload, the controller gets the same path and recordTag again; this is
                // skipped when the path is empty.
                if (controller != null && !TextUtils.isEmpty(rubbishItem.path)) {
                    controller.setSource(rubbishItem.path, rubbishItem.recordTag);
                }
            }

            @Override
            public void onNavigationChanged(boolean next, boolean pre) {
                // Navigation changes reach the host only when it is a FilePreviewActivity, and the
                // host's controls are shown each time.
                if (previewActivity != null) {
                    previewActivity.autoHide = next;
                    previewActivity.pendingRefresh = pre;
                    previewActivity.setControlsVisible(true);
                }
            }
        });

        // The controller's bottom bar starts hidden; the host can show it through
        // setControllerBottomVisible.
        setControllerBottomVisible(false);

    }

    @Override
    public void onDetach() {
        super.onDetach();
        // The player is released when the fragment leaves its activity; the controller is released
        // separately through releaseController.
        if (playerView != null) playerView.release();
    }


    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.unknown_btn) {
            // Hands the item's file to FileOpener, the same action the image page uses.
            File file = new File(filePath);
            FileOpener.open(getActivity(), file);

        }
    }

    /**
     * The play/pause tap that SortFragment's touch overlay passes on: starts a paused video and
     * pauses a playing one.
     */
    public void resetController() {
        // Before onCreateView has run, the controller is null and the tap is ignored.
        if (playerView == null || controller == null) {
            return;
        }
        if (playerView.isPlaying()) {
            controller.pause();
        } else {
            controller.start();
        }
    }

    public void releaseController() {
        // Any error from the controller's release is printed and not rethrown.
        try {
            if (controller != null)
                controller.release();
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }
}
