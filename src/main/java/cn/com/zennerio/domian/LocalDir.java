/*
 * Works out the app's folders under a root directory, which is external storage by default. Each
 * directory getter builds a fixed path below the root, creates it with mkdirs if it is missing,
 * and returns it. getInstance lazily creates one shared instance, but the public constructor also
 * allows separate instances, each with its own root.
 */
package cn.com.zennerio.domian;

import android.os.Environment;

import java.io.File;

public class LocalDir {

    private File file;
    private long freeSpace = 0;
    private static LocalDir instance;

    public static LocalDir getInstance() {
        if (instance == null)
            instance = new LocalDir();
        return instance;
    }

    public LocalDir() {
        file = Environment.getExternalStorageDirectory();
    }

    public String getRootPath() {
        return file.toString();
    }

    public String getIconDir() {
        // File(parent, child) puts the child under the parent even with a leading slash: root
        // /storage/emulated/0 gives /storage/emulated/0/sjly/cache/icon. File also drops the
        // trailing slashes used in the other paths.
        File dir = new File(file, "/sjly/cache/icon");
        if (!dir.exists())
            dir.mkdirs();
        return dir.toString();
    }

    public String getSaveDir() {
        File dir = new File(file, "/sjly/save/");
        if (!dir.exists())
            dir.mkdirs();
        return dir.toString();
    }

    public File getIconFile() {
        File dir = new File(file, "/sjly/cache/icon");
        if (!dir.exists())
            dir.mkdirs();
        return dir;
    }

    public String getDownTempDir() {
        File downfile = new File(file, "/sjly/tmp/");
        if (!downfile.exists())
            downfile.mkdirs();
        return downfile.toString();
    }

    public String getWallPaperDir() {
        File downfile = new File(file, "/sjly/wallpaper/");
        if (!downfile.exists())
            downfile.mkdirs();
        return downfile.toString();
    }

    public String getDownDir() {
        File downfile = new File(file, "/sjly/down");
        if (!downfile.exists())
            downfile.mkdirs();
        return downfile.toString();
    }

    public String getBsdiffDir() {
        File Bsdiffile = new File(file, "/sjly/bsdiff");
        if (!Bsdiffile.exists())
            Bsdiffile.mkdirs();
        return Bsdiffile.toString();
    }
    public String getLocalApkDir(){
    	File file = new File(this.file,"/sjly/cache/apk");
    	if (!file.exists()) {
			file.mkdirs();
		}
    	return file.toString();
    }
    /**
     * Changes the root only for later getter calls; paths already returned keep the old root.
     */
    public void setRootPath(File rootFile) {
        file = rootFile;
    }

    public void setRootPath(String file) {
        this.file = new File(file);
    }

    public boolean isFile() {
        return (file.exists()) && (file.isDirectory()) && (file.canWrite()) && (file.canRead());
    }

    public long getFreeSpace() {
        return freeSpace;
    }

    /**
     * freeSpace is never measured here; it holds only what this setter stores, starting at 0.
     */
    public void setFreeSpace(long freeSpace) {
        this.freeSpace = freeSpace;
    }
}
