/*
 * Holds the state of one app submission as a single shared instance: the text fields, the icon,
 * picture and apk paths, and a success flag for each step. uploadApp runs on the shared executor.
 * It first posts the text fields, then uses the returned review id to upload the icon, the
 * pictures and the apk in chunks. Steps already marked done are skipped, so calling it again after
 * a failure resumes where it stopped. Progress text builds up in promptContent through addPrompt,
 * and each change is announced to the publish handler by a message code; reset prepares the
 * instance for a new submission.
 */
package cn.com.zennerio.domian;

import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;

import cn.com.zennerio.cache.AppConfig;
import cn.com.zennerio.utils.MD5Util;
import cn.com.zennerio.utils.StringUtil;
import cn.com.zennerio.utils.Tools;
import cn.com.zennerio.utils.UploadInfo;
import cn.com.zennerio.utils.UploadResult;
import cn.com.zennerio.utils.UploadUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

public class Upload {

	/**
	 * Created lazily by getInstance and then shared by every caller.
	 */
	private static Upload upload;// 唯一的实例

	private String inputContent;// 软件的相关评论内容

	private String apkName;// 软件名称

	private String icon;// 软件图标

	private String appSource;// app源 往往是apk

	private String appPackage;// 软件的包名
	private String versionName;// 软件的版本名称
	private String versionCode;// 软件的版本号

	private String permission;// 访问权限
	private String signature;// 签名信息
	private String tag;// 软件所属类型
	
	/**
	 * addPrompt, reset and a failed text post can each replace this with a new builder, so read it
	 * through getPromptContent after each TEXT message rather than keeping an old reference.
	 */
	private SpannableStringBuilder promptContent = new SpannableStringBuilder();// 存放上传阶段的提示

	private ArrayList<String> picList = new ArrayList<String>();// 存放图片的地址

	/**
	 * Keys are picture paths: true once uploaded, false after a failed attempt. Paths that were
	 * never attempted have no entry.
	 */
	private HashMap<String, Boolean> uploadedCollection = new HashMap<String, Boolean>();// 图片地址对应的上传结果

	private boolean isIconSuccess;// icon是否上传成功
	private boolean isApkSuccess;// apk是否上传成功

	/**
	 * Also gates the apk step: when false, uploadApp skips sending the apk and counts that step as
	 * successful.
	 */
	private boolean check;// 是否需要进行md5

	private boolean isRunningBackground;

	/**
	 * Start offset handed to cutFileUpload; uploadApp sets it back to 0 only after the apk
	 * finishes uploading.
	 */
	private long fileStartSize;// 文件分段上传的起始位置

	/**
	 * When non-null, uploadApp reuses it instead of posting the text again, so a retry reuses the
	 * same review id.
	 */
	private UploadResult result;// 记录文字内容上传成功之后返回的结果

	private boolean isFail; // 上传是否已经失败了
	
	/**
	 * Empties the existing list and map in place but replaces the prompt builder with a new one.
	 */
	public void reset() {
		inputContent = "";
		apkName = null;
		icon = null;
		appSource = null;
		promptContent = new SpannableStringBuilder();
		picList.clear();
		uploadedCollection.clear();
		isIconSuccess = false;
		isApkSuccess = false;
		check = false;
		isRunningBackground = false;
		fileStartSize = 0;
		result = null;
		appPackage = null;
		versionName = null;
		versionCode = null;
		permission = null;
		signature = null;
		isFail = false;
		tag=null;
	}
 
	public boolean isFail() {
		return isFail;
	}
	
	public String getTag() {
		return tag;
	}


	public void setTag(String tag) {
		this.tag = tag;
	}


	
	public void setFail(boolean isFail) {
		this.isFail = isFail;
	}

	public String getPermission() {
		return permission;
	}

	public void setPermission(String permission) {
		this.permission = permission;
	}

	public String getSignature() {
		return signature;
	}

	public void setSignature(String signature) {
		this.signature = signature;
	}

	public String getAppPackage() {
		return appPackage;
	}

	public void setAppPackage(String appPackage) {
		this.appPackage = appPackage;
	}

	public String getVersionName() {
		return versionName;
	}

	public void setVersionName(String versionName) {
		this.versionName = versionName;
	}

	public String getVersionCode() {
		return versionCode;
	}

	public void setVersionCode(String versionCode) {
		this.versionCode = versionCode;
	}

	public UploadResult getResult() {
		return result;
	}

	public void setResult(UploadResult result) {
		this.result = result;
	}

	public static Upload getInstance() {

		if (upload == null)
			upload = new Upload();

		return upload;
	}

	public String getInputContent() {
		return inputContent;
	}

	public void setInputContent(String inputContent) {
		this.inputContent = inputContent;
	}

	public String getApkName() {
		return apkName;
	}

	public void setApkName(String apkName) {
		this.apkName = apkName;
	}

	public String getIcon() {
		return icon;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}

	public String getAppSource() {
		return appSource;
	}

	public void setAppSource(String appSource) {
		this.appSource = appSource;
	}

	public SpannableStringBuilder getPromptContent() {
		return promptContent;
	}

	public void setPromptContent(SpannableStringBuilder promptContent) {
		this.promptContent = promptContent;
	}

	public ArrayList<String> getPicList() {
		return picList;
	}

	public void setPicList(ArrayList<String> picList) {
		this.picList = picList;
	}

	public HashMap<String, Boolean> getUploadedCollection() {
		return uploadedCollection;
	}

	public void setUploadedCollection(HashMap<String, Boolean> uploadedCollection) {
		this.uploadedCollection = uploadedCollection;
	}

	public boolean isIconSuccess() {
		return isIconSuccess;
	}

	public void setIconSuccess(boolean isIconSuccess) {
		this.isIconSuccess = isIconSuccess;
	}

	public boolean isApkSuccess() {
		return isApkSuccess;
	}

	public void setApkSuccess(boolean isApkSuccess) {
		this.isApkSuccess = isApkSuccess;
	}

	public boolean isCheck() {
		return check;
	}

	public void setCheck(boolean check) {
		this.check = check;
	}

	public boolean isRunningBackground() {
		return isRunningBackground;
	}

	public void setRunningBackground(boolean isRunningBackground) {
		this.isRunningBackground = isRunningBackground;
	}

	public long getFileStartSize() {
		return fileStartSize;
	}

	public void setFileStartSize(long fileStartSize) {
		this.fileStartSize = fileStartSize;
	}

	/**
	 * 进行上传的代码部分
	 */
	public void uploadApp() {

		// Set before the task is queued and cleared only when every step succeeds; after a failure
		// it stays true.
		isRunningBackground = true;

		// All work runs off the calling thread, and results reach the UI only through handler
		// messages.
		AppConfig.getInstance().getExecutorService().execute(new Runnable() {

			@Override
			public void run() {

				ArrayList<UploadInfo> uploadFiles = new ArrayList<UploadInfo>();
				UploadInfo uploadInfo;
				HashMap<String, String> params = new HashMap<String, String>();
				// Null fields are sent as empty strings through getEmptyStringIfNull.
				params.put("content", StringUtil.getEmptyStringIfNull(inputContent));
				// title
				params.put("appname", StringUtil.getEmptyStringIfNull(apkName));
				// 包名
				params.put("package", StringUtil.getEmptyStringIfNull(appPackage));
				// 软件标签
				params.put("tag", StringUtil.getEmptyStringIfNull(getTag()));
				// 版本名称
				params.put("version", StringUtil.getEmptyStringIfNull(versionName));
				// 版本号
				params.put("versioncode", StringUtil.getEmptyStringIfNull(versionCode));
				// 权限
				params.put("permission", StringUtil.getEmptyStringIfNull(permission));
				// 签名信息
				params.put("signature", StringUtil.getEmptyStringIfNull(signature));

				// An md5 of the apk path's file is added only when checking is on and an apk path
				// is present.
				if (getAppSource() != null && check)
					params.put("md5", MD5Util.getMD5(getAppSource()));

				UploadResult result;
				if (getResult() == null) {
					// 先上传文字提交伺服器
					result = UploadUtil.getInstance().post("http://wap.appmarket.example/app/square_discuss_post_xml_v3.jsp?jsessionid=" + SjlyUserInfo.getInstance().getJsessionID(), params, uploadFiles);
				} else {
					// 上一次文字内容已上传成功，接着进行下面的流程
					result = getResult();
				}
				// Success needs a non-null result, isResult true and a review id; otherwise the
				// else branch marks the upload failed.
				if (result != null && result.isResult() && result.getReviewID() != null) {// 当上传结果成功了

					setResult(result);
					addPrompt("\u6587\u5b57\u5185\u5bb9\u4e0a\u4f20\u6210\u529f");
					Tools.sendMessage(AllHandler.getInstance().getPublishHandler(), MSGInfo.TEXT);
					// 上传icon
					params.clear();
					// 获取reviewID
					params.put("reviewid", result.getReviewID());

					// With no icon, or with the icon already uploaded, the icon step counts as
					// successful; the -1 message argument tells the handler this is the icon, not
					// a picture index.
					if (icon != null && !isIconSuccess()) {
						uploadInfo = new UploadInfo();
						File file = new File(icon);
						uploadInfo.setFile(file);
						uploadInfo.setImage(true);
						uploadInfo.setFileTextName("icon");

						UploadResult tempResult = UploadUtil.getInstance().post(SJLYURLS.getInstance().getUpdatePicForSquare() + SjlyUserInfo.getInstance().getJsessionID(), params, uploadInfo);
						if (tempResult != null && tempResult.isResult()) {// 上传成功
							Tools.sendMessage(AllHandler.getInstance().getPublishHandler(), MSGInfo.UPLOAD_SUCCESS, -1);
							Tools.sendMessage(AllHandler.getInstance().getPublishHandler(), MSGInfo.TEXT);
							Tools.sendMessage(AllHandler.getInstance().getPublishHandler(), MSGInfo.NOTIFY_DATA_SET_CHANGED);// 刷新界面
							isIconSuccess = true;
						} else {
							Tools.sendMessage(AllHandler.getInstance().getPublishHandler(), MSGInfo.UPLOAD_FAIL, -1);
							addPrompt("apk\u56fe\u6807\u4e0a\u4f20\u5931\u8d25");
							Tools.sendMessage(AllHandler.getInstance().getPublishHandler(), MSGInfo.TEXT);
							isIconSuccess = false;
						}
					} else {
						isIconSuccess = true;
					}
					UploadResult tempResult;
					// 上传pics
					for (int i = 0; i < getPicList().size(); i++) {
						uploadInfo = null;
						// Null paths and paths of 5 characters or fewer (e.g. "a.png") are skipped
						// and never enter uploadedCollection, so they cannot make picIsAllSuccess
						// false.
						if (getPicList().get(i) != null && getPicList().get(i).length() > 5) {
							tempResult = null;
							// 如果存在没有上传成功的，那么就重新进行上传操作
							if (getUploadedCollection().get(getPicList().get(i)) == null || !getUploadedCollection().get(getPicList().get(i))) {
								uploadInfo = new UploadInfo();
								// The field name and the message argument both use the list index,
								// so the third picture goes as "image_2" and is reported with
								// index 2.
								uploadInfo.setFileTextName("image_" + i);
								uploadInfo.setFile(new File(getPicList().get(i)));
								uploadInfo.setImage(true);
								tempResult = UploadUtil.getInstance().post(SJLYURLS.getInstance().getUpdatePicForSquare() + SjlyUserInfo.getInstance().getJsessionID(), params, uploadInfo);
							}
							if (uploadInfo != null) {
								if (tempResult != null && tempResult.isResult()) {
									Tools.sendMessage(AllHandler.getInstance().getPublishHandler(), MSGInfo.UPLOAD_SUCCESS, i);
									getUploadedCollection().put(getPicList().get(i), true);
									Tools.sendMessage(AllHandler.getInstance().getPublishHandler(), MSGInfo.NOTIFY_DATA_SET_CHANGED);// 刷新界面
									addPrompt("\u56fe\u7247" + (i + 1) + "\u4e0a\u4f20\u6210\u529f");
									Tools.sendMessage(AllHandler.getInstance().getPublishHandler(), MSGInfo.TEXT);
								} else {
									Tools.sendMessage(AllHandler.getInstance().getPublishHandler(), MSGInfo.UPLOAD_FAIL, i);
									getUploadedCollection().put(getPicList().get(i), false);
									Tools.sendMessage(AllHandler.getInstance().getPublishHandler(), MSGInfo.NOTIFY_DATA_SET_CHANGED);// 刷新界面
									addPrompt("\u56fe\u7247" + (i + 1) + "\u4e0a\u4f20\u5931\u8d25");
									Tools.sendMessage(AllHandler.getInstance().getPublishHandler(), MSGInfo.TEXT);
								}
							}
						}
					}

					// 上传apk 前提是需要先通过MD5校验
					if (isCheck() && !isApkSuccess()) {

						// When the text-post result reports the apk as already uploaded, the file
						// is not sent and the step is marked successful.
						if (!result.getUploaded()) {
							addPrompt("apk\u6587\u4ef6\u4e0a\u4f20\u4e2d...");
							Tools.sendMessage(AllHandler.getInstance().getPublishHandler(), MSGInfo.TEXT);
							// 正式开始上传
							boolean uploaded = UploadUtil.getInstance().cutFileUpload(fileStartSize, "http://wap.appmarket.example/app/uploadCutFile.jsp?jsessionid=" + SjlyUserInfo.getInstance().getJsessionID(), params, getAppSource());
							if (uploaded) {
								setApkSuccess(true);
								fileStartSize = 0;
								addPrompt("apk\u6587\u4ef6\u4e0a\u4f20\u6210\u529f");
								Tools.sendMessage(AllHandler.getInstance().getPublishHandler(), MSGInfo.TEXT);
							} else {
								addPrompt("\u62b1\u6b49,apk\u6587\u4ef6\u4e0a\u4f20\u5931\u8d25");
								Tools.sendMessage(AllHandler.getInstance().getPublishHandler(), MSGInfo.TEXT);
								setApkSuccess(false);
							}

						} else {
							setApkSuccess(true);
						}
					} else {
						setApkSuccess(true);
					}

					// On full success the pictures are cleared and the background flag drops;
					// otherwise the flags stay set so the next call retries only the failed parts.
					if (isIconSuccess() && picIsAllSuccess() && isApkSuccess()) {// 上传成功
						Tools.sendMessage(AllHandler.getInstance().getPublishHandler(), MSGInfo.SUCCESS);
						picList.clear();
						uploadedCollection.clear();
						isRunningBackground = false;
					} else {
						Tools.sendMessage(AllHandler.getInstance().getPublishHandler(), MSGInfo.FAIL);
						isFail = true;
					}

				} else {// 上传失败
					
					// Here the text post itself failed, and the whole prompt is replaced with a
					// single error line.
					isFail = true;

					String prompt;
					if ( result==null) {//上传错误
						 // A null result means no usable reply, so a fixed message is shown
						 // instead of the server text.
						 prompt = "\u670d\u52a1\u5668\u9519\u8bef";
						 promptContent = new SpannableStringBuilder(prompt);
					}else {					 
						prompt=result.getText();
						promptContent = new SpannableStringBuilder(prompt);
					}

					// The red span covers the entire prompt, since it now holds only this error
					// line.
					promptContent.setSpan(new ForegroundColorSpan(Color.parseColor("#ff0000")), 0, prompt.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					// FAIL is sent with TEXT as its argument so the handler can show the red
					// prompt.
					Tools.sendMessage(AllHandler.getInstance().getPublishHandler(), MSGInfo.FAIL, MSGInfo.TEXT);// 红色显示错误信息
				}
			}
		});

	}

	/**
	 * 判断上传的图片是否全部都成功了
	 */
	private boolean picIsAllSuccess() {

		// An empty map yields true, so a submission with no attempted pictures passes this check.
		boolean allSuccess = true;
		Set<String> keys = getUploadedCollection().keySet();
		Iterator<String> keyIterator = keys.iterator();
		while (keyIterator.hasNext()) {
			// Unboxing cannot meet null here, because uploadApp stores only true or false.
			if (!getUploadedCollection().get(keyIterator.next())) {
				allSuccess = false;
				break;
			}
		}
		return allSuccess;
	}

	/**
	 * 添加提交记录
	 */
	private void addPrompt(String addContent) {
		// The first line goes in without a newline or colour. Each later line is prefixed with a
		// newline, so entries A then B become "A\nB".
		if (promptContent.length() == 0) {
			promptContent = new SpannableStringBuilder(addContent);
		}else {
			addContent="\n"+addContent;
			SpannableStringBuilder temp = new SpannableStringBuilder(addContent);
			// The failure prompts in uploadApp all contain this two-character substring, so only
			// appended failure lines are painted red.
			if (addContent.contains("\u5931\u8d25")) {
				temp.setSpan(new ForegroundColorSpan(Color.parseColor("#ff0000")), 0, addContent.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
			promptContent.append(temp);
		}
	}
}
