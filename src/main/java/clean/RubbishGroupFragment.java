/*
 * Shows one expandable rubbish group in a three-column grid, built on BaseFileCleanerFragment.
 * newInstance stores the position and group in the arguments and loadItems reads them back.
 * showItems adds the group, or sends message 101 to the inherited handler when the group has no
 * children. Check taps toggle selection, then call postCleanState and refreshList; image taps open
 * FilePreviewActivity over the group's children.
 */
package clean;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import bolts.Task;

import com.bumptech.glide.Glide;

import com.pribetix.albumexpert.bean.ExpandableGroupBase;
import com.pribetix.albumexpert.ui.activity.image.BaseFileCleanerActivity;
import com.pribetix.albumexpert.ui.activity.image.FilePreviewActivity;
import com.pribetix.albumexpert.utils.rubbish.ListGroupItemForRubbish;
import com.pribetix.albumexpert.utils.rubbish.RubbishItem;

import java.util.List;
import java.util.concurrent.Callable;

public class RubbishGroupFragment extends BaseFileCleanerFragment {

	@Override
	public void loadItems() {
		// These keys must match the ones written by newInstance.
		fragmentId = getArguments().getInt("select_position");
		group = getArguments().getParcelable("list_group_rubbish");
		sortType = 0;
		Logger.log("position", "" + fragmentId);
	}

	@Override
	protected void onInitViews() {
		recyclerView.getRecyclerView().setRecyclerListener(new RecyclerView.RecyclerListener() {
			@Override
			public void onViewRecycled(RecyclerView.ViewHolder holder) {
				// Cancels any Glide load on a recycled cell's avatar, so a late result cannot
				// appear after the cell is rebound to another item.
				if (holder instanceof ImageGridViewHolder) {
					ImageView avatar = ((ImageGridViewHolder) holder).getAvatarView();
					if (avatar != null) {
						Glide.clear(avatar);
					}
				}
			}
		});
	}

	@Override
	public int getSpanCount() {
		return 3;
	}

	@Override
	public RecyclerView.ViewHolder createViewHolder(Context context, ViewGroup parent, int viewType) {
		return ListItemFactory.createViewHolder(activity, parent, viewType, groupListener, childListener, mode);
	}

	@Override
	public void showItems(List<ExpandableGroupBase> items) {
		// A null group, a null child list and an empty one are all handled the same way; otherwise
		// only this single group is added.
		if (null == group || group.children == null || group.children.isEmpty()) {
			handler.sendEmptyMessage(101);
		} else {
			sortItems();
			items.add(group);
		}
	}

	private RubbishGroupHolder2.GroupClickListener groupListener = new RubbishGroupHolder2.GroupClickListener() {
		@Override
		public void onCheckClick(final RubbishGroupHolder2 holder, final ListGroupItemForRubbish group) {
			// The group toggle runs on a background thread; onSuccess brings the refresh back to
			// the UI thread and runs only if the toggle finished without error.
			Task.callInBackground(new Callable<Void>() {
				@Override
				public Void call() throws Exception {
					toggleGroupSelection(group);
					return null;
				}
			}).onSuccess(new bolts.Continuation<Void, Object>() {
				@Override
				public Object then(Task<Void> task2) throws Exception {
					postCleanState();
					refreshList();
					return null;
				}
			}, Task.UI_THREAD_EXECUTOR);
		}

		@Override
		public void onGroupClick(RubbishGroupHolder2 holder, ListGroupItemForRubbish group) {

		}
	};

	private ImageListViewHolder.ImageActionListener childListener = new ImageListViewHolder.ImageActionListener() {
		@Override
		public void onImageClick(RubbishItem item) {

			// The static FilePreviewActivity.allItems is replaced with this group's children, and
			// the tapped item's index goes in the intent; indexOf gives -1 if the item is not in
			// the list.
			List list = group.getChildren();

			if (!list.isEmpty()) {

				int position = list.indexOf(item);
				FilePreviewActivity.allItems.clear();
				FilePreviewActivity.allItems.addAll(list);

				Intent intent = new Intent(getActivity(), FilePreviewActivity.class);

				intent.putExtra("VIEWPAGER_POS", fragmentId);
				intent.putExtra("child_position", position);
				intent.putExtra("delete_type", mode);

				if (activity instanceof BaseFileCleanerActivity) {
					intent.putExtra("from_source", ((BaseFileCleanerActivity) activity).fromSource);
				}
				startActivity(intent);

				// Only modes 2 and 3 log a click event, each with its own event names.
				if (mode == 2) {
					StatisticLogger.logClick("recover_picture", "", "picture_recover");
				} else if (mode == 3) {
					StatisticLogger.logClick("encryption_image", "", "encrypted_album");
				}
			}
		}

		@Override
		public void onCheckClick(RubbishItem item) {
			// Unlike the group toggle, a single item is toggled on the calling thread before the
			// refresh.
			toggleItem(item);
			postCleanState();
			refreshList();
		}
	};

	public static RubbishGroupFragment newInstance(int position, ListGroupItemForRubbish group) {
		RubbishGroupFragment fragment = new RubbishGroupFragment();
		Bundle bundle = new Bundle();
		bundle.putInt("select_position", position);
		bundle.putParcelable("list_group_rubbish", group);
		fragment.setArguments(bundle);

		return fragment;
	}
}
