/*
 * Abstract base that Room builds the wallpaper database on.
 */
package com.pribetix.albumexpert.db.wallpaper;

import androidx.room.RoomDatabase;

public abstract class WallpaperDatabase extends RoomDatabase {

}
