package cn.com.zennerio.domian;

import java.io.Serializable;

/**
 * A permission an app asks for, with its danger level (URL.getLevelPersission groups by it).
 */
public class Persission implements Serializable{
	
	private int level;
	public Persission(int level) {
		this.level = level;
	}
	public int getLevel() {
		return level;
	}
}
