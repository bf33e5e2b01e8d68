/*
 * Callback that receives download progress as an int through onUpdate.
 */
package cn.com.zennerio.domian;

public interface ImageDownloadListener {
	void onUpdate(int progress);
}
