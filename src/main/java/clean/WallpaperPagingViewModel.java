/*
 * Loads wallpapers page by page from a server across an ordered set of groups and publishes each
 * page through LiveData. Each group has a paging state in pageStates. requestPage picks the
 * nearest group still open in the wanted direction and sends an encrypted, signed query, and the
 * response narrows that group's state through updateState. A single loading flag allows one
 * request at a time. Observers receive a Pair of direction and list, or null when a load fails.
 */
package clean;

import android.app.Application;
import android.content.Context;
import android.util.DisplayMetrics;
import android.util.SparseArray;

import androidx.core.util.Pair;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.MutableLiveData;

import com.pribetix.albumexpert.App;
import com.pribetix.albumexpert.R;
import com.pribetix.albumexpert.bean.LockWallpaperBean;
import com.pribetix.albumexpert.db.wallpaper.HttpWallpaperInfo;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class WallpaperPagingViewModel extends AndroidViewModel {

    /**
     * Keyed by group id, so index order is ascending id order. States only move from INIT_STATE to
     * NO_PREVIOUS or NO_NEXT, and then to NO_MORE.
     */
    private SparseArray<WallpaperGroupConfig.PageState> pageStates;

    /**
     * A null value means the last request failed or returned no data; otherwise the direction
     * tells which kind of request the list answers.
     */
    private MutableLiveData<Pair<WallpaperGroupConfig.PageDirection, List<HttpWallpaperInfo>>> pagingResult = new MutableLiveData<>();

    /**
     * True from sending a request until its callback finishes; requestPage drops calls made in the
     * meantime instead of queueing them.
     */
    private boolean loading;

    /**
     * The group of the request in flight. It can't change during a request, because requestPage
     * returns before reassigning it while loading is true.
     */
    private int currentGroupId;

    public WallpaperPagingViewModel(Application application) {
        super(application);
        pageStates = new SparseArray<>();
        List<Integer> groups = WallpaperGroupConfig.getInstance().getGroups();
        for (Integer id : groups) {
            pageStates.append(id, WallpaperGroupConfig.PageState.INIT_STATE);
        }
    }

    public void loadFirstPage(HttpWallpaperInfo current) {
        // With no current item, paging starts at the lowest group id; otherwise it starts in the
        // current item's group, anchored on that item's id.
        if (current == null) {//首次进入
            requestPage(pageStates.keyAt(0), null, WallpaperGroupConfig.PageDirection.INIT_PAGE);
        } else {
            requestPage(current.getIntGroupId(), current, WallpaperGroupConfig.PageDirection.INIT_PAGE);
        }
        requestPage(WallpaperGroupConfig.getInstance().getGroups().get(0), null, WallpaperGroupConfig.PageDirection.INIT_PAGE);
    }

    public void loadPreviousPage(HttpWallpaperInfo topItem) {
        int groupId = topItem == null ? pageStates.keyAt(0) : topItem.getIntGroupId();
        requestPage(groupId, topItem, WallpaperGroupConfig.PageDirection.PREVIOUS_PAGE);
    }

    public void loadNextPage(HttpWallpaperInfo bottomItem) {
        // bottomItem must be non-null, since its group id is read directly.
        requestPage(bottomItem.getIntGroupId(), bottomItem, WallpaperGroupConfig.PageDirection.NEXT_PAGE);
    }

    /**
     * Returns true while any group still has pages left to load.
     */
    public boolean hasMorePages() {
        // NO_PREVIOUS and NO_NEXT still count as having pages; only NO_MORE in every group gives
        // false.
        for (int i = 0; i < pageStates.size(); i++) {
            WallpaperGroupConfig.PageState pageState = pageStates.valueAt(i);
            if (pageState != WallpaperGroupConfig.PageState.NO_MORE) {
                return true;
            }
        }
        return false;
    }

    public MutableLiveData<Pair<WallpaperGroupConfig.PageDirection, List<HttpWallpaperInfo>>> getPagingResult() {
        return pagingResult;
    }

    /**
     * The wallpaper server's base URL: the setting "key_wallpaper_server_url", else the string
     * resource wallpaper_server_url.
     */
    static String getServerUrl() {
        return PreferenceUtils.getString(App.app, "key_wallpaper_server_url", App.app.getString(R.string.wallpaper_server_url));
    }

    private String encodeParams(String arg_params) {
        // Encrypts the query with CryptoUtils, encodes the bytes to text, then URL-encodes that
        // text as UTF-8. An UnsupportedEncodingException yields an empty string.
        byte[] str = CryptoUtils.encrypt(arg_params, "CIPHER_KEY_PLACEHOLDER");
        String str2 = CryptoUtils.encode(str);

        try {
            return URLEncoder.encode(str2, "UTF-8");
        } catch (UnsupportedEncodingException e1) {
            e1.printStackTrace();
            return "";
        }
    }

    private int densityLevel(DisplayMetrics displayMetrics) {
        float density = displayMetrics.density;
        int densityLevel;
        // The buckets have inclusive upper bounds: 0.75 gives 1, 1.0 gives 2, 1.5 gives 3, 2.0
        // gives 4, and anything higher, such as 2.75, gives 5.
        if (density <= 0.75F)
            densityLevel = 1;
        else if (density <= 1.0F)
            densityLevel  = 2;
        else if (density <= 1.5F)
            densityLevel  = 3;
        else if (density <= 2.0F)
            densityLevel  = 4;
        else {
            densityLevel = 5;
        }
        return densityLevel;
    }

    private String buildRequestUrl(Context paramContext, int groupId, String wallpaperId, String isUp) {
        String appId = DeviceInfo.getAppId();
        String version = String.valueOf(30411);
        String channel = ChannelReader.getChannel(paramContext);
        int densityLevel = densityLevel(paramContext.getResources().getDisplayMetrics());
        String signParams = RequestSigner.getInstance().sign(paramContext, appId, channel, version);
        String params = String.valueOf(densityLevel);

        // Locale.US keeps the numbers in ASCII digits, and page_count is always 10. The result is
        // the encoded parameter string that requestPage sends as q, not a full URL.
        String arg_params = String.format(Locale.US, "%s&wallpaper_group_id=%s&page_count=%s&densityLevel=%s&action=%s&wallpaper_id=%s"
                , signParams, groupId, 10, params, isUp, wallpaperId);

        return encodeParams(arg_params);
    }

    private void requestPage(final int orgGroupId, HttpWallpaperInfo refItem, WallpaperGroupConfig.PageDirection direction) {
        if (loading) {
            return;
        }
        // PREVIOUS_PAGE searches toward lower ids, while INIT_PAGE and NEXT_PAGE search toward
        // higher ids. Both searches start at the requested group itself.
        if (direction == WallpaperGroupConfig.PageDirection.PREVIOUS_PAGE){
            currentGroupId = findPreviousKey(orgGroupId);
        } else {
            currentGroupId = findNextKey(orgGroupId);
        }
        // No group is open in that direction, so nothing is sent, loading stays false and no value
        // is posted.
        if (currentGroupId == -1) {
            return;
        }
        // When the search moved to another group, the reference item belongs to the old group, so
        // the request goes out with an empty wallpaper id.
        if (currentGroupId != orgGroupId) {
            refItem = null;
        }
        loading = true;
        Map<String, String> q = new HashMap<>();
        String wallpaperId = "";
        if (refItem != null && currentGroupId == orgGroupId)
            wallpaperId = String.valueOf(refItem.getId());
        String action = direction == WallpaperGroupConfig.PageDirection.PREVIOUS_PAGE ? "1" : "2";
        String str = buildRequestUrl(App.app, currentGroupId, wallpaperId, action);
        q.put("q", str);
        HttpHelper.getInstance().get(getServerUrl() + "/api/v1/clean/get_data", q, new Callback<LockWallpaperBean>() {
            @Override
            public void onFailure(Exception e) {
                // A failure closes only the requested direction. For NEXT_PAGE or INIT_PAGE this
                // passes prev true and next false, so the group loses its next side but keeps its
                // previous one.
                updateState(currentGroupId, direction != WallpaperGroupConfig.PageDirection.PREVIOUS_PAGE, direction == WallpaperGroupConfig.PageDirection.PREVIOUS_PAGE);
                pagingResult.postValue(null);
                loading = false;
            }

            @Override
            public void onSuccess(LockWallpaperBean result) {
                if (result != null && result.getData() != null && result.getData().getResult() != null) {
                    int groupId;
                    try {
                        // The group id comes from the response, not from currentGroupId. An
                        // unparsable id becomes 0, which updateState ignores unless 0 is a known
                        // group.
                        groupId = Integer.parseInt(result.getData().getResult().getWallpaperGroupId());
                    } catch (Exception e) {
                        groupId = 0;
                    }
                    updateState(groupId, result.getData().getResult().isHavePrevious(), result.getData().getResult().isHaveNext());
                    pagingResult.postValue(new Pair<WallpaperGroupConfig.PageDirection, List<HttpWallpaperInfo>>(direction, result.getData().getResult().getData()));

                } else {
                    updateState(currentGroupId, direction != WallpaperGroupConfig.PageDirection.PREVIOUS_PAGE, direction == WallpaperGroupConfig.PageDirection.PREVIOUS_PAGE);
                    pagingResult.postValue(null);
                }
                // Cleared last in both branches, after updateState has run.
                loading = false;
            }
        });
    }

    /**
     * Finds the nearest group at or before the given key that can still load previous pages.
     *
     * @param key group id to start from
     * @return the group id found, or -1
     */
    private int findPreviousKey(int key) {
        int index = pageStates.indexOfKey(key);
        if (index == -1) {
            return index;
        }
        // Keys [3, 5, 8] with states [INIT_STATE, NO_PREVIOUS, NO_MORE]: starting at 8 skips 8 and
        // 5 and returns 3.
        for (int i = index; i >= 0; i--) {
            WallpaperGroupConfig.PageState pageState = pageStates.valueAt(i);
            if (pageState != WallpaperGroupConfig.PageState.NO_MORE && pageState != WallpaperGroupConfig.PageState.NO_PREVIOUS) {
                return pageStates.keyAt(i);
            }
        }
        return -1;
    }

    /**
     * Finds the nearest group at or after the given key that can still load next pages.
     *
     * @param key group id to start from
     * @return the group id found, or -1
     */
    private int findNextKey(int key) {
        int index = pageStates.indexOfKey(key);
        if (index < 0) {
            return -1;
        }
        int length = pageStates.size();
        // Keys [3, 5, 8] with states [NO_MORE, NO_NEXT, INIT_STATE]: starting at 3 skips 3 and 5
        // and returns 8.
        for (int i = index; i < length; i++) {
            WallpaperGroupConfig.PageState pageState = pageStates.valueAt(i);
            if (pageState != WallpaperGroupConfig.PageState.NO_MORE && pageState != WallpaperGroupConfig.PageState.NO_NEXT) {
                return pageStates.keyAt(i);
            }
        }
        return -1;
    }

    /**
     * Narrows one group's state from the server flags. With prev and next both false, a group in
     * INIT_STATE first becomes NO_PREVIOUS, and the second check then turns it into NO_MORE.
     * Unknown group ids are ignored, and a state already closed on the given side stays as it is.
     */
    private void updateState(int groupId, boolean prev, boolean next) {
        int index = pageStates.indexOfKey(groupId);
        if (index < 0) {
            return;
        }
        if (!prev) {
            WallpaperGroupConfig.PageState pageState = pageStates.get(groupId);
            switch (pageState) {
                case INIT_STATE:
                    pageStates.put(groupId, WallpaperGroupConfig.PageState.NO_PREVIOUS);
                    break;
                case NO_NEXT:
                    pageStates.put(groupId, WallpaperGroupConfig.PageState.NO_MORE);
                    break;
            }
        }
        if (!next) {
            WallpaperGroupConfig.PageState pageState = pageStates.get(groupId);
            switch (pageState) {
                case INIT_STATE:
                    pageStates.put(groupId, WallpaperGroupConfig.PageState.NO_NEXT);
                    break;
                case NO_PREVIOUS:
                    pageStates.put(groupId, WallpaperGroupConfig.PageState.NO_MORE);
                    break;
            }
        }
    }

}
