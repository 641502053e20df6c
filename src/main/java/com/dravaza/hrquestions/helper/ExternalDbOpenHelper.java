package com.dravaza.hrquestions.helper;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Opens one of the databases bundled in assets. The first open copies the asset of the same name
 * into the app's database folder; later opens use that copy, with whatever the app wrote to it.
 */
public class ExternalDbOpenHelper {
	private final Context context;
	private final String name;

	public ExternalDbOpenHelper(Context context, String name) {
		this.context = context;
		this.name = name;
	}

	public SQLiteDatabase openDataBase() {
		File file = context.getDatabasePath(name);
		if (!file.exists()) {
			try {
				copyFromAssets(file);
			} catch (IOException e) {
				throw new RuntimeException("Cannot copy database " + name, e);
			}
		}
		return SQLiteDatabase.openDatabase(file.getPath(), null, SQLiteDatabase.OPEN_READWRITE);
	}

	private void copyFromAssets(File file) throws IOException {
		file.getParentFile().mkdirs();
		InputStream in = context.getAssets().open(name);
		OutputStream out = new FileOutputStream(file);
		try {
			byte[] buffer = new byte[8192];
			for (int n; (n = in.read(buffer)) > 0;)
				out.write(buffer, 0, n);
		} finally {
			in.close();
			out.close();
		}
	}
}
