/*
 * Provides a single Room database for the process, stored in sort_album.db. getInstance builds it
 * once from the application context.
 */
package com.pribetix.albumexpert.db.sort;

import android.content.Context;

import androidx.room.Room;
import androidx.room.RoomDatabase;

public abstract class SortAlbumDatabase extends RoomDatabase {
    private static volatile SortAlbumDatabase instance;

    /**
     * Returns null instead of throwing when no instance exists yet and context is null. The
     * volatile field and the second check inside the lock mean only one database is built across
     * threads.
     */
    public static SortAlbumDatabase getInstance(Context context) {
        if (instance == null) {
            if (context == null) {
                return null;
            }
            synchronized (SortAlbumDatabase.class) {
                if (instance == null) {
                    instance = Room.databaseBuilder(context.getApplicationContext(),
                            SortAlbumDatabase.class, "sort_album.db")
                            .build();
                }
            }
        }
        return instance;
    }

    /**
     * Connect the database to the DAO.
     */
    public abstract SortAlbumDao sortAlbumDao();
}
