package cn.com.zennerio.domian;

import java.io.Serializable;

/**
 * A member who liked a post: id and nickname.
 */
public class MemberInfo implements Serializable{
	
	/**
	 * Serializable so a post's supportedUsers can travel inside an Item.
	 */
	private String id;
	private String nickname;
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getNickname() {
		return nickname;
	}
	public void setNickname(String nickname) {
		this.nickname = nickname;
	}
}
