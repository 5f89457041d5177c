package com.pribetix.albumexpert.provider;

import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.Context;
import android.content.pm.ProviderInfo;
import android.util.Log;

import clean.Logger;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class ProviderInjector {
    public static boolean injectionEnabled = false;
    private static boolean injectViaActivityThread(Context context, String authority, Class providerClass) {
        try {
            Context appContext = context.getApplicationContext();
            Class activityThread = Class.forName("android.app.ActivityThread");
            Method currentActivityThreadMethod = activityThread.getDeclaredMethod("currentActivityThread", (Class[]) null);
            currentActivityThreadMethod.setAccessible(true);
            Object currentActivityThread = currentActivityThreadMethod.invoke((Object)null, (Object[]) null);
            if(currentActivityThread == null) {
                return false;
            } else {
                Field mProviderMapField = currentActivityThread.getClass().getDeclaredField("mProviderMap");
                mProviderMapField.setAccessible(true);
                Method installProvider = null;
                Method[] methods = currentActivityThread.getClass().getDeclaredMethods();
                int i = 0;

                while(i < methods.length) {
                    if("installProvider".equals(methods[i].getName())) {
                        installProvider = methods[i];
                        installProvider.setAccessible(true);
                        break;
                    }

                    ++i;
                }

                ProviderInfo info = new ProviderInfo();
                info.name = providerClass.getName();
                info.packageName = appContext.getPackageName();
                info.authority = authority;
                info.applicationInfo = appContext.getApplicationInfo();
                ClassLoader classLoader = appContext.getClassLoader();
                if(classLoader == null) {
                    return false;
                } else {
                    Class clazz = classLoader.loadClass(info.name);
                    ContentProvider cpObj = (ContentProvider)clazz.newInstance();
                    Method getIContentProvider = ContentProvider.class.getDeclaredMethod("getIContentProvider", (Class[]) null);
                    getIContentProvider.setAccessible(true);
                    Object iContentProvider = getIContentProvider.invoke(cpObj, (Object[]) null);
                    cpObj.attachInfo(appContext.getApplicationContext(), info);
                    Object holder = createProviderHolder(info, iContentProvider, true);
                    installProvider.invoke(currentActivityThread, new Object[]{appContext.getApplicationContext(), holder, info, Boolean.valueOf(false), Boolean.valueOf(true), Boolean.valueOf(true)});
                    return true;
                }
            }
        } catch (Exception e) {
            Logger.error("ProviderInjector", e.getMessage());
            return false;
        }

    }

    public static void inject(Context context, String authority, Class providerClass) {
        try {
            ContentResolver contentResolver = context.getContentResolver();
            if(contentResolver == null) {
                return;
            }

            Method acquireProvider = contentResolver.getClass().getDeclaredMethod("acquireProvider", new Class[]{Context.class, String.class});
            if(acquireProvider != null) {
                acquireProvider.setAccessible(true);
                Object provider = acquireProvider.invoke(contentResolver, new Object[]{context, authority});
                if(provider == null) {
                    throw new IllegalArgumentException("can\'t find provider info for " + authority);
                }

                Log.v("ProviderInjector", authority + " = " + provider);

                Class provideInterface = Class.forName("android.content.IContentProvider");
                Method releaseProvider = contentResolver.getClass().getDeclaredMethod("releaseProvider", new Class[]{provideInterface});
                if(releaseProvider != null) {
                    releaseProvider.setAccessible(true);
                    releaseProvider.invoke(contentResolver, new Object[]{provider});
                    Log.v("ProviderInjector", "release " + provideInterface);
                }
            }
        } catch (IllegalArgumentException ie) {
            // Provider not registered: install it at runtime
            Logger.error("ProviderInjector", ie.getMessage());
            Logger.debug("ProviderInjector", "start to inject provider for " + authority);
            injectViaActivityThread(context, authority, providerClass);
        } catch (Exception e) {
            Log.e("ProviderInjector", "quit exception " + authority, e);
            Logger.error("ProviderInjector", e.getMessage());
        }
    }

    public static Object createProviderHolder(ProviderInfo info, Object provider, boolean noReleaseNeeded) {
        try {
            Class holderClass = Class.forName("android.app.IActivityManager$ContentProviderHolder");
            Constructor holderConstructor = holderClass.getConstructor(new Class[]{ProviderInfo.class});
            holderConstructor.setAccessible(true);
            Object holder = holderConstructor.newInstance(new Object[]{info});
            Field field = holder.getClass().getDeclaredField("provider");
            field.setAccessible(true);
            field.set(holder, provider);
            field = holder.getClass().getDeclaredField("noReleaseNeeded");
            field.setAccessible(true);
            field.set(holder, Boolean.valueOf(true));
            return holder;
        } catch (Exception e) {
            Logger.error("ProviderInjector", e.getMessage());
            return null;
        }
    }
}
