/*
 * Message object passed between components. receiveObject picks the receiver, messageType says
 * what happened, and ob carries an optional payload of any type, which the receiver must cast. The
 * constants fall into ranges: the *_OBJECT values use 1001–1013, NOTIFY_* 3001–3004, REQUEST_*
 * 2000–2001, and the rest 1–36, next to three string keys.
 */
package cn.com.zennerio.domian;

public class EventItem {
	public static final int LOGIN_SUCCESS=1;
	public static final int NOTIFY_APP_UPDATE=3001;
	public static final int NOTIFY_PAUSE=3002;
	public static final int NOTIFY_RESTART=3003;
	public static final int NOTIFY_CANCEL=3004;
	/**
	 * SUCCESS (11) and ERROR (12) are this class's own codes, while DownInfo.SUCCESS is 10, so
	 * values from the two sets must not be mixed.
	 */
	public static final int SUCCESS=11;
	public static final int ERROR=12;
	public static final int ZERO=14;
	public static final int PROMPT=13;
	public static final int CHANGE_NICKNAME=5;
	public static final int FAIL=9;
	public static final int SAME=7;
	public static final int LOCAL_PHOTO=15;
	public static final int EDIT_BACKGROUND=16;
	public static final int USER  = 19;
	public static final int WEBPAGE=20;
	public static final int EMOJIICON = 21;
	public static final int APP  = 22;
	public static final int PHOTO_OBJECT  = 1003;
	public static final int BRIGHTNESS = 30;//调节亮度
	public static final int TOAST = 25;
	public static final int COUNT = 24;
	public static final int DATA_NOTIFY = 2;
	public static final int SETTING_OBJECT=1007;
	public static final int ZIP_OBJECT=1008;
	public static final int DOWNLOADLIST_OBJECT=1009;
	public static final int DOWNLOADSTATE_OBJECT=1010;
	public static final int DETAIL_OBJECT=1011;
	public static final int DETAILINFO_OBJECT=1005;
	public static final int COMMUNITY_OBJECT=1006;
	public static final int EXIT_LOGIN = 3;
    public static final int EXIT_FAIL = 4;
    public static final int MAIN_OBJECT=1001;
    public static final int APP_OBJECT=1002;
	public static final int LENGTH_ZERO = 6;
	public static final int LENGTH_WRONG = 8;
	public static final int TAG=29;
	public static final int UPDATE = 28;
	public static final int SKIN=27;
	public static final int HEAD=26;
	public static final int CLOSE=31;//关闭当前模式
	public static final int DOWNLOAD_COUNT=32;//下载计算
	public static final int NEXT=33;//下一个
	public static final int SNACKBAR=34;//提示
	public static final int MESSAGE_COUNT=35;//消息计数
	public static final int COLLECTION_STATE=36;//收藏状态

	/**
	 * String keys, separate from the int codes above, that tell the friend, app and community
	 * lists apart.
	 */
	public static final String FRIEND_LIST = "friend";
	public static final String APP_LIST = "app";
	public static final String COMMUNITY_LIST = "community";
	public static final int WRAP_OBJECT = 1012;
	public static final int FRIENDCHAT_OBJECT = 1013;
	public static final int UPDATE_USER_MESSAGE_COUNT = 23;//更新用户消息
	public static final int CROP_IAMGE = 17;//裁剪图片
	public static final int NEVIGATION_HEAD_OBJECT = 1004;

	public static final int REQUEST_LOCAL_GALLERY = 2000;//本地相册
	public static final int REQUEST_OPEN_CAMERA = 2001;//本地相机


	/**
	 * Optional payload; it stays null when the two-argument constructor is used.
	 */
	private Object ob;
	public int getMessageType() {
		return messageType;
	}
	public void setMessageType(int messageType) {
		this.messageType = messageType;
	}
	public int getReceiveObject() {
		return receiveObject;
	}
	public void setReceiveObject(int receiveObject) {
		this.receiveObject = receiveObject;
	}
	public Object getOb() {
		return ob;
	}
	public void setOb(Object ob) {
		this.ob = ob;
	}
	private int messageType;
	private int receiveObject;
	/**
	 * The receiver id comes first and the message type second; swapping them still compiles, since
	 * both are int.
	 */
	public EventItem(int receiveObject, int messageType) {
		this.receiveObject = receiveObject;
		this.messageType = messageType;
	}
	public EventItem(int receiveObject, int messageType, Object ob) {
		this.receiveObject = receiveObject;
		this.messageType = messageType;
		this.ob = ob;
	}
}
