/*
 * Keeps a process-wide, in-memory list of DownFileBean records plus a comma-joined string of
 * temporary paths to remove, behind one eagerly created instance whose list and remove-path
 * methods are synchronized on it. Records are saved and removed by path. Each lookup scans the
 * list in order, skips null entries and null keys, and reads a field from the first record whose
 * path equals the argument exactly; getSaveFileByMD5 matches md5 instead. A missing record or null
 * argument gives a per-method default: null bean or save file, 0 for current size and error time,
 * -1 for file size.
 */
package cn.com.zennerio.cache;

import java.util.ArrayList;

/**
 * 描述：下载的文件列表
 */
public final class DownFileCache {
    // 全局静态实例
    private static DownFileCache instance = new DownFileCache();

    // 要下载的列表
    private ArrayList<DownFileBean> DownFileList = new ArrayList<DownFileBean>();
    // 要删除的临时目录
    private String mustRemovePath = "";

    /**
     * 返回缓存实例
     *
     * @return 缓存实例
     */
    public static DownFileCache getInstance() {
        return instance;
    }

    /**
     * 删除缓存列表
     */
    public synchronized void clear() {
        // Swaps in a new list instead of emptying the old one, so a list obtained earlier from
        // getDownFileList keeps its entries; the remove-path string is reset as well.
        DownFileList = null;
        DownFileList = new ArrayList<DownFileBean>();
        mustRemovePath = "";
    }

    /**
     * 保存临时文件以及对应的下载文件，保存其下载路径及对应下载文件信息
     *
     * @param downFile 下载文件
     */
    public synchronized void saveDownFile(DownFileBean downFile) {
        // 下载时已经下载存在的删除
        if (downFile != null)
            removeDownFile(downFile.getPath());
        // Removing the first same-path record before appending means repeated saves of one path
        // replace its record rather than pile up, and the new record goes to the end.
        DownFileList.add(downFile);
    }

    /**
     * 删除下载的文件
     *
     * @param downFile 下载文件信息
     */
    public synchronized void removeDownFile(DownFileBean downFile) {
        // Delegates to the path overload, which ignores a null path.
        if (downFile != null)
            removeDownFile(downFile.getPath());
    }

    /**
     * 删除下载的文件
     *
     * @param path 下载路径
     */
    public synchronized void removeDownFile(String path) {
        if (path == null || DownFileList == null)
            return;
        DownFileBean mybean;
        int size = DownFileList.size();
        for (int i = 0; i < size; i++) {
            mybean = DownFileList.get(i);
            if (mybean == null || mybean.getPath() == null)
                continue;
            if (mybean.getPath().equals(path)) {
                // Returning right after the removal matters: the loop bound was read beforehand,
                // so continuing would index past the shrunken list. Only the first match is
                // removed.
                DownFileList.remove(mybean);
                return;
            }
        }
    }

    /**
     * 获取下载文件
     *
     * @param path 下载路径
     * @return 下载文件
     */
    public synchronized DownFileBean getDownFileBean(String path) {
        if (DownFileList == null || path == null)
            return null;
        DownFileBean mybean;
        DownFileBean bean = null;
        int size = DownFileList.size();
        for (int i = 0; i < size; i++) {
            mybean = DownFileList.get(i);
            if (mybean == null || mybean.getPath() == null)
                continue;
            if (mybean.getPath().equals(path)) {
                bean = mybean;
                // Stops at the first match, so with duplicate paths the record earliest in the
                // list wins.
                break;
            }
        }
        return bean;
    }

    /**
     * 获取当前已下载大小
     *
     * @return 当前下载大小
     */
    public synchronized long getCurrentSize(String path) {
        long returnValue = 0;
        if (DownFileList == null || path == null)
            return returnValue;
        DownFileBean mybean;
        int size = DownFileList.size();
        for (int i = 0; i < size; i++) {
            mybean = DownFileList.get(i);
            if (mybean == null || mybean.getPath() == null)
                continue;
            if (mybean.getPath().equals(path)) {
                returnValue = mybean.getCurrentSize();
                break;
            }
        }
        return returnValue;
    }

    /**
     * 获取文件大小
     *
     * @return 文件大小，-1表示无
     */
    public synchronized long getFileSize(String path) {
        // Unknown means -1.
        long returnValue = -1;
        if (DownFileList == null || path == null)
            return returnValue;
        DownFileBean mybean;
        int size = DownFileList.size();
        for (int i = 0; i < size; i++) {
            mybean = DownFileList.get(i);
            if (mybean == null || mybean.getPath() == null)
                continue;
            if (mybean.getPath().equals(path)) {
                returnValue = mybean.getFileSize();
                break;
            }
        }
        return returnValue;
    }

    /**
     * 获取存储路径
     *
     * @return 存储路径
     */
    public synchronized String getSaveFile(String path) {
        String returnValue = null;
        if (DownFileList == null || path == null)
            return returnValue;
        DownFileBean mybean;
        int size = DownFileList.size();
        for (int i = 0; i < size; i++) {
            mybean = DownFileList.get(i);
            if (mybean == null || mybean.getPath() == null)
                continue;
            if (mybean.getPath().equals(path)) {
                returnValue = mybean.getSaveFile();
                break;
            }
        }
        return returnValue;
    }

    /**
     * 获取存储路径
     *
     * @return 存储路径
     */
    public synchronized String getSaveFileByMD5(String md5) {
        String returnValue = null;
        if (DownFileList == null || md5 == null)
            return returnValue;
        DownFileBean mybean;
        int size = DownFileList.size();
        for (int i = 0; i < size; i++) {
            mybean = DownFileList.get(i);
            if (mybean == null || mybean.getMD5() == null)
                continue;
            // Uses equals, so the md5 case must match exactly, unlike DownloadDB's md5 lookups,
            // which ignore case.
            if (mybean.getMD5().equals(md5)) {
                returnValue = mybean.getSaveFile();
                break;
            }
        }
        return returnValue;
    }

    /**
     * 获取当前下载失败次数
     *
     * @return 失败次数
     */
    public synchronized int getCurrentErrorTime(String path) {
        int returnValue = 0;
        if (DownFileList == null || path == null)
            return returnValue;
        DownFileBean mybean;
        int size = DownFileList.size();
        for (int i = 0; i < size; i++) {
            mybean = DownFileList.get(i);
            if (mybean == null || mybean.getPath() == null)
                continue;
            if (mybean.getPath().equals(path)) {
                returnValue = mybean.getErrorTime();
                break;
            }
        }
        return returnValue;
    }

    /**
     * 获取下载文件缓存列表
     *
     * @return 下载文件列表
     */
    public synchronized ArrayList<DownFileBean> getDownFileList() {
        // Hands out the live list, not a copy, so changes made through it skip this class's lock;
        // after clear() the returned reference still points to the discarded list.
        return DownFileList;
    }

    /**
     * 保存要删除文件
     *
     * @param savePath 要删除文件路径
     */
    public synchronized void saveRemoveFile(String savePath) {
        // Paths of 5 characters or fewer are dropped, and a path already present as any substring
        // is not added again. Each accepted path is prefixed with a comma: adding "/sd/a.tmp" to
        // an empty string gives ",/sd/a.tmp", and a later "/sd/a" is skipped because it occurs
        // inside that entry.
        if (savePath.length() > 5 && mustRemovePath.indexOf(savePath) == -1) {
            mustRemovePath += "," + savePath;
        }
    }

    /**
     * 清除要删除文件
     */
    public synchronized void clearhRemoveFile() {
        mustRemovePath = "";
    }

    /**
     * 获取要删除文件
     *
     * @return 要删除文件路径列表
     */
    public synchronized String getRemoveFile() {
        return mustRemovePath;
    }
}
