/*
 * A serializable holder for one app's detail record: identity and version strings, rating and
 * collection flags, counts kept as strings, icon and screenshot references, a nested WrapInfo,
 * lists of Introduce and DownloadUrl entries, and an error message. Each accessor passes the
 * reference straight in or out, so a list returned by a getter is the stored object, and mutating
 * it changes this detail. No serialVersionUID is declared, so the JVM derives one from the class
 * shape, and changing the fields makes instances serialized earlier unreadable. Writing an
 * instance also requires the non-null WrapInfo, Introduce and DownloadUrl values to be
 * serializable.
 */
package cn.com.zennerio.domian;

import java.io.Serializable;
import java.util.ArrayList;

public class AppDetail implements Serializable {
    private String ID;
    private String apptype;
    private String name;
    private String packageName;
    /**
     * Stored as text, so comparing two values without parsing them is lexicographic: "10" sorts
     * before "9".
     */
    private String versioncode;
    private String versionname;
    /**
     * Read through isRated and written through setRated.
     */
    private boolean isRated;
    private boolean isCollectioned;
    /**
     * A string like the counts below, so callers must parse it themselves before doing arithmetic;
     * it is null until set.
     */
    private String ratingValue;
    private String icon;
    private String reviewcount;
    private String relativeCommunityCount;
    private String lineinfo;
    private String baseInfo;
    private ArrayList<String> pics;
    private WrapInfo wrapInfo;
    private ArrayList<Introduce> introduces;
    /**
     * The field name is capitalized, but the accessors are getDownloadUrls and setDownloadUrls.
     */
    private ArrayList<DownloadUrl> DownloadUrls;
    private String errorInfo;
    private ArrayList<Boolean> horizontals;

    public ArrayList<Boolean> getHorizontals() {
        return horizontals;
    }

    public void setHorizontals(ArrayList<Boolean> horizontals) {
        this.horizontals = horizontals;
    }

    public boolean isRated() {
        return isRated;
    }

    public void setRated(boolean rated) {
        isRated = rated;
    }

    public boolean isCollectioned() {
        return isCollectioned;
    }

    public void setCollectioned(boolean collectioned) {
        isCollectioned = collectioned;
    }

    public String getRatingValue() {
        return ratingValue;
    }

    public void setRatingValue(String ratingValue) {
        this.ratingValue = ratingValue;
    }

    public String getID() {
        return ID;
    }

    public void setID(String ID) {
        this.ID=ID;
    }

    public String getApptype() {
        return apptype;
    }

    public void setApptype(String apptype) {
        this.apptype=apptype;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name=name;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName=packageName;
    }

    public String getVersioncode() {
        return versioncode;
    }

    /**
     * Null until setErrorInfo is called; nothing in this class checks it against the other fields.
     */
    public String getErrorInfo() {
        return errorInfo;
    }

    public void setErrorInfo(String errorInfo) {
        this.errorInfo=errorInfo;
    }

    public void setVersioncode(String versioncode) {
        this.versioncode=versioncode;
    }

    public String getVersionname() {
        return versionname;
    }

    public void setVersionname(String versionname) {
        this.versionname=versionname;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon=icon;
    }

    public String getReviewcount() {
        return reviewcount;
    }

    public void setReviewcount(String reviewcount) {
        this.reviewcount=reviewcount;
    }

    public String getRelativeCommunityCount() {
        return relativeCommunityCount;
    }

    public void setRelativeCommunityCount(String relativeCommunityCount) {
        this.relativeCommunityCount=relativeCommunityCount;
    }

    public String getLineinfo() {
        return lineinfo;
    }

    public void setLineinfo(String lineinfo) {
        this.lineinfo=lineinfo;
    }

    public String getBaseInfo() {
        return baseInfo;
    }

    public void setBaseInfo(String baseInfo) {
        this.baseInfo=baseInfo;
    }

    public ArrayList<String> getPics() {
        return pics;
    }

    public void setPics(ArrayList<String> pics) {
        this.pics=pics;
    }

    public WrapInfo getWrapInfo() {
        return wrapInfo;
    }

    public void setWrapInfo(WrapInfo wrapInfo) {
        this.wrapInfo=wrapInfo;
    }

    public ArrayList<Introduce> getIntroduces() {
        return introduces;
    }

    public void setIntroduces(ArrayList<Introduce> introduces) {
        this.introduces=introduces;
    }

    public ArrayList<DownloadUrl> getDownloadUrls() {
        return DownloadUrls;
    }

    /**
     * Stores the caller's list itself, so later changes the caller makes to that list show up
     * here.
     */
    public void setDownloadUrls(ArrayList<DownloadUrl> downloadUrls) {
        this.DownloadUrls=downloadUrls;
    }
}
