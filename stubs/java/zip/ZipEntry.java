/*
 * Replacement for the copied-in zip package (not served here): the java.util.zip entry, handed on to
 * java.util.zip.ZipEntry.
 */
package zip;

public class ZipEntry extends java.util.zip.ZipEntry {

	public ZipEntry(java.util.zip.ZipEntry entry) {
		super(entry);
	}
}
