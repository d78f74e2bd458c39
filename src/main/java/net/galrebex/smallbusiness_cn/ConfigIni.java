/*
 * Keeps string settings in memory as Properties and moves them as a whole to and from config.ini
 * under the app's files folder. load replaces the values with the file's, set changes memory only,
 * and store writes every value back, so a set with no later store is lost.
 */
package net.galrebex.smallbusiness_cn;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Properties;

/**
 * Small key-value settings of the app, kept in config.ini in its files folder.
 */
public class ConfigIni {
	private File mFile;
	private Properties mValues = new Properties();

	public ConfigIni(Context context) {
		mFile = new File(context.getFilesDir(), "config.ini");
	}

	public void load() {
		// Cleared first so keys missing from the file do not outlive a reload; with no file the
		// values stay empty.
		mValues.clear();
		if (!mFile.exists()) {
			return;
		}
		try (InputStream in = new FileInputStream(mFile)) {
			mValues.load(in);
		} catch (IOException e) {
			Log.e("ConfigIni", e.toString());
		}
	}

	// null when the key was never set
	public String get(String key) {
		return mValues.getProperty(key);
	}

	public void set(String key, String value) {
		mValues.setProperty(key, value);
	}

	public void store() {
		try (OutputStream out = new FileOutputStream(mFile)) {
			mValues.store(out, null);
		} catch (IOException e) {
			Log.e("ConfigIni", e.toString());
		}
	}
}
