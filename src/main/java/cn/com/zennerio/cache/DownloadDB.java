/*
 * Persists download records in the "download" SharedPreferences file, one entry per source path,
 * whose value joins md5, package name, apk name, save file, file size and task type with "=>", and
 * mirrors them in DownCacheList. setContext must come first: init lazily opens the preferences and
 * a reused editor, and without a context nothing is read from or written to storage. getDownList
 * loads the mirror only while the static m_dirty flag is set; save, setSuccess, delete and
 * deleteAll keep storage and list in step. initDownloadBeans compares each record with the bytes
 * on disk, hands unfinished downloads to DownLoadUtils as paused and deletes finished ones.
 */
package cn.com.zennerio.cache;

import android.content.Context;
import android.content.SharedPreferences;

import cn.com.zennerio.utils.DownLoadUtils;
import cn.com.zennerio.domian.DownInfo;
import cn.com.zennerio.utils.FileUtil;
import cn.com.zennerio.utils.StringUtil;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

public final class DownloadDB {
    // 全局静态实例
    private static DownloadDB instance = new DownloadDB();
    private Context context;
    private SharedPreferences preferences;
    private SharedPreferences.Editor editor;
    private ArrayList<DownFileBean> DownCacheList = new ArrayList<DownFileBean>();
    // 存储值中各字段的位置
    private int Num_md5 = 0;
    private int Num_packageID = 1;
    private int Num_apkName = 2;
    private int Num_fileSaveDir = 3;
    private int Num_fileSize = 4;
    private int Num_taskType = 5;
    /**
     * Starts true so the first getDownList reads storage; a successful load clears it and
     * deleteAll sets it again.
     */
    private static boolean m_dirty = true;

    /**
     * 返回缓存实例
     *
     * @return 缓存实例
     */
    public static DownloadDB getInstance() {
        return instance;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    // init
    public void init() {
        // Both handles are created once and reused; while context is null they stay null and
        // callers skip storage.
        if (preferences == null && context != null)
            preferences = context.getSharedPreferences("download", Context.MODE_APPEND);
        if (editor == null && context != null)
            editor = context.getSharedPreferences("download", Context.MODE_APPEND).edit();
    }

    /**
     * Loads pending stored records first so a later load cannot append them after this bean, then
     * drops every path match ignoring case (i-- keeps the index on the element shifted into the
     * removed slot) and appends the bean last.
     */
    private void addList(DownFileBean bean) {
        getDownList();
        if (this.DownCacheList == null)
            return;
        DownFileBean mybean;
        int i = 0;
        for (i = 0; i < this.DownCacheList.size(); i++) {
            mybean = this.DownCacheList.get(i);
            if (mybean == null || mybean.getPath() == null)
                continue;
            if (mybean.getPath().equalsIgnoreCase(bean.getPath())) {
                this.DownCacheList.remove(mybean);
                i--;
            }
        }
        if (this.DownCacheList != null)
            this.DownCacheList.add(bean);
    }

    /**
     * Drops every record whose path matches ignoring case, after loading pending records; the
     * stored entry is left to the caller.
     */
    private void delList(String path) {
        getDownList();
        if (this.DownCacheList == null)
            return;
        DownFileBean mybean;
        for (int i = 0; i < this.DownCacheList.size(); i++) {
            mybean = this.DownCacheList.get(i);
            if (mybean == null || mybean.getPath() == null)
                continue;
            if (mybean.getPath().equalsIgnoreCase(path)) {
                this.DownCacheList.remove(mybean);
                i--;
            }
        }
    }

    /**
     * 从存储中加载下载列表
     */
    public synchronized void getDownList() {
        // Appends to DownCacheList without clearing it, which is why deleteAll clears the list
        // before setting m_dirty. Any exception, such as a non-numeric size field, ends the load
        // with m_dirty still set, so the next call reads storage again.
        if (!m_dirty)
            return;
        try {
            DownFileBean bean;
            init();
            if (this.preferences == null) {
                return;
            }
            LinkedHashMap<String, String> map = new LinkedHashMap<String, String>();
            // The unchecked cast means a non-string stored value fails only when read below,
            // inside the try.
            map.putAll((Map<? extends String, ? extends String>) this.preferences.getAll());
            for (Map.Entry<String, String> entry : map.entrySet()) {
                bean = parseStringValue(entry.getValue());
                if (bean != null) {
                    // The key is the path; it is not part of the stored value.
                    bean.setPath(entry.getKey());
                    this.DownCacheList.add(bean);
                }
            }
            m_dirty = false;
        } catch (Exception e) {
        }
    }

    public DownFileBean parseStringValue(String value) {
        // String.split drops trailing empty strings: "m=>p=>n=>/sd/f.apk=>=>" yields four fields,
        // so fileSize keeps its 0 default, while an empty size followed by a non-empty task type
        // becomes -1. A value made only of separators splits to nothing, and null is returned.
        String[] fields = value.split("=>");
        DownFileBean bean = null;
        if (fields.length > 0) {
            bean = new DownFileBean();
        }
        int taskNum;
        for (int i = 0; i < fields.length; i++) {
            if (i == Num_md5) {
                bean.setMD5(fields[i]);
            } else if (i == Num_packageID) {
                bean.setPackageName(fields[i]);
            } else if (i == Num_apkName) {
                bean.setApkName(fields[i]);
            } else if (i == Num_fileSaveDir) {
                bean.setSaveFile(fields[i]);
            } else if (i == Num_fileSize) {
                String field = fields[i];
                if (field.length() == 0) {
                    field = "-1";
                }
                bean.setFileSize(Long.parseLong(field));
            } else if (i == Num_taskType) {
                String field = fields[i];
                if (field.length() == 0) {
                    field = "1";
                }
                taskNum = Integer.parseInt(field);
                bean.setTaskNum(taskNum);
                // Worked case: task type "3" gives taskNum 3 and downTask true; an empty field
                // becomes 1 and leaves downTask false.
                if (taskNum < 2) {
                    bean.setDownTask(false);
                } else {
                    bean.setDownTask(true);
                }
            }
        }
        return bean;
    }

    /**
     * 获取MD5值，返回""表示无
     *
     * @return MD5值
     */
    public String getMD5(String path) {
        // A null path is matched as ""; the loop has no break, so the last case-insensitive match
        // wins.
        String wantedPath = StringUtil.getEmptyStringIfNull(path);
        String returnValue = "";
        getDownList();
        if (this.DownCacheList == null)
            return returnValue;

        DownFileBean mybean;
        for (int i = 0; i < this.DownCacheList.size(); i++) {
            mybean = this.DownCacheList.get(i);
            if (mybean == null || mybean.getPath() == null)
                continue;
            if (mybean.getPath().equalsIgnoreCase(wantedPath)) {
                returnValue = mybean.getMD5();
            }
        }
        return returnValue;
    }

    /**
     * 获取目标地址，返回""表示无
     *
     * @return 目标地址
     */
    public String getPath(String md5) {
        String wantedMd5 = StringUtil.getEmptyStringIfNull(md5);
        String returnValue = "";
        getDownList();
        // An empty or null md5 returns "" without scanning; otherwise the last record whose md5
        // matches ignoring case supplies the path.
        if (this.DownCacheList == null || wantedMd5.length() <= 0)
            return returnValue;

        DownFileBean mybean;
        for (int i = 0; i < this.DownCacheList.size(); i++) {
            mybean = this.DownCacheList.get(i);
            if (mybean == null || mybean.getMD5() == null)
                continue;
            if (mybean.getMD5().equalsIgnoreCase(wantedMd5)) {
                returnValue = mybean.getPath();
            }
        }
        return returnValue;
    }

    /**
     * Returns the path of the last record whose save file matches ignoring case, or "" when none
     * does.
     */
    public String getPathBySaveFile(String saveFile) {
        String wantedSaveFile = StringUtil.getEmptyStringIfNull(saveFile);
        String returnValue = "";
        getDownList();
        if (this.DownCacheList == null)
            return returnValue;
        DownFileBean mybean;
        for (int i = 0; i < this.DownCacheList.size(); i++) {
            mybean = this.DownCacheList.get(i);
            if (mybean == null || mybean.getSaveFile() == null)
                continue;
            if (mybean.getSaveFile().equalsIgnoreCase(wantedSaveFile)) {
                returnValue = mybean.getPath();
            }
        }
        return returnValue;

    }

    /**
     * 获取值
     *
     * @return 第num个字段的值
     */
    public String getValue(String key, int num) {
        init();
        if (this.preferences == null)
            return "";

        // Reads storage directly, bypassing DownCacheList and m_dirty; a missing key splits to a
        // single empty field, so index 0 gives "".
        String[] fields = this.preferences.getString(key, "").split("=>");
        for (int i = 0; i < fields.length; i++) {
            if (i == num) {
                return fields[i];
            }
        }

        return "";
    }

    /**
     * 获取值
     *
     * @return 第num个字段的数值
     */
    public long getLongValue(String key, int num) {
        init();
        if (this.preferences == null)
            return 0;

        String[] fields = this.preferences.getString(key, "").split("=>");
        String field;
        for (int i = 0; i < fields.length; i++) {
            if (i == num) {
                field = fields[i];
                // An empty field, including a missing key at index 0, gives -1, as does an index
                // past the fields; only missing preferences give 0. Worked: a value ending
                // "=>2048=>1" read at index 4 returns 2048.
                if (field.length() == 0) {
                    field = "-1";
                }
                return Long.parseLong(field);
            }
        }

        return -1;
    }

    public boolean findCanDelete(String saveFile) {
        String wantedSaveFile = StringUtil.getEmptyStringIfNull(saveFile);
        // Stays true unless some record's save file matches ignoring case.
        boolean returnValue = true;
        getDownList();
        if (this.DownCacheList == null)
            return returnValue;

        DownFileBean mybean;
        for (int i = 0; i < this.DownCacheList.size(); i++) {
            mybean = this.DownCacheList.get(i);
            if (mybean == null || mybean.getSaveFile() == null)
                continue;
            if (mybean.getSaveFile().equalsIgnoreCase(wantedSaveFile)) {
                returnValue = false;
            }
        }
        return returnValue;
    }

    public long getFileSizeFromDB(String path) {
        // Stays -1 when no record matches; otherwise the last case-insensitive path match supplies
        // the size.
        long fileSize = -1;
        getDownList();
        if (this.DownCacheList == null)
            return fileSize;
        DownFileBean mybean;
        for (int i = 0; i < this.DownCacheList.size(); i++) {
            mybean = this.DownCacheList.get(i);
            if (mybean == null || mybean.getPath() == null)
                continue;
            if (mybean.getPath().equalsIgnoreCase(path)) {
                fileSize = mybean.getFileSize();
            }
        }
        return fileSize;
    }

    public String getApkNameForFileSaveDir(String fileSaveDir) {
        String apkName = null;
        getDownList();
        if (this.DownCacheList == null)
            return apkName;
        DownFileBean mybean;
        for (int i = 0; i < this.DownCacheList.size(); i++) {
            mybean = this.DownCacheList.get(i);
            if (mybean == null || mybean.getSaveFile() == null)
                continue;
            if (mybean.getSaveFile().equalsIgnoreCase(fileSaveDir)) {
                apkName = mybean.getApkName();
            }
        }
        return apkName;

    }

    public String getFileSaveDir(String path) {
        String fileSaveDir = null;
        // Unlike the lookups above, this does not call getDownList, so it sees only records
        // already loaded or added; before any load it returns null.
        if (this.DownCacheList == null)
            return fileSaveDir;
        DownFileBean mybean;
        for (int i = 0; i < this.DownCacheList.size(); i++) {
            mybean = this.DownCacheList.get(i);
            if (mybean == null || mybean.getPath() == null)
                continue;
            if (mybean.getPath().equalsIgnoreCase(path)) {
                fileSaveDir = mybean.getSaveFile();
            }
        }
        return fileSaveDir;

    }

    public String getFileSaveDirByMD5(String md5) {
        String fileSaveDir = null;
        // Also skips getDownList, and md5 must be non-null because its length is read before the
        // scan.
        if (this.DownCacheList == null || md5.length() <= 0)
            return fileSaveDir;
        DownFileBean mybean;
        for (int i = 0; i < this.DownCacheList.size(); i++) {
            mybean = this.DownCacheList.get(i);
            if (mybean == null || mybean.getMD5() == null)
                continue;
            if (mybean.getMD5().equalsIgnoreCase(md5)) {
                fileSaveDir = mybean.getSaveFile();
            }
        }
        return fileSaveDir;

    }

    public void initDownloadBeans() {
        // 初始化正在下载的文件。比本地文件少，则继续下载。一样，则下载完成删除本地存储。
        LinkedHashMap<String, DownFileBean> beans = DownLoadUtils.getInstance(context).getDownFileBeans();
        ArrayList<String> paths = DownLoadUtils.getInstance(context).getPaths();
        getDownList();
        try {
            // The method is not synchronized itself; the flag stays set for the walk and is reset
            // on every exit, including the early return, through the finally block.
            DownLoadUtils.getInstance(context).setTaskRsync(true);
            if (this.DownCacheList == null)
                return;

            DownFileBean bean;
            long current;
            for (int i = 0; i < this.DownCacheList.size(); i++) {
                bean = this.DownCacheList.get(i);
                // Multi-part downloads are measured with their task count, single ones by the save
                // file's size.
                if (bean.IsDownTask()) {
                    current = FileUtil.getDownFileSize(bean.getSaveFile(), bean.getTaskNum());
                } else {
                    current = FileUtil.getFileSize(bean.getSaveFile());
                }
                // Worked: stored size 1024 with 512 bytes on disk gives a paused record with
                // currentSize 512, put in beans and added once to paths; 1024 bytes on disk
                // deletes the record.
                if (current != bean.getFileSize()) {
                    bean.setCurrentSize(current);
                    bean.setRealPath(bean.getPath());
                    bean.setState(DownInfo.PAUSE);
                    beans.put(bean.getPath(), bean);
                    if (!paths.contains(bean.getPath())) {
                        paths.add(bean.getPath());
                    }
                } else {
                    // delete runs delList, which removes from the list this loop is walking:
                    // step back so that the next record is not skipped.
                    this.delete(bean.getPath(), bean.getMD5());
                    i--;
                }
            }
            DownLoadUtils.getInstance(context).setTaskRsync(false);
        } catch (Exception e) {
            DownLoadUtils.getInstance(context).setTaskRsync(false);
        } finally {
            DownLoadUtils.getInstance(context).setTaskRsync(false);
        }
    }

    /**
     * 保存下载
     */
    public synchronized void save(String path, String md5, String packageID, String appName,
                                  String fileSaveDir, long fileSize, int taskType, boolean bsdiff) {
        init();
        // key=value------md5=>packageID=>appName=>fileSaveDir=>fileSize=>taskType
        String value = md5 + "=>" + packageID + "=>" + appName + "=>" + fileSaveDir + "=>"
                + fileSize + "=>" + taskType;
        if (this.editor != null) {
            // Committed at once; without an editor only the in-memory list changes.
            this.editor.putString(path, value);
            this.editor.commit();
        }
        // Parsing the same string keeps the list entry identical to what was stored.
        DownFileBean bean = parseStringValue(value);
        if (bean != null) {
            bean.setPath(path);
            addList(bean);
        } else {
            m_dirty = true;
        }
    }

    /**
     * 下载成功，删除记录
     *
     * @param path
     */
    public synchronized void setSuccess(String path) {
        init();
        if (this.editor != null) {
            // The stored key is removed by exact match, while delList drops list entries matching
            // ignoring case.
            this.editor.remove(path);
            this.editor.commit();
        }
        delList(path);
    }

    /**
     * 删除
     *
     * @param path
     * @param md5
     */
    public synchronized void delete(String path, String md5) {
        init();
        if (this.editor == null)
            return;

        boolean removed = false;
        String otherPath;

        // An md5 longer than 10 characters also removes the one record getPath returns for it, the
        // last match, when that path differs; other records sharing the md5 stay. Worked: "/u/a"
        // and "/u/b" share an md5, and delete("/u/a", md5) removes "/u/b" and then "/u/a".
        if (md5 != null && md5.length() > 10) {
            otherPath = getPath(md5);
            if (otherPath.length() > 1 && !otherPath.equalsIgnoreCase(path)) {
                this.editor.remove(otherPath);
                delList(otherPath);
                removed = true;
            }
        }

        if (path != null && path.length() > 0) {
            this.editor.remove(path);
            delList(path);
            removed = true;
        }

        // Commits once for both removals, and only when one happened.
        if (removed) {
            this.editor.commit();
        }
    }

    // delete all
    public synchronized void deleteAll() {
        init();
        if (this.editor != null) {
            // Clears storage and the list together, then marks the list for reload; without an
            // editor nothing changes.
            this.editor.clear();
            this.editor.commit();
            if (this.DownCacheList != null)
                this.DownCacheList.clear();
            m_dirty = true;
        }
    }
}
