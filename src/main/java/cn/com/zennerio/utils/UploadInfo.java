package cn.com.zennerio.utils;

import java.io.File;

/**
 * One file of a multipart upload: the file, the form field name it is sent under, and whether it
 * is an image.
 */
public class UploadInfo {
	/**
	 * Both file and fileTextName must be set before posting. The part is named fileTextName and
	 * carries the file's name.
	 */
	private File file;
	/**
	 * When set, the content type is guessed from the file name, with image/png as the fallback.
	 */
	private boolean image;
	private String fileTextName;

	public File getFile() {
		return file;
	}

	public void setFile(File file) {
		this.file = file;
	}

	public boolean isImage() {
		return image;
	}

	public void setImage(boolean image) {
		this.image = image;
	}

	public String getFileTextName() {
		return fileTextName;
	}

	public void setFileTextName(String fileTextName) {
		this.fileTextName = fileTextName;
	}
}
