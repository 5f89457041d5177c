/*
 * Models one category group in an expandable list of junk items and keeps its three-way check
 * state in step with its children. createDefaults builds the starting groups from three parallel
 * tables. getChildren flattens the children, together with the nested items of pending children,
 * into a cached list. Selection flows down through sumSize, which sets each child's state and then
 * calls execute to recompute the group's state from them. copyFiltered and refresh rebuild or
 * reset children from their source records, and only a few scalar fields travel through a Parcel.
 */
package com.pribetix.albumexpert.utils.rubbish;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Parcel;
import android.os.Parcelable;

import com.pribetix.albumexpert.R;
import com.pribetix.albumexpert.bean.ExpandableGroupBase;
import com.pribetix.albumexpert.bean.Step;

import java.util.ArrayList;
import java.util.List;

public class ListGroupItemForRubbish  extends ExpandableGroupBase implements Parcelable, Step {
    /**
     * Default 1000; createDefaults replaces it with a value from categoryIds.
     */
    public int categoryId = 1000;
    public String title = null;
    public Drawable icon = null;
    public String label;
    public long totalSize = 0;
    public long selectedSize = 0;
    public boolean checked = false;
    /** Set on the group of the private album (image_private records). */
    public boolean isPrivate = false;
    public boolean hidden = false;
    public volatile boolean loading;
    // 101: nothing selected, 102: all selected, 103: partly selected
    public int checkState = 101;
    /**
     * Cache flag for flatChildren: once true, getFlatChildren returns the cached list unchanged,
     * so it must be set back to false whenever children or their pending state change.
     */
    public boolean childrenFlattened = false;
    private List<RubbishItem> flatChildren = new ArrayList<>();
    public int priority = 100;
    public List<RubbishItem> children = null;
    public boolean visible = true;
    /**
     * Returned by getViewType, so 2 is the group's view type unless set otherwise.
     */
    public int depth = 2;

    @Override
    public boolean isExpanded() {
        // Expansion follows visible.
        return visible;
    }

    @Override
    public List getChildren() {
        return (List) getFlatChildren();
    }

    @Override
    public int getViewType() {
        return this.depth;
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them; children, icon, label, depth
     * and the boolean flags other than childrenFlattened are not carried.
     */
    protected ListGroupItemForRubbish(Parcel in) {
        categoryId = in.readInt();
        title = in.readString();
        totalSize = in.readLong();
        selectedSize = in.readLong();
        checkState = in.readInt();
        childrenFlattened = in.readByte() != 0;
        priority = in.readInt();
    }

    public List<RubbishItem> getFlatChildren() {
        if (childrenFlattened) {
            return flatChildren;
        }
        // The list is rebuilt in place, so callers already holding it see the new contents.
        flatChildren.clear();
        if (children == null) {
            return flatChildren;
        }
        for (RubbishItem item : children) {
            flatChildren.add(item);
            // Children of a pending item are listed directly after it; e.g. children A (pending,
            // holding a1 and a2) and B give A, a1, a2, B.
            if (item.pending && item.children != null) {
                flatChildren.addAll(item.children);
            }
        }
        childrenFlattened = true;
        return flatChildren;
    }

    public int getCheckState() {
        return this.checkState;
    }

    public static final Creator<ListGroupItemForRubbish> CREATOR = new Creator<ListGroupItemForRubbish>() {
        @Override
        public ListGroupItemForRubbish createFromParcel(Parcel in) {
            return new ListGroupItemForRubbish(in);
        }

        @Override
        public ListGroupItemForRubbish[] newArray(int size) {
            return new ListGroupItemForRubbish[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(categoryId);
        dest.writeString(title);
        dest.writeLong(totalSize);
        dest.writeLong(selectedSize);
        dest.writeInt(checkState);
        dest.writeByte((byte) (childrenFlattened ? 1 : 0));
        dest.writeInt(priority);
    }

    /**
     * Parallel to defaultSelected by index; createDefaults walks these seven entries.
     */
    public static int[] titleResIds = new int[] {
            R.string.junk_cache,
            R.string.junk_residual,
            R.string.junk_ad,
            R.string.junk_apk,
            R.string.memory_junk,
            R.string.junk_bigfile,
            R.string.junk_more};

    static boolean[] defaultSelected = new boolean[] {
            true,
            true,
            true,
            false,
            true,
            false,
            true};

    /**
     * Read by index alongside titleResIds, so createDefaults pairs only the first seven ids with
     * titles.
     */
    public static int[] categoryIds = new int[] {
            1001,
            1007,
            1002,
            1003,
            1004,
            1006,
            1005,
            1008,
            1009,
            1010,
            1011
    };

    public static List<ListGroupItemForRubbish> createDefaults(Context context) {
        List<ListGroupItemForRubbish> groups = new ArrayList<>();
        // Indexes 3 and 5 are false in defaultSelected, so five groups result, with category ids
        // 1001, 1007, 1002, 1004 and 1005.
        for (int i = 0; i < titleResIds.length; i++) {
            if (defaultSelected[i] == false) {
                continue;
            }
            ListGroupItemForRubbish d = new ListGroupItemForRubbish();
            d.title = context.getResources().getString(titleResIds[i]);
            d.categoryId = categoryIds[i];
            groups.add(d);
        }
        return groups;
    }

    public ListGroupItemForRubbish() {
    }

    @Override
    public Step next() {
        // A group has no following step.
        return null;
    }

    /**
     * Sums what each child's setCheckState returns for the new state, then recomputes this group's
     * state; with no children nothing changes and 0 is returned.
     */
    public long sumSize(int state) {
        long sum = 0;
        if (children == null || children.isEmpty()) {
            return sum;
        }
        int newState = state;
        // A state of -1 toggles: a group at 101 pushes 102 to every child, and a group in any
        // other state pushes 101.
        if (state == -1) {
            if (checkState == 101) {
                newState = 102;
            } else {
                newState = 101;
            }
        }
        for (RubbishItem item : children) {
            sum += item.setCheckState(newState);
        }
        execute();
        return sum;
    }

    @Override
    public final void execute() {
        // An empty or null list leaves both counts at zero, which also gives 101 below.
        if (children == null || children.isEmpty()) {
            checkState = 101;
        }
        int childrenCount = (children != null) ? children.size() : 0;
        int selectChildrenCount = 0;
        if (children != null) {
            // Only children at 102 count; a child at 103 does not, so three children at 103 give a
            // count of 0 and a group state of 101.
            for (RubbishItem item : children) {
                if (item.checkState == 102) {
                    selectChildrenCount ++;
                }
            }
        }

        // E.g. 2 of 3 children at 102 gives 103, and 3 of 3 gives 102.
        if (selectChildrenCount == 0) {
            checkState = 101;
        } else if (selectChildrenCount < childrenCount) {
            checkState = 103;
        } else {
            checkState = 102;
        }
    }


    /**
     * children must not be null here. Unselected items are rebuilt from their records. A partly
     * selected item gets a rebuilt copy holding only its unselected children, and its selected
     * children's records are marked selected = true.
     */
    public ListGroupItemForRubbish copyFiltered(Context context) {
        // Only categoryId and children are set on the copy; title, sizes and flags keep their
        // defaults.
        ListGroupItemForRubbish group = new ListGroupItemForRubbish();
        group.categoryId = this.categoryId;
        group.children = new ArrayList<>();
        for (RubbishItem item : children) {
            if (!item.isSelected()) {
                if (item.sourceRecord == null) {
                    // An unselected item without a source record is dropped, and the continue also
                    // skips the partly selected branch below.
                    continue;
                }
                group.children.add(RubbishItem.build(context, item.sourceRecord, null));
            }
            if (item.checkState == 103 && item.children != null && item.children.isEmpty() == false) {
                RubbishItem nitem = RubbishItem.build(context, item.sourceRecord, null);
                if (nitem.children == null) {
                    nitem.children = new ArrayList<>();
                }
                nitem.children.clear();
                for (RubbishItem fitem : item.children) {
                    if (fitem.isSelected() == false) {
                        nitem.children.add(RubbishItem.build(context, fitem.sourceRecord, null));
                    } else {
                        // Marks the shared source record itself, so anything holding that record
                        // sees the change.
                        fitem.sourceRecord.selected = true;
                    }
                }
                // Recomputes the copy's state from its rebuilt, unselected children.
                nitem.execute();
                group.children.add(nitem);
            }
        }
        return group;
    }

    public void refresh(Context context) {
        if (children == null) {
            return;
        }
        for (RubbishItem item : children) {
            // Each child resets its own state first, so execute below counts the fresh values.
            item.reset(context);
        }
        execute();
    }
}
