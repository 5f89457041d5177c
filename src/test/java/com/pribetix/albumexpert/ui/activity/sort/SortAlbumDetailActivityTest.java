package com.pribetix.albumexpert.ui.activity.sort;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static com.pribetix.albumexpert.db.sort.SortTestSupport.inBackground;
import static com.pribetix.albumexpert.HomePhotos.waitFor;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import clean.RubbishGroupFragment;
import clean.SortedAlbumFragment;

import com.pribetix.albumexpert.HomePhotos;
import com.pribetix.albumexpert.R;
import com.pribetix.albumexpert.db.sort.SortAlbum;
import com.pribetix.albumexpert.db.sort.SortAlbumChild;
import com.pribetix.albumexpert.db.sort.SortAlbumManager;
import com.pribetix.albumexpert.db.sort.SortTestSupport;
import com.pribetix.albumexpert.ui.activity.MainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.UUID;

/**
 * The Sorted tab lists the albums with the recycle bin and the sorted share of the scanned photos,
 * and opens an album's detail screen, which lists its photos and deletes the album.
 */
@RunWith(RobolectricTestRunner.class)
public class SortAlbumDetailActivityTest {

    private Application app;
    private File first;
    private SortAlbum album;

    /** Leaves no albums or recycle records behind for the tests that run next. */
    @After
    public void tearDown() throws Exception {
        SortTestSupport.clearDatabases();
    }

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        HomePhotos.allow();
        SortTestSupport.clearDatabases();
        first = HomePhotos.jpeg("DCIM/Camera/IMG_0001.jpg", 160, 0, 0);
        HomePhotos.jpeg("DCIM/Camera/IMG_0002.jpg", 160, 0, 0);

        // An album holding the first photo, as SortFragment files it.
        album = new SortAlbum();
        album.uuid = UUID.randomUUID().toString().replace("-", "");
        album.type = 2;
        album.name = "Trip";
        album.count = 1;
        album.createTime = System.currentTimeMillis();
        album.updateTime = album.createTime;
        final SortAlbumChild child = new SortAlbumChild();
        child.uuid = UUID.randomUUID().toString().replace("-", "");
        child.albumUuid = album.uuid;
        child.filePath = first.getAbsolutePath();
        child.fileName = first.getName();
        child.fileSize = first.length();
        child.fileType = 21;
        child.createTime = System.currentTimeMillis();
        inBackground(() -> {
            SortAlbumManager.getInstance().insertAlbums(album);
            SortAlbumManager.getInstance().insertChildren(child);
            return null;
        });
    }

    private static String tileName(RecyclerView grid, int position) {
        grid.measure(0, 0);
        grid.layout(0, 0, 1080, 1800);
        View tile = grid.findViewHolderForAdapterPosition(position).itemView;
        return ((TextView) tile.findViewById(R.id.tv_name)).getText().toString();
    }

    @Test
    public void sortedTabShowsAlbumsRecycleBinAndShareAndOpensTheAlbum() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.cl_sorted_tab).performClick();
        SortedAlbumFragment sorted = null;
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof SortedAlbumFragment) {
                sorted = (SortedAlbumFragment) f;
            }
        }
        final View view = sorted.getView();
        final RecyclerView grid = (RecyclerView) view.findViewById(R.id.rv_view);
        // The private album, "Trip" and the recycle-bin tile last.
        waitFor(() -> grid.getAdapter().getItemCount() == 3);
        assertEquals(app.getString(R.string.string_sort_recycle_bin), tileName(grid, 2));
        // One of the two scanned photos is in an album.
        final TextView total = (TextView) view.findViewById(R.id.tv_total);
        waitFor(() -> total.getText().toString().endsWith("(50%)"));

        int trip = "Trip".equals(tileName(grid, 0)) ? 0 : 1;
        assertEquals("Trip", tileName(grid, trip));
        grid.findViewHolderForAdapterPosition(trip).itemView.performClick();
        Intent opened = shadowOf(main).getNextStartedActivity();
        assertEquals(SortAlbumDetailActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(album.uuid, opened.getStringExtra("album_uuid"));
        assertEquals("Trip", opened.getStringExtra("album_name"));
    }

    @Test
    public void detailListsTheAlbumsPhotosAndDeletesTheAlbum() throws Exception {
        Intent intent = new Intent(app, SortAlbumDetailActivity.class);
        intent.putExtra("album_uuid", album.uuid);
        intent.putExtra("album_name", album.name);
        final SortAlbumDetailActivity detail = Robolectric.buildActivity(SortAlbumDetailActivity.class, intent).setup().get();
        assertEquals("Trip", ((TextView) detail.findViewById(R.id.title)).getText().toString());
        waitFor(() -> {
            Fragment f = detail.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
            return f instanceof RubbishGroupFragment && ((RubbishGroupFragment) f).getItems() != null
                    && ((RubbishGroupFragment) f).getItems().size() == 1;
        });
        RubbishGroupFragment list = (RubbishGroupFragment) detail.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        assertEquals(first.getAbsolutePath(), list.getItems().get(0).path);
        assertEquals(21, list.getItems().get(0).sourceType);

        detail.findViewById(R.id.tv_delete).performClick();
        waitFor(detail::isFinishing);
        assertTrue(inBackground(() -> SortAlbumManager.getInstance().getAlbumsByUuid(album.uuid).isEmpty()
                && SortAlbumManager.getInstance().getChildrenByAlbum(album.uuid).isEmpty()));
        assertTrue(first.exists());
    }
}
