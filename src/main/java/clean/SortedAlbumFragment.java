/*
 * Shows a four-column grid of sorted albums plus a trailing recycle-bin entry, and a header with
 * the percentage of items already sorted. onCreateView builds the views and registers with
 * EventBus, and onDestroyView unregisters. reloadAlbums and loadTotal each count in a background
 * task and apply their results on the UI thread. isViewCreated gates the refreshes from visibility
 * and resume callbacks, so calls made before onCreateView or after onDestroyView touch no views.
 */
package clean;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import bolts.Continuation;
import bolts.Task;

import com.pribetix.albumexpert.R;
import com.pribetix.albumexpert.db.image.ImagePrivateRepository;
import com.pribetix.albumexpert.db.image.ImageRecycleRepository;
import com.pribetix.albumexpert.db.sort.SortAlbum;
import com.pribetix.albumexpert.db.sort.SortAlbumManager;
import com.pribetix.albumexpert.ui.activity.MainActivity;
import com.pribetix.albumexpert.ui.activity.imageprivate.AppLockPasswordActivity;
import com.pribetix.albumexpert.ui.activity.recycle.ImageRecycleActivity;
import com.pribetix.albumexpert.ui.activity.sort.SortAlbumDetailActivity;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

public class SortedAlbumFragment extends HostActivityFragment {

    private View rootView;
    private TextView totalTextView;
    private RecyclerView recyclerView;
    private GridLayoutManager gridLayoutManager;
    private AlbumAdapter adapter;

    /**
     * The adapter holds this same list object, so reloadAlbums clears and refills it in place and
     * then notifies the adapter; reassigning the field would leave the grid on the old list.
     */
    private List<SortAlbum> albums = new ArrayList<>();
    /**
     * True only between onCreateView and onDestroyView; setUserVisibleHint and onResume check it
     * because they can run while totalTextView and adapter are still unset.
     */
    private boolean isViewCreated = false;

    public static SortedAlbumFragment newInstance() {
        return new SortedAlbumFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_sorted, container, false);
        EventBus.getDefault().register(this);

        totalTextView = (TextView) rootView.findViewById(R.id.tv_total);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.rv_view);
        gridLayoutManager = new GridLayoutManager(hostActivity, 4);
        recyclerView.setLayoutManager(gridLayoutManager);
        adapter = new AlbumAdapter(hostActivity, albums);
        recyclerView.setAdapter(adapter);
        adapter.setOnItemClickListener(new AlbumAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(SortAlbum sortAlbum, int position) {
                // Type 4 is the recycle-bin entry that reloadAlbums appends; a type 2 album passes
                // its uuid and name to the detail screen; any other type does nothing on click.
                if(sortAlbum.type.intValue() == 1) {
                    startActivity(new Intent(hostActivity, AppLockPasswordActivity.class));
                } else if(sortAlbum.type.intValue() == 4) {
                    Intent intent = new Intent(hostActivity, ImageRecycleActivity.class);
                    startActivity(intent);
                } else if(sortAlbum.type.intValue() == 2) {
                    Intent intent = new Intent(hostActivity, SortAlbumDetailActivity.class);
                    intent.putExtra("album_uuid", sortAlbum.uuid);
                    intent.putExtra("album_name", sortAlbum.name);
                    startActivity(intent);
                }
            }
        });

        isViewCreated = true;
        // Only the total is loaded here; the album list is filled by onResume, which follows view
        // creation.
        if(getUserVisibleHint()) {
            loadTotal(null);
        }
        return rootView;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Becoming visible after the view exists refreshes both the list and the total; a hint set
        // before onCreateView is picked up there instead through getUserVisibleHint.
        if(isVisibleToUser && isViewCreated) {
            reloadAlbums();
            loadTotal(null);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if(isViewCreated) {
            reloadAlbums();
        }
    }

    // Shows the sorted share of all items as a percentage.
    @Subscribe
    public void loadTotal(EmptyCallback e) {
        // Counting runs off the UI thread, and the text is set in a continuation on
        // Task.UI_THREAD_EXECUTOR because only the UI thread may change views.
        Task.callInBackground(new Callable<Integer>() {
            @Override
            public Integer call() throws Exception {
                try {
                    int albumCount = SortAlbumManager.getInstance().countChildren();
                    int recycleCount = ImageRecycleRepository.getInstance().countSince(0L);
                    int privateCount = ImagePrivateRepository.getInstance().countCreatedSince(0L);
                    // Example: 30 sorted, 5 recycled, 5 private, 60 pending gives 40 * 100 / 70 =
                    // 57 after truncation. Any exception, such as no pending entry for allLabel,
                    // yields null.
                    return (int) ((albumCount + recycleCount + privateCount) * 100.0F
                            / (RubbishScanner.pendingItemsByPath.get(MainActivity.allLabel).children.size() + privateCount + recycleCount));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return null;
            }
        }).onSuccess(new Continuation<Integer, Object>() {
            @Override
            public Object then(Task<Integer> task) throws Exception {
                // A null result means counting threw, so the previous header text is kept.
                if(task.getResult() != null) {
                    totalTextView.setText(getResources().getString(R.string.string_main_tab_sorted) + getResources().getString(R.string.string_sort_count, String.valueOf(task.getResult()) + "%"));
                }
                return null;
            }
        }, Task.UI_THREAD_EXECUTOR);
    }

    /**
     * Any EmptyMarker event posted on the default EventBus recomputes the percentage; the album
     * grid itself is not reloaded here.
     */
    @Subscribe
    public void onAlbumDelete(EmptyMarker m) {
        loadTotal(null);
    }

    public void reloadAlbums() {
        // Any exception while building the list makes the task return null, and the continuation
        // then leaves the current grid unchanged.
        Task.callInBackground(new Callable<List<SortAlbum>>() {
            @Override
            public List<SortAlbum> call() throws Exception {
                try {
                    List<SortAlbum> list = SortAlbumManager.getInstance().getAllAlbums();
                    // recycle bin entry, listed after the albums
                    SortAlbum recycle = new SortAlbum();
                    recycle.type = 4;
                    recycle.count = ImageRecycleRepository.getInstance().countSince(0L);
                    list.add(recycle);
                    return list;
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return null;
            }
        }).onSuccess(new Continuation<List<SortAlbum>, Object>() {
            @Override
            public Object then(Task<List<SortAlbum>> task) throws Exception {
                if(task.getResult() != null) {
                    // Clearing and refilling on the UI thread keeps the adapter's list consistent
                    // with the notifyDataSetChanged call that follows.
                    albums.clear();
                    albums.addAll(task.getResult());
                    adapter.notifyDataSetChanged();
                }
                return null;
            }
        }, Task.UI_THREAD_EXECUTOR);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clearing the flag stops later visibility or resume callbacks from using the discarded
        // views; unregistering pairs with the register call in onCreateView, so no events reach
        // this fragment until a new view is built.
        isViewCreated = false;
        EventBus.getDefault().unregister(this);
    }
}
