/*
 * File helpers that extract names, list and read files, and clean up old ones. DeleteOldFiles
 * lists the external "facehub" folder through GetFileInDir, ages each entry with TGMTdate.Subtract
 * and removes those older than a week through DeleteFile.
 */
package com.vellania.facehub.util;

import android.content.Context;
import android.os.Environment;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Calendar;
import java.util.Date;

public class TGMTfile {

	public static String GetFileName(String filename) {
		if (filename.isEmpty()) return "";
		// Without a slash lastIndexOf is -1, so the whole name is returned; a trailing slash
		// returns an empty string.
		return filename.substring(filename.lastIndexOf("/")+1);
	}

	public static File[] GetFileInDir(String dirName) {
		// listFiles returns null when the path is not a readable directory, which DeleteOldFiles
		// checks.
		return new File(Environment.getExternalStorageDirectory().toString() + "/" + dirName).listFiles();
	}

	public static String readStringFromFile(String filename, Context context) {

		String ret = "";

		try {
			InputStream inputStream = context.openFileInput(filename);

			if ( inputStream != null ) {
				InputStreamReader inputStreamReader = new InputStreamReader(inputStream);
				BufferedReader bufferedReader = new BufferedReader(inputStreamReader);
				String receiveString = "";
				StringBuilder stringBuilder = new StringBuilder();

				while ( (receiveString = bufferedReader.readLine()) != null ) {
					// Lines are joined without separators, so a file with lines "a" and "b" reads
					// back as "ab"; any failure returns an empty string.
					stringBuilder.append(receiveString);
				}

				inputStream.close();
				ret = stringBuilder.toString();
				return ret;
			}
		}
		catch (FileNotFoundException e) {
			Log.e("login activity", "File not found: " + e.toString());
		} catch (IOException e) {
			Log.e("login activity", "Can not read file: " + e.toString());
		}

		return ret;
	}

	public static void DeleteOldFiles() {
		File[] files = GetFileInDir("facehub");
		if (files == null) return;
		for (int i = 0; i < files.length; i++) {
			File file = files[i];
			// 604800 seconds is seven days; only direct entries are checked, and File.delete
			// removes a directory only when it is empty.
			if (TGMTdate.Subtract(new Date(file.lastModified()), Calendar.getInstance().getTime()) > (60*60*24*7)) {
				DeleteFile(file);
			}
		}
	}

	public static boolean DeleteFile(File file) {
		if (file.exists()) {
			return file.delete();
		}

		return false;
	}
}
