package com.pribetix.albumexpert;

import androidx.core.content.FileProvider;

import clean.SdkConfig;

import com.pribetix.albumexpert.service.AlbumChangeService;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Field;
import java.util.Map;

/**
 * Robolectric keeps one class loader for the whole suite, so statics outlive a test while each
 * test gets fresh storage folders. Tests call this in @Before to start from a clean slate.
 */
public final class LeakedState {

    private LeakedState() {
    }

    /** Puts back the statics below as a fresh process would have them. */
    public static void reset() {
        clearFileProviderRoots();
        // SdkConfig keeps the first test's Application: activities it starts would land there.
        ReflectionHelpers.setStaticField(SdkConfig.class, "application", RuntimeEnvironment.getApplication());
        // Folders cached from the first test's external storage.
        ReflectionHelpers.setStaticField(clean.FileUtils.class, "imageRecyclePath", "");
        ReflectionHelpers.setStaticField(clean.FileUtils.class, "imagePrivatePath", "");
        ReflectionHelpers.setStaticField(clean.FileUtils.class, "screenRecordPath", "");
        // The last foreground activity seen in the usage events of an earlier test.
        ReflectionHelpers.setStaticField(clean.ForegroundAppUtils.class, "lastTopActivity", "");
        // The float ball's screenshot and recording flags.
        clean.ScreenRecordState.active = false;
        clean.ScreenRecordState.isRecording = false;
        // A screen recording switches the new-photo reminder off until the next media change.
        AlbumChangeService.changeEnabled = true;
    }

    /**
     * FileProvider caches its roots (the external storage folder among them) per authority, so
     * after an earlier test it would only hand out files under that test's folder.
     */
    private static void clearFileProviderRoots() {
        try {
            Field cache = FileProvider.class.getDeclaredField("sCache");
            cache.setAccessible(true);
            synchronized (cache.get(null)) {
                ((Map<?, ?>) cache.get(null)).clear();
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
