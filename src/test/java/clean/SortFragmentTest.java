package clean;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static com.pribetix.albumexpert.db.sort.SortTestSupport.inBackground;
import static com.pribetix.albumexpert.HomePhotos.waitFor;

import android.app.Activity;
import android.app.Dialog;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.pribetix.albumexpert.HomePhotos;
import com.pribetix.albumexpert.R;
import com.pribetix.albumexpert.db.image.ImageRecycleRepository;
import com.pribetix.albumexpert.db.image.RecycleImage;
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
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.List;

/**
 * The Sort tab of MainActivity: the home scan finds a camera photo and the tab pages it; the "+"
 * entry makes an album through NewAlbumDialog and a tap on that album files the photo into it;
 * delete moves the photo into the recycle bin. NewAlbumDialog undoes edits that break its rules.
 */
@RunWith(RobolectricTestRunner.class)
public class SortFragmentTest {

    private File photo;

    /** Leaves no albums or recycle records behind for the tests that run next. */
    @After
    public void tearDown() throws Exception {
        SortTestSupport.clearDatabases();
    }

    @Before
    public void setUp() throws Exception {
        HomePhotos.allow();
        SortTestSupport.clearDatabases();
        photo = HomePhotos.jpeg("DCIM/Camera/IMG_0001.jpg", 160, 0, 0);
    }

    private SortFragment openSortTab(MainActivity main) throws Exception {
        main.findViewById(R.id.cl_sort_tab).performClick();
        SortFragment sort = null;
        for (androidx.fragment.app.Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof SortFragment) {
                sort = (SortFragment) f;
            }
        }
        assertNotNull(sort);
        final SortFragment tab = sort;
        waitFor(() -> tab.items.size() == 1 && photo.getAbsolutePath().equals(tab.items.get(0).path));
        return tab;
    }

    private static RecyclerView strip(SortFragment tab) {
        RecyclerView strip = (RecyclerView) tab.getView().findViewById(R.id.rv_view);
        strip.measure(0, 0);
        strip.layout(0, 0, 2000, 300);
        return strip;
    }

    @Test
    public void newAlbumFromThePlusEntryReceivesTheTappedPhoto() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        final SortFragment tab = openSortTab(main);

        // The strip holds the private album (1) and the "+" entry (3).
        final RecyclerView strip = strip(tab);
        waitFor(() -> strip.getAdapter().getItemCount() == 2);
        strip.findViewHolderForAdapterPosition(1).itemView.performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof NewAlbumDialog);
        ((EditText) dialog.findViewById(R.id.et_text)).setText("Trip");
        dialog.findViewById(R.id.tv_ok).performClick();

        waitFor(() -> strip.getAdapter().getItemCount() == 3);
        final List<SortAlbum> albums = inBackground(() -> SortAlbumManager.getInstance().getAlbumsByName("Trip"));
        assertEquals(1, albums.size());
        assertEquals(Integer.valueOf(2), albums.get(0).type);
        assertFalse(dialog.isShowing());

        // A tap on the new album (newest first) files the current photo there and takes it off
        // the pager.
        strip(tab);
        TextView name = (TextView) strip.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.tv_name);
        assertEquals("Trip(0)", name.getText().toString());
        strip.findViewHolderForAdapterPosition(0).itemView.performClick();
        waitFor(() -> tab.items.isEmpty());
        List<SortAlbumChild> children = inBackground(() -> SortAlbumManager.getInstance().getChildrenByAlbum(albums.get(0).uuid));
        assertEquals(1, children.size());
        assertEquals(photo.getAbsolutePath(), children.get(0).filePath);
        assertEquals("IMG_0001.jpg", children.get(0).fileName);
        assertTrue(photo.exists());
    }

    @Test
    public void deleteMovesThePhotoIntoTheRecycleBin() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        final SortFragment tab = openSortTab(main);

        tab.getView().findViewById(R.id.tv_delete).performClick();
        waitFor(() -> tab.items.isEmpty() && !photo.exists());
        List<RecycleImage> records = inBackground(() -> ImageRecycleRepository.getInstance().getRecordsSince(0L));
        assertEquals(1, records.size());
        assertEquals(photo.getAbsolutePath(), records.get(0).oldPath);
        assertTrue(new File(records.get(0).newPath).exists());
    }

    @Test
    public void photosAlreadyInAnAlbumAreLeftOut() throws Exception {
        File filed = HomePhotos.jpeg("DCIM/Camera/IMG_0000.jpg", 160, 0, 0);
        final SortAlbumChild child = new SortAlbumChild();
        child.uuid = "c1";
        child.albumUuid = "a1";
        child.filePath = filed.getAbsolutePath();
        child.fileName = filed.getName();
        child.fileSize = filed.length();
        child.fileType = 21;
        child.createTime = System.currentTimeMillis();
        inBackground(() -> {
            SortAlbumManager.getInstance().insertChildren(child);
            return null;
        });
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        openSortTab(main);
    }

    @Test
    public void newAlbumDialogUndoesEditsThatBreakTheNameRules() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        NewAlbumDialog dialog = new NewAlbumDialog(activity);
        dialog.show();
        EditText input = (EditText) dialog.findViewById(R.id.et_text);
        input.setText("abcdefghijklmnop");
        input.append("q");
        assertEquals("16 gb2312 bytes at most", "abcdefghijklmnop", input.getText().toString());
        input.setText("ab");
        input.append("-");
        assertEquals("only CJK, letters, digits and _", "ab", input.getText().toString());
        input.setText("相册_1");
        assertEquals("相册_1", input.getText().toString());
    }
}
