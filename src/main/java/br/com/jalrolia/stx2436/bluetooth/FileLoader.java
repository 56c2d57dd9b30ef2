package br.com.jalrolia.stx2436.bluetooth;

import android.os.Environment;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The settings files in the app's folder on external storage. Each file is basePath + name +
 * "_stx.txt"; the list shows the names, and an index into it picks the file.
 */
public class FileLoader {
	/** The app's folder, with the trailing separator. */
	public static final String basePath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/STX2436/";

	/**
	 * Files without this ending are not listed.
	 */
	private static final String SUFFIX = "_stx.txt";

	/** Shown names and their files, in the same order. */
	private final List<String> fileNames = new ArrayList<String>();
	/**
	 * Kept index-aligned with fileNames: entry i in each is the same file.
	 */
	private final List<File> files = new ArrayList<File>();

	public FileLoader() {

	}

	/**
	 * Whether external storage can be read and written.
	 */
	public boolean isAvailable() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	/**
	 * Empties the list and makes sure the folder exists, before loadFiles runs.
	 */
	public void prepare() {
		fileNames.clear();
		files.clear();
		// mkdirs fails quietly when the folder exists; loadFiles then finds it empty or with
		// files.
		new File(basePath).mkdirs();
	}

	/**
	 * Lists the folder's settings files by name.
	 */
	public void loadFiles() {
		File[] found = new File(basePath).listFiles();
		// listFiles returns null when the folder is missing or cannot be read; the list stays as
		// prepare left it.
		if (found == null)
			return;
		// Sorted by path, so the list order, and with it each index, is stable between loads.
		Arrays.sort(found);
		for (File f : found) {
			String name = f.getName();
			if (f.isFile() && name.endsWith(SUFFIX)) {
				// "Car_stx.txt" is listed as "Car".
				fileNames.add(name.substring(0, name.length() - SUFFIX.length()));
				files.add(f);
			}
		}
	}

	public List<String> getFileNames() {
		return fileNames;
	}

	/**
	 * The absolute path of file i, or null when there is none.
	 */
	public String getFilePath(int i) {
		if (i < 0 || i >= files.size())
			return null;
		return files.get(i).getAbsolutePath();
	}

	/**
	 * Deletes file i and returns the name it had in the list, or null when nothing was deleted.
	 */
	public String deleteFile(int i) {
		if (i < 0 || i >= files.size())
			return null;
		if (!files.get(i).delete())
			return null;
		// The file is deleted first, so a failed delete leaves both lists unchanged. Both removals
		// keep the lists aligned.
		files.remove(i);
		return fileNames.remove(i);
	}

	/**
	 * Writes the text to the file, replacing it; false when it could not be written.
	 */
	public boolean writeFile(File file, StringBuilder text) {
		// Creates the folder when it is missing; the write then replaces any earlier file.
		file.getParentFile().mkdirs();
		try {
			FileWriter writer = new FileWriter(file);
			try {
				writer.write(text.toString());
			} finally {
				// Closed even when the write fails. A failed close also lands in the catch and
				// returns false.
				writer.close();
			}
			return true;
		} catch (IOException e) {
			return false;
		}
	}
}
