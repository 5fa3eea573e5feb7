/*
 * Zips a single file: compress copies the source into one entry named after it, 1024 bytes at a
 * time, and closes both streams even when the copy throws.
 */
package brasaria.android.c;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class Brasaria_ZipUtil {
	/** Writes zipFile holding the one file src, under its own name. */
	public static void compress(File src, File zipFile) throws IOException {
		ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zipFile));
		InputStream in = new FileInputStream(src);
		try {
			out.putNextEntry(new ZipEntry(src.getName()));
			byte[] buffer = new byte[1024];
			int len;
			while ((len = in.read(buffer)) != -1) {
				out.write(buffer, 0, len);
			}
			// closeEntry ends the entry before close writes the archive's central directory.
			out.closeEntry();
		} finally {
			in.close();
			out.close();
		}
	}
}
