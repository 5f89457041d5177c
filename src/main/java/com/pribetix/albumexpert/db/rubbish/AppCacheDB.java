/*
 * Abstract Room database type that AppCacheDB_Impl extends to supply the app_cache table.
 */
package com.pribetix.albumexpert.db.rubbish;

import androidx.room.RoomDatabase;

public abstract class AppCacheDB extends RoomDatabase {
}
