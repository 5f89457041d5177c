/*
 * Represents one entry in a tree of cleanable items, built from CleanItem scan records. build()
 * reads the record's count field and, from it, fills in the source type, category, sizes, path
 * sets and display fields, building children recursively for parent entries. categoryOf() then
 * assigns the display group id. Selection moves down the tree through setCheckState() and back up
 * through execute(), which parents call after their children change. When cleaning,
 * getDeleteTasks() turns entries into FileDeleteTask objects that delete files and their
 * MediaStore rows. reset() rebuilds an entry in place from its kept source record.
 */
package com.pribetix.albumexpert.utils.rubbish;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.SparseIntArray;

import clean.AppInfoCache;
import clean.CloudConfig;
import clean.FileUtils;
import clean.FileChecker;
import clean.FileSizeUtils;
import clean.PathUtils;
import clean.SplitUtils;

import com.pribetix.albumexpert.R;
import com.pribetix.albumexpert.bean.CleanItem;
import com.pribetix.albumexpert.bean.CountedItem;
import com.pribetix.albumexpert.bean.Indexed;
import com.pribetix.albumexpert.bean.Step;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class RubbishItem extends CountedItem implements Indexed, Step,
		Comparator {

	/**
	 * Each table lists the category values shown under one group id: group 1002 holds three
	 * categories and every other group holds one. typeIdsFor returns these tables and categoryOf
	 * inverts them, so a category must appear in at most one table for the inverse to be well
	 * defined.
	 */
	static final int[] CATEGORIES_OF_1001 = new int[] { 102, 109 };
	static final int[] CATEGORIES_OF_1002 = new int[] { 107, 110, 103 };
	static final int[] CATEGORIES_OF_1004 = new int[] { 106 };
	static final int[] CATEGORIES_OF_1006 = new int[] { 105 };
	static final int[] CATEGORIES_OF_1005 = new int[] { 104 };
	static final int[] CATEGORIES_OF_1003 = new int[] { 101 };
	static final int[] CATEGORIES_OF_1007 = new int[] { 108 };
	static final int[] CATEGORIES_OF_1008 = new int[] { 111 };
	static final int[] CATEGORIES_OF_1009 = new int[] { 112 };
	static final int[] CATEGORIES_OF_1010 = new int[] { 113 };
	static final int[] CATEGORIES_OF_1011 = new int[] { 115 };
	static final int[] CATEGORIES_OF_1012 = new int[] { 116 };
	static final int[] CATEGORIES_OF_1013 = new int[] { 117 };
	static final int[] CATEGORIES_OF_1016 = new int[] { 120 };
	static final int[] CATEGORIES_OF_1014 = new int[] { 118 };

	static final int[] CATEGORIES_OF_1015 = new int[] { 119 };
	static final int[] CATEGORIES_OF_1017 = new int[] { 121 };
	static final int[] CATEGORIES_OF_1018 = new int[] { 122 };
	static final int[] CATEGORIES_OF_1019 = new int[] { 123 };
	static final int[] CATEGORIES_OF_1020 = new int[] { 124 };

	/**
	 * Inverse of the group tables (category to group id). It is built on the first categoryOf call
	 * and only read afterwards, always under the class lock.
	 */
	private static SparseIntArray typeToCategory = null;

	/**
	 * Returns the shared static array itself, so a caller that writes to it changes the table for
	 * everyone. Returns null for 1000 and for any id outside 1001..1020.
	 */
	public static int[] typeIdsFor(int paramInt) {
		switch (paramInt) {
		case 1001:
			return CATEGORIES_OF_1001;
		case 1002:
			return CATEGORIES_OF_1002;
		case 1003:
			return CATEGORIES_OF_1003;
		case 1004:
			return CATEGORIES_OF_1004;
		case 1005:
			return CATEGORIES_OF_1005;
		case 1006:
			return CATEGORIES_OF_1006;
		case 1007:
			return CATEGORIES_OF_1007;
		case 1008:
			return CATEGORIES_OF_1008;
		case 1009:
			return CATEGORIES_OF_1009;
		case 1010:
			return CATEGORIES_OF_1010;
		case 1011:
			return CATEGORIES_OF_1011;
		case 1012:
			return CATEGORIES_OF_1012;
		case 1013:
			return CATEGORIES_OF_1013;
		case 1014:
			return CATEGORIES_OF_1014;
		case 1015:
			return CATEGORIES_OF_1015;
		case 1016:
			return CATEGORIES_OF_1016;
		case 1017:
			return CATEGORIES_OF_1017;
		case 1018:
			return CATEGORIES_OF_1018;
		case 1019:
			return CATEGORIES_OF_1019;
		case 1020:
			return CATEGORIES_OF_1020;
		default:
			return null;
		}
	}

	/**
	 * Maps a category to the group id (1000..1020) whose list contains it;
	 * 1000 if none does.
	 */
	public static synchronized int categoryOf(int paramInt) {
		if (typeToCategory == null) {
			typeToCategory = new SparseIntArray();
			// The loop starts at 1000, which has no table, so that id is skipped and only
			// 1001..1020 add entries.
			for (int i = 1000; i <= 1020; i++) {
				int[] arrayOfInt = typeIdsFor(i);
				if (arrayOfInt != null) {
					for (int j = 0; j < arrayOfInt.length; j++) {
						typeToCategory.put(arrayOfInt[j], i);
					}
				}
			}
		}
		// SparseIntArray.get returns 0 for a missing key, and no group id is 0, so 0 means
		// unmapped. For example, 107 maps to 1002, while 114, which is in no table, falls back to
		// 1000.
		if (typeToCategory.get(paramInt) == 0) {
			return 1000;
		}
		return typeToCategory.get(paramInt);
	}

	/** Orders items by size, largest first. */
	public int compareSize(RubbishItem paramRubbishItem1, RubbishItem paramRubbishItem2) {
		// Explicit comparisons are used rather than returning size1 - size2, which could overflow
		// when a long difference is cast to int. With sizes 500 and 200 the result is -1, so the
		// 500 item sorts first.
		long size1 = paramRubbishItem1.size;
		long size2 = paramRubbishItem2.size;
		if (size1 == size2) {
			return 0;
		}
		if (size1 > size2) {
			return -1;
		}
		return 1;
	}

	@Override
	public int compare(Object paramObject1, Object paramObject2) {
		// Any argument that is not a RubbishItem throws ClassCastException. build() passes the
		// holder itself to Collections.sort, which is how its children end up ordered largest
		// first.
		return compareSize((RubbishItem) paramObject1, (RubbishItem) paramObject2);
	}

	/**
	 * Returns the group item for a top-level item, otherwise the parent item.
	 */
	@Override
	public Step next() {
		// Walking next() from a child gives its parent entry, and from a top-level entry gives its
		// list group, so the chain ends at the group.
		if (level == 0) {
			return groupItem;
		}
		return parent;
	}

	/**
	 * Values are weak references so that cached drawables can be collected; the map keys stay
	 * behind and are refilled on the next miss.
	 */
	private static HashMap<Integer, WeakReference<Drawable>> drawableCache = new HashMap<Integer, WeakReference<Drawable>>();

	private static Drawable loadIcon(Context context, int paramInt) {
		// Locking on the map serializes the lookup and the insert, because HashMap itself is not
		// thread-safe.
		synchronized (drawableCache) {
			WeakReference<Drawable> localWeakReference = drawableCache
					.get(paramInt);
			// A reference whose drawable has been collected counts as a miss; the reload below
			// replaces the stale entry.
			if ((localWeakReference != null)
					&& (localWeakReference.get() != null)) {
				return localWeakReference.get();
			}
			Drawable localDrawable = context.getResources().getDrawable(paramInt);
			drawableCache.put(paramInt, new WeakReference<Drawable>(
					localDrawable));
			return localDrawable;
		}
	}

	public String apkName;
	/**
	 * Copied from the record's checked flag in build cases 7, 13 and 18.
	 */
	public boolean notInstalled;
	public long dateAdded;
	public long dateTaken;
	/**
	 * Kept so that reset() can rebuild this entry and getDeleteTasks case 2 can read its detail;
	 * release() clears it.
	 */
	public CleanItem sourceRecord;
	public String tagText;
	public String displayName;
	public String extraInfo;
	public String recordTag;
	private Drawable icon;
	/**
	 * -1 means no switch case in build matched; build then returns null.
	 */
	public int category = -1;
	/**
	 * Set by build from the record's count field (23 in buildFromPaths). It selects the branch
	 * taken in getDeleteTasks, isDeletable, getViewType and clearCache.
	 */
	public int sourceType = 0;
	/**
	 * Group id from categoryOf; the default 1000 is also what an unmapped category yields.
	 */
	public int categoryId = 1000;
	/** Package name or file path depending on the category. */
	public String dataPath = null;
	public boolean expandable = true;
	/**
	 * For a leaf, selectedSize equals size when the leaf is fully selected and 0 otherwise;
	 * parents add up their children's sizes while they are being built.
	 */
	public long size = 0;
	public long selectedSize = 0;
	/** 0 for group, 1 for elements in a group. */
	public int level = 0;
	public List<RubbishItem> children = null;
	/** True if files are kept in pathSet instead of dirSet. */
	public boolean isFileEntry = false;
	/**
	 * Copied from the record's enabled flag. In isDeletable, a kept entry is deletable only while
	 * it is fully selected.
	 */
	public boolean keepFlag = false;
	/**
	 * In getDeleteTasks case 2, true hands over the entry's whole path or directory set, and false
	 * builds a one-element set from path or label.
	 */
	public boolean isSingle = true;
	/** Full file path. */
	public String path = null;
	/** Directory name. */
	public String label = null;
	public Set<String> pathSet = null;
	public Set<String> dirSet = null;
	public long timestamp = -1;

	/**
	 * Copied from the record's progress field.
	 */
	public int count = 0;
	/**
	 * Copied from the record's recommended flag. In getDeleteTasks case 2 it decides whether
	 * MediaStore rows are removed too.
	 */
	public boolean hidden;
	public boolean expanded;
	/** Set once a video thumbnail failed to load; the list then shows the error picture. */
	public boolean thumbnailFailed;
	public boolean fromExternal;
	public boolean flag;
	public boolean pending = false;
	public RubbishItem parent = null;
	public ListGroupItemForRubbish groupItem = null;
	public String dataPathLabel;
	public String extra;
	/**
	 * Values above -1 are returned by getSortIndex without computation.
	 */
	public int cachedType = -1;
	public int position = 0;
	public int groupPosition = 0;
	/** 101: unselected, 102: fully selected, 103: partially selected. */
	public int checkState = 101;

	/**
	 * Deletes one set of paths, either pathSet or dirSet as chosen by useFileSet, and optionally
	 * the matching MediaStore rows. The other set is ignored.
	 */
	public static class FileDeleteTask {

		public boolean deleteOnClean = false;
		public boolean useFileSet = true;
		public String label = null;
		public Set<String> pathSet = null;
		public Set<String> dirSet = null;

		public void execute(Context context) {
			// Files are removed from disk first and media rows afterwards. A null set is skipped,
			// so a task built with no set deletes nothing.
			if (useFileSet) {
				if (pathSet != null) {
					for (String path : pathSet) {
						FileUtils.deleteFile(path);
					}
				}
			} else {
				if (dirSet != null) {
					for (String path : dirSet) {
						FileUtils.deleteFile(path);
					}
				}
			}

			if (deleteOnClean) {
				if (!useFileSet) {
					if (dirSet != null) {
						for (String dir : dirSet) {
							// Remove the media records below the folder, then the folder's own
							deleteMediaRecordRange(context, dir);
							deleteMediaRecord(context, dir);
						}
					}
				} else {
					if (pathSet != null) {
						for (String path : pathSet) {
							deleteMediaRecord(context, path);
						}
					}
				}
			}
		}

		/**
		 * @param path
		 *            File path
		 * @return Non-negative value means succeed
		 */
		public static int deleteMediaRecord(Context context, String path) {
			try {
				// The row whose _data column equals path exactly is removed from the external
				// files collection. The return value is the number of rows deleted; any exception
				// is reported as -1.
				return context.getContentResolver().delete(MediaStore.Files.getContentUri("external"), "_data=?", new String[] { path });
			} catch (Exception e) {
				return -1;
			}
		}

		public static int deleteMediaRecordRange(Context context, String dirPath) {
			try {
				// Removes rows whose _data sorts strictly between two bounds that SplitUtils
				// derives from dirPath, so the folder's own row is not matched here. That is why
				// execute also calls deleteMediaRecord for the folder.
				return context.getContentResolver().delete(MediaStore.Files.getContentUri("external"), "_data > ? AND _data < ?", new String[] { SplitUtils.lowerBound(dirPath), SplitUtils.upperBound(dirPath) });
			} catch (Exception e) {
				e.printStackTrace();
				return -1;
			}
		}
	}

	/**
	 * Returns the tasks for deleting this item in the file system, or null if
	 * there is nothing to delete.
	 */
	public List<FileDeleteTask> getDeleteTasks(Context context) {
		// Only case 2 checks the selection; the other cases build a task whatever checkState is.
		// Types not listed, such as 1, 3 and 9, yield null.
		switch (sourceType) {
		case 2: {
			if (!isAllSelected()) {
				return null;
			}
			FileDeleteTask localFileDeleteTask = new FileDeleteTask();
			localFileDeleteTask.deleteOnClean = hidden;
			localFileDeleteTask.useFileSet = isFileEntry;
			// sourceRecord must be non-null here, or reading detail throws.
			localFileDeleteTask.label = sourceRecord.detail;
			if (isSingle) {
				if (isFileEntry) {
					// The entry's own set is handed over, not copied, so later changes to it show
					// up in the task.
					localFileDeleteTask.pathSet = this.pathSet;
				} else {
					localFileDeleteTask.dirSet = this.dirSet;
				}
			} else if (isFileEntry) {
				localFileDeleteTask.pathSet = new HashSet<String>();
				localFileDeleteTask.pathSet.add(path);
			} else {
				localFileDeleteTask.dirSet = new HashSet<String>();
				localFileDeleteTask.dirSet.add(label);
			}
			List<FileDeleteTask> localArrayList = new ArrayList<FileDeleteTask>();
			localArrayList.add(localFileDeleteTask);
			return localArrayList;
		}
		case 4: {
			if (children == null) {
				return null;
			}
			List<FileDeleteTask> localArrayList = new ArrayList<FileDeleteTask>();
			// Tasks from all children are flattened into one list. If no child yields any, the
			// result is an empty list, not null.
			for (RubbishItem child : children) {
				List<FileDeleteTask> childTasks = child.getDeleteTasks(context);
				if (childTasks != null) {
					localArrayList.addAll(childTasks);
				}
			}
			return localArrayList;
		}
		// The directory named by label is deleted without touching MediaStore.
		case 5: {
			if (TextUtils.isEmpty(label)) {
				return null;
			}
			FileDeleteTask localFileDeleteTask = new FileDeleteTask();
			localFileDeleteTask.deleteOnClean = false;
			localFileDeleteTask.useFileSet = false;
			localFileDeleteTask.dirSet = new HashSet<String>();
			localFileDeleteTask.dirSet.add(label);
			List<FileDeleteTask> localArrayList = new ArrayList<FileDeleteTask>();
			localArrayList.add(localFileDeleteTask);
			return localArrayList;
		}
		case 7: {
			FileDeleteTask localFileDeleteTask = new FileDeleteTask();
			localFileDeleteTask.deleteOnClean = true;
			localFileDeleteTask.useFileSet = true;
			localFileDeleteTask.pathSet = new HashSet<String>();
			localFileDeleteTask.pathSet.add(path);
			List<FileDeleteTask> localArrayList = new ArrayList<FileDeleteTask>();
			localArrayList.add(localFileDeleteTask);
			return localArrayList;
		}
		case 8: {
			if (pathSet == null) {
				return null;
			}
			FileDeleteTask localFileDeleteTask = new FileDeleteTask();
			localFileDeleteTask.deleteOnClean = false;
			localFileDeleteTask.useFileSet = true;
			localFileDeleteTask.pathSet = this.pathSet;
			List<FileDeleteTask> localArrayList = new ArrayList<FileDeleteTask>();
			localArrayList.add(localFileDeleteTask);
			return localArrayList;
		}
		case 11: {
			FileDeleteTask localFileDeleteTask = new FileDeleteTask();
			localFileDeleteTask.useFileSet = false;
			localFileDeleteTask.deleteOnClean = false;
			// dirSet may be null here, in which case execute() removes nothing.
			localFileDeleteTask.dirSet = dirSet;
			List<FileDeleteTask> localArrayList = new ArrayList<FileDeleteTask>();
			localArrayList.add(localFileDeleteTask);
			return localArrayList;
		}
		case 12: {
			FileDeleteTask localFileDeleteTask = new FileDeleteTask();
			localFileDeleteTask.useFileSet = true;
			localFileDeleteTask.deleteOnClean = false;
			localFileDeleteTask.pathSet = pathSet;
			List<FileDeleteTask> localArrayList = new ArrayList<FileDeleteTask>();
			localArrayList.add(localFileDeleteTask);
			return localArrayList;
		}
		case 14: {
			if (dirSet == null) {
				return null;
			}
			FileDeleteTask localFileDeleteTask = new FileDeleteTask();
			localFileDeleteTask.useFileSet = false;
			localFileDeleteTask.deleteOnClean = false;
			localFileDeleteTask.dirSet = dirSet;
			List<FileDeleteTask> localArrayList = new ArrayList<FileDeleteTask>();
			localArrayList.add(localFileDeleteTask);
			return localArrayList;
		}
		case 13:
		case 16:
		case 17:
		case 18:
		case 19:
		case 20:
		case 21:
		case 22:
		case 23:
		// Each of these types deletes the single file at path and also removes its media row.
		case 30: {
			FileDeleteTask localFileDeleteTask = new FileDeleteTask();
			localFileDeleteTask.deleteOnClean = true;
			localFileDeleteTask.useFileSet = true;
			localFileDeleteTask.pathSet = new HashSet<String>();
			localFileDeleteTask.pathSet.add(path);
			List<FileDeleteTask> localArrayList = new ArrayList<FileDeleteTask>();
			localArrayList.add(localFileDeleteTask);
			return localArrayList;
		}
		default:
			return null;
		}
	}

	@Override
	public int getViewType() {
		// Plain entries report their level (0 or 1). Types 21 and 16 get their own view types,
		// 2000 and 2001 when expanded and 2002 and 2003 when collapsed; for example, a collapsed
		// type-16 entry returns 2003.
		int localInt = level;
		if (this.expanded) {
			if (sourceType == 21) {
				localInt = 2000;
			} else if (sourceType == 16) {
				localInt = 2001;
			}
		} else if (sourceType == 21) {
			localInt = 2002;
		} else if (sourceType == 16) {
			localInt = 2003;
		}
		return localInt;
	}

	@Override
	public int getSortIndex() {
		// A non-negative cachedType is returned as is. The computed value is never stored back, so
		// later calls classify the path again.
		int cachedType = this.cachedType;
		if (cachedType > -1) {
			return cachedType;
		}
		if (path != null) {
			String fileName = PathUtils.getFileName(path);
			String extension = FileChecker.getExtension(fileName);
			// The checks run in this order and the first match wins. A file with no extension
			// counts as type 1, and an entry with no path returns 0.
			if (FileChecker.isType1Extension(extension) || TextUtils.isEmpty(extension)) {
				return 1;
			}
			if (FileChecker.isType2Extension(extension)) {
				return 2;
			}
			if (FileChecker.isType6Extension(extension)) {
				return 6;
			}
			if (FileChecker.isType7Name(fileName)) {
				return 7;
			}
			if (FileChecker.isType5Extension(extension)) {
				return 5;
			}
			if (FileChecker.isType3Name(fileName)) {
				return 3;
			}
			if (FileChecker.isType10Name(fileName)) {
				return 10;
			}
			if (FileChecker.isType13Name(fileName)) {
				return 13;
			}
			if (FileChecker.isType14Name(fileName)) {
				return 14;
			}
			if (FileChecker.isType15Name(fileName)) {
				return 15;
			}
		}
		return 0;
	}

	/**
	 * Builds a non-expandable item whose children are the files listed in
	 * the record's tags.
	 * 
	 * @return null if the record is marked as selected.
	 */
	public static RubbishItem buildFromPaths(Context context, CleanItem item,
			RubbishItem appItem) {
		// Fields are filled before the selected check, so an entry passed in is changed even when
		// null is returned.
		if (appItem == null) {
			appItem = new RubbishItem();
		}
		appItem.dataPath = item.packageName;
		appItem.timestamp = item.expireTime;
		appItem.keepFlag = item.enabled;
		appItem.count = item.progress;
		appItem.sourceType = 23;
		appItem.isFileEntry = item.hidden;
		appItem.tagText = item.detail;
		appItem.sourceRecord = item;
		appItem.hidden = item.recommended;
		appItem.expandable = false;
		// selectedSize starts from the record's size when the record is visible. Children are
		// added to it only when checkState is already 102, and this method never sets checkState
		// itself.
		if (item.visible) {
			appItem.selectedSize = item.lastUsedTime;
		} else {
			appItem.selectedSize = 0;
		}
		if (item.selected) {
			return null;
		}
		if (item.tags != null) {
			for (String filePath : item.tags) {
				if (filePath == null) {
					continue;
				}
				// Null paths, .nomedia markers and paths rejected by RubbishScanner.isFiltered
				// become no child and add no size.
				if (filePath.endsWith(".nomedia")) {
					continue;
				}
				RubbishScanner.getInstance(context);
				if (RubbishScanner.isFiltered(context, true, filePath, item.label, item.count)) {
					continue;
				}
				if (appItem.children == null) {
					appItem.children = new ArrayList<RubbishItem>();
				}
				RubbishItem childItem = new RubbishItem();
				childItem.dataPath = item.packageName;
				childItem.timestamp = item.expireTime;
				childItem.keepFlag = item.enabled;
				childItem.count = item.progress;
				childItem.sourceType = 23;
				childItem.tagText = item.detail;
				childItem.hidden = item.recommended;
				childItem.displayName = PathUtils.getDisplayName(filePath);
				childItem.isFileEntry = true;
				childItem.path = filePath;
				childItem.dataPathLabel = PathUtils.getLocationLabel(filePath);
				long fileSize = FileUtils.getPathSize(filePath);
				childItem.dateAdded = FileUtils.getLastModified(filePath);
				childItem.size = fileSize;
				appItem.children.add(childItem);
				childItem.parent = appItem;
				if (appItem.isAllSelected()) {
					appItem.selectedSize += fileSize;
				}
				// size is never zeroed here, so an entry that is reused keeps its old size and
				// children and has the new ones added on top.
				appItem.size += fileSize;
			}
		}

		// The group id is set by the caller (mergeCategory). The children are not sorted.
		return appItem;
	}

	/**
	 * Build data holder directly from CleanItem, with recursion.
	 * 
	 * @param item
	 * @param holder
	 *            A new item is created if it's null.
	 * @return null if this item is marked as selected or has no known
	 *         category.
	 */
	public static RubbishItem build(Context context, CleanItem item,
			RubbishItem holder) {
		// build reads the record's count field as the source type and picks a case from it. Counts
		// with no case, such as 6, 10 and 15, leave category at -1 and yield null.
		if (holder == null) {
			holder = new RubbishItem();
		}
		holder.count = item.progress;
		holder.sourceType = item.count;
		holder.isFileEntry = item.hidden;
		holder.dataPath = item.packageName;
		holder.timestamp = item.expireTime;
		holder.tagText = item.detail;
		holder.keepFlag = item.enabled;
		holder.sourceRecord = item;
		holder.hidden = item.recommended;
		holder.dataPathLabel = item.mimeType;

		// Like buildFromPaths, the holder's fields are already overwritten when a selected record
		// makes this return null.
		if (item.selected) {
			return null;
		}

		// The initial state comes from the record's visible flag. For parent types, execute()
		// later replaces it with a state derived from the children.
		if (item.visible) {
			holder.checkState = 102;
		} else {
			holder.checkState = 101;
		}

		switch (item.count) {
		case 1: {
			holder.category = 109;
			holder.displayName = item.url;
			holder.expandable = false;
			if (item.visible) {
				holder.selectedSize = item.lastUsedTime;
			} else {
				holder.selectedSize = 0;
			}
			holder.size = item.lastUsedTime;
			holder.level = 1;
			break;
		}
		case 2: {
			holder.category = 102;
			holder.icon = loadIcon(context, R.drawable.small_trash_icon);
			holder.displayName = item.description;
			// The expired suffix is added only when progress is between 1 and 65534; 0 and 65535
			// or more keep the plain description.
			if (item.progress > 0 && item.progress < 65535) {
				holder.displayName = item.description + context.getString(R.string.expired);
			}
			holder.level = 1;
			if (item.visible) {
				holder.selectedSize = item.lastUsedTime;
			} else {
				holder.selectedSize = 0;
			}
			holder.size = item.lastUsedTime;
			holder.isSingle = true;
			if (holder.isFileEntry) {
				holder.pathSet = item.tags;
				break;
			}
			holder.dirSet = item.tags;
			break;
		}
		case 3: {
			holder.category = 109;
			holder.icon = loadIcon(context, R.drawable.system_cache_icon);
			holder.expandable = true;
			holder.displayName = context.getString(R.string.system_cache);
			holder.level = 0;
			if (item.children != null) {
				if (holder.children == null) {
					holder.children = new ArrayList<RubbishItem>();
				}
				List<CleanItem> itemChildren = item.children;
				// This case holds the record's child-list lock while reading it; case 4 reads its
				// list without one.
				synchronized (itemChildren) {
					for (CleanItem child : itemChildren) {
						// Children are built recursively with fresh entries. A child whose record
						// is selected, or has no category, comes back null and is skipped, adding
						// no size.
						RubbishItem subItem = build(context, child, null);
						if (subItem != null) {
							holder.children.add(subItem);
							subItem.parent = holder;
							if (holder.isAllSelected()) {
								holder.selectedSize += subItem.size;
							}
							// For example, children of 100 and 50 bytes give the parent a size of
							// 150, and also a selectedSize of 150 if the parent is in state 102 at
							// that point.
							holder.size += subItem.size;
						}
					}
				}
			}
			break;
		}
		case 4: {
			holder.category = 102;
			holder.displayName = item.url;
			holder.level = 0;
			if (!TextUtils.isEmpty(item.thumbnailUrl)) {
				holder.extraInfo = "[" + item.thumbnailUrl + "]";
			}
			if (item.children != null) {
				if (holder.children == null) {
					holder.children = new ArrayList<RubbishItem>();
				}
				for (CleanItem child : item.children) {
					RubbishItem subItem = build(context, child, null);
					if (subItem != null) {
						holder.children.add(subItem);
						subItem.parent = holder;
						if (holder.isAllSelected()) {
							holder.selectedSize += subItem.size;
						}
						holder.size += subItem.size;
					}
				}
			}
			break;
		}
		case 5: {
			holder.category = 107;
			holder.icon = loadIcon(context, R.drawable.junk_file_folder);
			holder.displayName = item.description;
			holder.label = item.label;
			holder.isSingle = false;
			holder.size = item.lastUsedTime;
			if (item.visible) {
				holder.selectedSize = item.lastUsedTime;
			} else {
				holder.selectedSize = 0;
			}
			break;
		}
		case 7: {
			holder.category = 101;
			holder.icon = item.icon;
			holder.displayName = item.summary;
			holder.path = item.key;
			holder.isSingle = false;
			holder.size = item.lastUsedTime;
			if (item.visible) {
				holder.selectedSize = item.lastUsedTime;
			} else {
				holder.selectedSize = 0;
			}
			if (TextUtils.isEmpty(holder.displayName)) {
				holder.displayName = PathUtils.getDisplayName(holder.path);
			}
			Set excluded = RubbishScanner.getInstance(context).excludedKeys;
			// The not-installed label is shown when the record's checked flag is false, or when
			// its package is in the scanner's excluded keys; otherwise the installed label is
			// shown.
			String statusText = "[" + context.getString(!item.checked || excluded != null && excluded.contains(item.packageName)
					? R.string.apk_not_installed
					: R.string.apk_installed) + "]";
			String extraText = !TextUtils.isEmpty(item.subtitle) ? statusText + item.subtitle : statusText;
			holder.apkName = item.subtitle;
			holder.notInstalled = item.checked;
			holder.dateAdded = item.modifiedTime;
			holder.extraInfo = extraText;
			break;
		}
		case 8: {
			holder.category = 104;
			holder.icon = loadIcon(context, R.drawable.junk_file_folder);
			holder.displayName = item.url;
			holder.isSingle = true;
			holder.size = item.lastUsedTime;
			if (!TextUtils.isEmpty(item.thumbnailUrl)) {
				holder.extraInfo = "[" + item.thumbnailUrl + "]";
			}
			if (!item.visible) {
				holder.selectedSize = 0;
			} else {
				holder.selectedSize = item.lastUsedTime;
			}
			holder.pathSet = item.tags;
			break;
		}
		case 9: {
			holder.category = 106;
			// The icon and name are set only when there is no package name. Otherwise
			// getDisplayName later looks up the app label for dataPath.
			if (TextUtils.isEmpty(item.packageName)) {
				holder.icon = loadIcon(context, R.drawable.system_cache_icon);
				holder.displayName = context.getString(R.string.memory_junk);
			}
			if (item.visible) {
				holder.selectedSize = item.lastUsedTime;
			} else {
				holder.selectedSize = 0;
			}
			holder.size = item.lastUsedTime;
			break;
		}
		case 11: {
			holder.category = 110;
			holder.icon = loadIcon(context, R.drawable.junk_file_folder);
			holder.displayName = context.getString(R.string.empty_folder);
			if (item.visible) {
				holder.selectedSize = item.lastUsedTime;
			} else {
				holder.selectedSize = 0;
			}
			holder.size = item.lastUsedTime;
			if (item.children != null) {
				// An existing dirSet is reused, so labels from a rebuild are added to those
				// already there.
				if (holder.dirSet == null) {
					holder.dirSet = new HashSet<String>();
				}
				for (CleanItem child : item.children) {
					// Each child record adds its label to the directory set.
					holder.dirSet.add(child.label);
				}
			}
			break;
		}
		case 12: {
			holder.category = 103;
			holder.icon = loadIcon(context, R.drawable.junk_file_folder);
			holder.displayName = context.getString(R.string.temp_files);
			if (item.visible) {
				holder.selectedSize = item.lastUsedTime;
			} else {
				holder.selectedSize = 0;
			}
			holder.size = item.lastUsedTime;
			if (item.children != null) {
				if (holder.pathSet == null) {
					holder.pathSet = new HashSet<String>();
				}
				for (CleanItem child : item.children) {
					// Each child record adds its key to the path set.
					holder.pathSet.add(child.key);
				}
			}
			break;
		}
		case 13: {
			holder.category = 105;
			holder.icon = loadIcon(context, R.drawable.junk_file_folder);
			holder.displayName = PathUtils.getDisplayName(item.key);
			holder.isSingle = false;
			holder.size = item.lastUsedTime;
			if (item.visible) {
				holder.selectedSize = item.lastUsedTime;
			} else {
				holder.selectedSize = 0;
			}
			holder.path = item.key;
			holder.dateAdded = item.modifiedTime;
			holder.extraInfo = item.thumbnailUrl;
			holder.notInstalled = item.checked;
			break;
		}
		case 14: {
			holder.category = 108;
			holder.icon = loadIcon(context, R.drawable.junk_file_folder);
			holder.displayName = item.description;
			holder.label = item.label;
			holder.dirSet = item.tags;
			holder.isSingle = true;
			holder.size = item.lastUsedTime;
			if (item.visible) {
				holder.selectedSize = item.lastUsedTime;
			} else {
				holder.selectedSize = 0;
			}
			break;
		}
		case 16: {
			holder.category = 111;
			holder.recordTag = item.recordTag;
			holder.displayName = PathUtils.getDisplayName(item.key);
			holder.isSingle = false;
			holder.size = item.lastUsedTime;
			if (item.visible) {
				holder.selectedSize = item.lastUsedTime;
			} else {
				holder.selectedSize = 0;
			}
			holder.path = item.key;
			holder.extraInfo = item.thumbnailUrl;
			holder.dateAdded = item.modifiedTime;
			holder.dateTaken = item.takenTime;
			break;
		}
		case 17: {
			holder.category = 112;
			holder.displayName = PathUtils.getDisplayName(item.key);
			holder.isSingle = false;
			holder.size = item.lastUsedTime;
			if (item.visible) {
				holder.selectedSize = item.lastUsedTime;
			} else {
				holder.selectedSize = 0;
			}
			holder.path = item.key;
			holder.extraInfo = item.thumbnailUrl;
			holder.dateAdded = item.modifiedTime;
			holder.dateTaken = item.takenTime;
			break;
		}
		case 18: {
			holder.category = 113;
			holder.displayName = PathUtils.getDisplayName(item.key);
			holder.isSingle = false;
			holder.size = item.lastUsedTime;
			if (item.visible) {
				holder.selectedSize = item.lastUsedTime;
			} else {
				holder.selectedSize = 0;
			}
			holder.dateAdded = item.modifiedTime;
			holder.path = item.key;
			holder.notInstalled = item.checked;
			break;
		}
		case 19: {
			// Category 114 is in no group table, so categoryOf gives this entry group id 1000.
			holder.category = 114;
			holder.displayName = PathUtils.getDisplayName(item.key);
			holder.isSingle = false;
			holder.size = item.lastUsedTime;
			if (item.visible) {
				holder.selectedSize = item.lastUsedTime;
			} else {
				holder.selectedSize = 0;
			}
			holder.dateAdded = item.modifiedTime;
			holder.path = item.key;
			break;
		}
		case 20: {
			holder.category = 115;
			holder.displayName = PathUtils.getDisplayName(item.key);
			holder.isSingle = false;
			holder.dataPath = item.packageName;
			holder.size = item.lastUsedTime;
			if (item.visible) {
				holder.selectedSize = item.lastUsedTime;
			} else {
				holder.selectedSize = 0;
			}
			holder.dateAdded = item.modifiedTime;
			holder.path = item.key;
			break;
		}
		case 21: {
			holder.category = 118;
			holder.displayName = PathUtils.getDisplayName(item.key);
			holder.isSingle = false;
			holder.dataPath = item.packageName;
			holder.size = item.lastUsedTime;
			if (item.visible) {
				holder.selectedSize = item.lastUsedTime;
			} else {
				holder.selectedSize = 0;
			}
			holder.dateAdded = item.modifiedTime;
			holder.path = item.key;
			break;
		}
		case 22: {
			holder.category = 119;
			holder.displayName = PathUtils.getDisplayName(item.key);
			holder.isSingle = false;
			holder.size = item.lastUsedTime;
			if (item.visible) {
				holder.selectedSize = item.lastUsedTime;
			} else {
				holder.selectedSize = 0;
			}
			holder.dateAdded = item.modifiedTime;
			holder.path = item.key;
			break;
		}
		default:
			break;
		}
		// Check if build failed.
		if (holder.category == -1) {
			return null;
		}
		holder.categoryId = categoryOf(holder.category);
		// Recomputes checkState from the children. Entries without children keep the state that
		// came from visible.
		holder.execute();
		// Sort children by size
		if (holder.children != null && !holder.children.isEmpty()) {
			// The holder is the comparator, so the order is largest first.
			Collections.sort(holder.children, holder);
		}
		return holder;
	}

	public RubbishItem() {
		super();
	}

	public void clearCache(Context context) {
		// Only type 3 does anything here; for it, the != 1 test is always true.
		int sourceType = this.sourceType;
		if (sourceType != 1 && sourceType == 3) {
			// Asks the system to free all but one byte of total storage. Clamping the total to at
			// least 1 keeps that request from going negative: a reported total of 0 becomes 1 and
			// the request becomes 0.
			long totalSize = FileSizeUtils.getTotalStorageBytes();
			if (totalSize < 1) {
				totalSize = 1;
			}
			// From API 23 the request goes through CloudConfig; older versions use
			// PackageManagerUtils.
			if (Build.VERSION.SDK_INT >= 23) {
				CloudConfig.getInstance().freeStorage(totalSize - 1);
			} else {
				PackageManagerUtils.freeStorage(context.getPackageManager(),
						totalSize - 1, null);
			}
		}
	}

	public boolean isDeletable(Context context) {
		// A type-4 entry is deletable only if every child is, and one without children is
		// deletable. The listed types are deletable when fully selected or not kept; for example,
		// keepFlag true with state 103 gives false.
		switch (this.sourceType) {
		case 4:
			if (children != null) {
				for (RubbishItem child : children) {
					if (!child.isDeletable(context)) {
						return false;
					}
				}
			}
			return true;
		case 1:
		case 2:
		case 3:
		case 5:
		case 7:
		case 8:
		case 9:
		case 11:
		case 12:
		case 13:
		case 16:
		case 17:
		case 18:
		case 19:
		case 20:
		case 21:
		case 22:
		case 30:
			return (isAllSelected()) || (!this.keepFlag);
		default:
			return true;
		}
	}

	public int getCheckState() {
		return checkState;
	}

	public boolean isAllSelected() {
		return checkState == 102;
	}

	public void release() {
		// After release, reset() rebuilds nothing and getDeleteTasks case 2 cannot read the
		// record's detail.
		if (this.sourceRecord != null) {
			this.sourceRecord.icon = null;
		}
		this.sourceRecord = null;
	}

	public boolean isSelected() {
		// A partly selected entry (103) also counts as selected.
		return (checkState == 102)
				|| (checkState == 103);
	}

	/**
	 * Applies the check state to this item or, recursively, to its children.
	 * -1 toggles the current state.
	 * 
	 * @param checkState
	 * @return the change of the selected size
	 */
	public long setCheckState(int checkState) {
		// -1 turns state 101 into 102, and turns both 102 and 103 into 101; the result is passed
		// to every child, so they all end in the same state.
		if (-1 == checkState) {
			if (this.checkState == 101) {
				checkState = 102;
			} else {
				checkState = 101;
			}
		}
		long sizeChanged = 0;
		// A parent adds up its children's changes and then derives its own state through
		// execute(). Its own selectedSize is left as it was.
		if (children != null && !children.isEmpty()) {
			for (RubbishItem child : children) {
				sizeChanged += child.setCheckState(checkState);
			}
			this.execute();
			return sizeChanged;
		}
		int stateDelta = 0;
		if (this.checkState != checkState) {
			stateDelta = 1;
		}
		// Any target other than 102, including 103, unselects a leaf. For example, a 300-byte leaf
		// going from 101 to 102 returns 300, and setting 102 again returns 0.
		if (checkState == 102) {
			this.selectedSize = this.size;
			this.checkState = 102;
			if (stateDelta != 0) {
				return size;
			}
			return 0;
		}
		this.checkState = 101;
		this.selectedSize = 0;
		if (stateDelta != 0) {
			return -size;
		}
		return 0;
	}

	/**
	 * Derives this item's check state from the states of its children.
	 */
	@Override
	public void execute() {
		// Only children in state 102 are counted, so a partly selected child counts as not
		// selected. For example, 2 of 3 children at 102 gives 103, and none gives 101.
		if (children != null && !children.isEmpty()) {
			int cnt = 0;
			int totalChildren = children.size();
			for (RubbishItem child : children) {
				if (child.getCheckState() == 102)
					++cnt;
			}
			if (cnt == 0) {
				checkState = 101;
			} else {
				if (cnt < totalChildren) {
					checkState = 103;
				} else {
					checkState = 102;
				}
			}
		}
	}

	public void reset(Context context) {
		// Children and sizes are cleared and the entry is rebuilt in place from its record. The
		// return value of build is ignored, so if the record is now selected, the entry keeps only
		// the fields copied before that check.
		if (children != null) {
			children.clear();
			children = null;
		}
		selectedSize = 0;
		size = 0;
		CleanItem sourceRecord = this.sourceRecord;
		if (sourceRecord != null) {
			build(context, sourceRecord, this);
		}
	}


	public String getDisplayName(Context context) {
		if (!TextUtils.isEmpty(displayName)) {
			return displayName;
		}
		// The looked-up app label is stored in displayName. If it is empty, dataPath is returned
		// and the lookup runs again on the next call; if both are empty, the result is null.
		if (!TextUtils.isEmpty(dataPath)) {
			displayName = AppInfoCache.getAppLabel(context, dataPath);
			if (TextUtils.isEmpty(displayName)) {
				return dataPath;
			}
			return displayName;
		} else {
			return null;
		}
	}

	public Drawable getIcon(Context context) {
		// Only build sets the icon, and only for some types; otherwise this returns null.
		if (icon != null)
			return icon;
		return null;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null || getClass() != obj.getClass())
			return false;
		RubbishItem that = (RubbishItem) obj;
		// Size is compared first, so entries of different sizes are never equal.
		if (size != that.size)
			return false;
		// Names must match, both possibly null; a non-null path decides equality.
		// Without a path, CountedItem's equals decides.
		if (displayName == null ? that.displayName != null : !displayName.equals(that.displayName))
			return false;
		if (path != null) {
			return path.equals(that.path);
		}
		return super.equals(obj);
	}

	@Override
	public int hashCode() {
		try {
			// Only items with a path get a content-based hash.
			if (this.path != null) {
				int result = displayName != null ? displayName.hashCode() : 0;
				result = 31 * result + (int) (size ^ (size >>> 32));
				result = 31 * result + path.hashCode();
				return result;
			}
		} catch (Exception e) {
		}
		return super.hashCode();
	}

}
