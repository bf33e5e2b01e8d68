/*
 * Holds the mutable state of one download as plain getter and setter pairs; DownFileCache keeps
 * these beans in memory and DownloadDB builds them from stored records. The path field is the key
 * both classes search by, and DownloadDB's parser fills md5, package name, apk name, save file,
 * file size and task count from one stored string.
 */
package cn.com.zennerio.cache;

/**
 * 描述：下载的文件类
 */
public class DownFileBean {
    private String apkName;
    /**
     * Expected total size; DownloadDB stores -1 here when the persisted size field is empty, and
     * initDownloadBeans compares it with the size found on disk.
     */
    private long fileSize;
    /**
     * Bytes already on disk; DownloadDB.initDownloadBeans fills it from the saved file's size when
     * that differs from fileSize.
     */
    private long currentSize;
    /**
     * Lookup key for both caches: DownFileCache matches it with equals, DownloadDB with
     * equalsIgnoreCase, so paths differing only in case are two records in one and the same record
     * in the other.
     */
    private String path;
    private String bakPath;
    /**
     * initDownloadBeans copies path into this when it hands an unfinished download back for
     * resuming.
     */
    private String realPath;
    /**
     * Filled from the fileSaveDir field of a stored record; several DownloadDB lookups match on it
     * ignoring case.
     */
    private String saveFile;
    /**
     * Read and written through getPackageName and setPackageName.
     */
    private String packageID;
    private int isWait;
    private int errorTime;
    private int errorCount;
    /**
     * initDownloadBeans sets this to DownInfo.PAUSE for the records it hands back.
     */
    private int state;
    /**
     * Empty by default, so getMD5 returns a non-null string until setMD5 is called.
     */
    private String md5 = "";
    private boolean sendResult = false;
    private boolean downByExplor = true;
    // 下载速度
    private String speed = "";
    // 是否下载任务。true=是，false=否
    private boolean downTask = false;
    // 客户端agent。
    private String clientAgent = "";
    private String urlKey = "";
    // 下载任务数量，默认1个
    private int taskNum = 1;
    private boolean bsdiff = false;

    public boolean isDownByExplor() {
        return downByExplor;
    }

    public void setDownByExplor(boolean downByExplor) {
        this.downByExplor = downByExplor;
    }

    public boolean isBsdiff() {
        return bsdiff;
    }

    public String getClientAgent() {
        return clientAgent;
    }

    public void setClientAgent(String clientAgent) {
        this.clientAgent = clientAgent;
    }

    public String getBakPath() {
        return bakPath;
    }

    public void setBakPath(String bakPath) {
        this.bakPath = bakPath;
    }

    public void setBsdiff(boolean bsdiff) {
        this.bsdiff = bsdiff;
    }

    public int getTaskNum() {
        return taskNum;
    }

    public void setTaskNum(int taskNum) {
        this.taskNum = taskNum;
    }

    public int getErrorCount() {
        return errorCount;
    }

    public void setErrorCount(int errorCount) {
        this.errorCount = errorCount;
    }

    public String getRealPath() {
        return realPath;
    }

    public void setRealPath(String realPath) {
        this.realPath = realPath;
    }

    public String getSpeed() {
        return speed;
    }

    public void setSpeed(String speed) {
        this.speed = speed;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public String getPath() {
        return path;
    }

    public String getSaveFile() {
        return saveFile;
    }

    public String getPackageName() {
        return packageID;
    }

    public int getErrorTime() {
        return errorTime;
    }

    public void setErrorTime(int errorTime) {
        this.errorTime = errorTime;
    }

    public void setPath(String setValue) {
        path = setValue;
    }

    public void setSaveFile(String setValue) {
        saveFile = setValue;
    }

    public long getCurrentSize() {
        return currentSize;
    }

    public void setCurrentSize(long setValue) {
        currentSize = setValue;
    }

    public String getApkName() {
        return apkName;
    }

    public void setApkName(String apkName) {
        this.apkName = apkName;
    }

    public long getFileSize() {
        return fileSize;
    }

    public void setFileSize(long setValue) {
        fileSize = setValue;
    }

    public boolean isSendResult() {
        return sendResult;
    }

    public void setSendResult(boolean sendResult) {
        this.sendResult = sendResult;
    }

    public int getIsWait() {
        return isWait;
    }

    public void setIsWait(int isWait) {
        this.isWait = isWait;
    }

    public String getMD5() {
        return md5;
    }

    public void setMD5(String setValue) {
        md5 = setValue;
    }

    public void setPackageName(String setValue) {
        packageID = setValue;
    }

    /**
     * DownloadDB sets this true when the stored task count is 2 or more; initDownloadBeans then
     * measures the download with FileUtil.getDownFileSize and taskNum instead of a single file
     * size.
     */
    public boolean IsDownTask() {
        return downTask;
    }

    public void setDownTask(boolean isDownTask) {
        downTask = isDownTask;
    }

    public String getUrlKey() {
        return urlKey;
    }

    public void setUrlKey(String urlKey) {
        this.urlKey = urlKey;
    }

}
