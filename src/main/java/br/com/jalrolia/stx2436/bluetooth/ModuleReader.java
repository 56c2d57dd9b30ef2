package br.com.jalrolia.stx2436.bluetooth;

import android.content.Context;
import android.util.SparseArray;

import br.com.jalrolia.stx2436.R;
import br.com.jalrolia.stx2436.utils.PayloadSizes;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Turns settings blocks into the text of a settings file and back. A file holds, for each module,
 * a line "#index" and a line of the block's '@'-separated fields (PacketBuilder.format); only the
 * settings modules 0 to 19 belong in it.
 */
public class ModuleReader {
	private final Context context;
	private final PacketBuilder builder = new PacketBuilder();
	/** The blocks read by readFile, by module index. */
	private final SparseArray<byte[]> modules = new SparseArray<byte[]>();

	/**
	 * For writing only: moduleToText needs no context.
	 */
	public ModuleReader() {
		// Without a context, getModuleNames cannot be used; this form is for moduleToText only.
		this(null, null);
	}

	/**
	 * The context gives the module names; the file itself is read by readFile.
	 */
	public ModuleReader(Context context, String filePath) {
		this.context = context;
	}

	/**
	 * The text line of one block.
	 */
	public String moduleToText(int index, byte[] block) {
		return builder.format(index, block);
	}

	/**
	 * Reads the blocks of a settings file. False, with no blocks kept, when the file holds no
	 * module, an index outside 0 to 19 or a line that does not parse.
	 */
	public boolean readFile(File file) throws IOException {
		// Cleared first, so an earlier read never mixes into this one.
		modules.clear();
		BufferedReader reader = new BufferedReader(new FileReader(file));
		try {
			String line;
			while ((line = reader.readLine()) != null) {
				// Blank lines between pairs are skipped. The line after an index line is always
				// taken as its fields.
				if (line.trim().isEmpty())
					continue;
				byte[] block = null;
				int index = parseIndex(line);
				String fields = reader.readLine();
				// A bad index line or a missing fields line rejects the whole file, not just that
				// pair.
				if (index >= 0 && fields != null)
					block = parseBlock(index, fields.trim());
				if (block == null) {
					modules.clear();
					return false;
				}
				// A repeated index replaces the block read earlier.
				modules.put(index, block);
			}
		} finally {
			reader.close();
		}
		// A file of only blank lines is rejected.
		return modules.size() > 0;
	}

	/**
	 * The index of a "#index" line, or -1 when the line is not one or the index is not a
	 * settings module.
	 */
	private int parseIndex(String line) {
		line = line.trim();
		if (!line.startsWith("#"))
			return -1;
		try {
			int index = Integer.parseInt(line.substring(1));
			// The settings module range comes from SP_SIZES' length.
			return (index >= 0 && index < PayloadSizes.SP_SIZES.length) ? index : -1;
		} catch (NumberFormatException e) {
			return -1;
		}
	}

	/**
	 * The block of a fields line, or null when it has not the field count format gives for that
	 * module or a field is not a number.
	 */
	private byte[] parseBlock(int index, String line) {
		String[] fields = line.split("@");
		// The expected count comes from formatting an empty block of that module's size. split
		// drops trailing empty fields, on both sides alike.
		int count = builder.format(index, new byte[PayloadSizes.SP_SIZES[index]]).split("@").length;
		if (fields.length != count)
			return null;
		return builder.encode(index, fields);
	}

	/**
	 * The blocks read, by module index in ascending order.
	 */
	public SparseArray<byte[]> getModules() {
		return modules;
	}

	/**
	 * One display name for each block read, in the same order; empty when none was read.
	 */
	public List<String> getModuleNames() {
		List<String> names = new ArrayList<String>();
		String[] all = context.getResources().getStringArray(R.array.file_module_names);
		for (int i = 0; i < modules.size(); i++) {
			// Module indexes are the keys into the name array, so it needs an entry for each index
			// a file may hold.
			names.add(all[modules.keyAt(i)]);
		}
		return names;
	}
}
