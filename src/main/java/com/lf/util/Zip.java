/*
 * Extracts every entry of a zip archive into a target folder, creating folders as needed and
 * closing each stream and the archive even on failure.
 */
package com.lf.util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class Zip {
	/** Extracts every entry of the zip at zipPath, with its folders, under destDir. */
	public void unZip(String zipPath, String destDir) throws IOException {
		ZipFile zip = new ZipFile(zipPath);
		try {
			for (Enumeration<? extends ZipEntry> e = zip.entries(); e.hasMoreElements();) {
				ZipEntry entry = e.nextElement();
				File target = new File(destDir, entry.getName());
				String base = new File(destDir).getCanonicalPath();
				String path = target.getCanonicalPath();
				// Canonical paths resolve .. and links, so an entry that resolves outside destDir
				// stops the whole extraction with an IOException; entries written before it stay.
				if (!path.equals(base) && !path.startsWith(base + File.separator)) {
					throw new IOException("Entry is outside the destination folder: " + entry.getName());
				}
				if (entry.isDirectory()) {
					target.mkdirs();
					continue;
				}
				// Parent folders are made even when the archive lists no folder entry for them.
				target.getParentFile().mkdirs();
				InputStream in = zip.getInputStream(entry);
				OutputStream out = new FileOutputStream(target);
				try {
					byte[] buf = new byte[8192];
					for (int n; (n = in.read(buf)) != -1;) {
						out.write(buf, 0, n);
					}
				} finally {
					out.close();
					in.close();
				}
			}
		} finally {
			zip.close();
		}
	}
}
