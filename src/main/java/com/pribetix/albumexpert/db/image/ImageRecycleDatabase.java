package com.pribetix.albumexpert.db.image;

import android.content.Context;

import androidx.room.Room;
import androidx.room.RoomDatabase;

/**
 * The recycle bin's records (table image_recycle); the implementation is ImageRecycleDatabase_Impl.
 */
public abstract class ImageRecycleDatabase extends RoomDatabase {
    private static volatile ImageRecycleDatabase instance;

    /**
     * One shared instance, built on first use with the application context. Returns null only
     * when none exists yet and context is null.
     */
    public static ImageRecycleDatabase getInstance(Context context) {
        if (instance == null) {
            if (context == null) {
                return null;
            }
            synchronized (ImageRecycleDatabase.class) {
                if (instance == null) {
                    instance = Room.databaseBuilder(context.getApplicationContext(),
                            ImageRecycleDatabase.class, "image_recycle.db")
                            .build();
                }
            }
        }
        return instance;
    }

    public abstract RecycleImageDao getRecycleDao();
}
