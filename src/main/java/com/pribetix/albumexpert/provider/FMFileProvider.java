/*
 * Wraps FileProvider's operations so that a failure is logged and turned into a fallback value
 * (null, or -1 for delete) instead of escaping to the caller. attachInfo swallows setup errors in
 * the same way, so the provider is still created even when its path configuration fails to load.
 */
package com.pribetix.albumexpert.provider;

import android.content.Context;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import androidx.core.content.FileProvider;

import clean.Logger;

import java.io.FileNotFoundException;

public class FMFileProvider extends FileProvider {

	@Override
	public void attachInfo(Context context, ProviderInfo info) {
		try {
			super.attachInfo(context, info);
		}catch (Exception e){
			//防止崩溃
			Logger.error("FMFileProvider", "attachInfo: " + e.getMessage());
		}
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		try {
			return super.query(uri, projection, selection, selectionArgs, sortOrder);
		}catch (Exception e){
			//防止崩溃
			Logger.error("FMFileProvider", "query: " + e.getMessage());
			return null;
		}
	}

	@Override
	public String getType(Uri uri) {
		try {
			return super.getType(uri);
		}catch (Exception e){
			//防止崩溃
			Logger.error("FMFileProvider", "getType: " + e.getMessage());
			return null;
		}
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		try {
			return super.delete(uri, selection, selectionArgs);
		}catch (Exception e){
			//防止崩溃
			Logger.error("FMFileProvider", "delete: " + e.getMessage());
			return -1;
		}
	}

	@Override
	public ParcelFileDescriptor openFile(Uri uri, String mode) {
		try {
			return super.openFile(uri, mode);
		}catch (FileNotFoundException e){
			//防止崩溃
			Logger.error("FMFileProvider", "openFile: " + e.getMessage());
			return null;
		}
	}
}
