package com.pribetix.albumexpert.db.image;

import android.content.Context;

import androidx.room.Room;
import androidx.room.RoomDatabase;

/**
 * The private album's records (table image_private); the implementation is
 * ImagePrivateDatabase_Impl.
 */
public abstract class ImagePrivateDatabase extends RoomDatabase {
    private static volatile ImagePrivateDatabase instance;

    /**
     * One shared instance, built on first use with the application context. Returns null only
     * when none exists yet and context is null.
     */
    public static ImagePrivateDatabase getInstance(Context context) {
        if (instance == null) {
            if (context == null) {
                return null;
            }
            synchronized (ImagePrivateDatabase.class) {
                if (instance == null) {
                    instance = Room.databaseBuilder(context.getApplicationContext(),
                            ImagePrivateDatabase.class, "image_private.db")
                            .build();
                }
            }
        }
        return instance;
    }

    public abstract ImagePrivateDao getPrivateDao();
}
