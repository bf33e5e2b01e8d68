/*
 * Replacement for the copied-in zip package (not served here): the java.util.zip input stream, handed
 * on to java.util.zip.ZipInputStream, its entries given as zip.ZipEntry.
 */
package zip;

import java.io.IOException;
import java.io.InputStream;

public class ZipInputStream extends java.util.zip.ZipInputStream {

	public ZipInputStream(InputStream in) {
		super(in);
	}

	@Override
	public ZipEntry getNextEntry() throws IOException {
		java.util.zip.ZipEntry entry = super.getNextEntry();
		return entry == null ? null : new ZipEntry(entry);
	}
}
