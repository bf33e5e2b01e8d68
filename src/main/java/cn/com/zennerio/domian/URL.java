/*
 * Describes one downloadable entry: its link, title, update log, minimum SDK number, browse text
 * and a list of Persission entries. getLevelPersission filters that list by level.
 */
package cn.com.zennerio.domian;

import java.util.ArrayList;

public class URL {
	private int minSDk;
	private String link;
	private String title;
	private String updateLog;
	private String browse;
	private ArrayList<Persission> persissions;

	public String getUpdateLog() {
		return updateLog;
	}

	public void setUpdateLog(String updateLog) {
		this.updateLog = updateLog;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getLink() {
		return link;
	}

	public void setLink(String url) {
		this.link = url;
	}

	public int getMinSDk() {
		return minSDk;
	}

	public void setMinSDk(int minSDk) {
		this.minSDk = minSDk;
	}

	public String getBrowse() {
		return browse;
	}

	public void setBrowse(String browse) {
		this.browse = browse;
	}

	public ArrayList<Persission> getPermissions() {
		return persissions;
	}

	public void setPermissions(ArrayList<Persission> permissions) {
		this.persissions = permissions;
	}

	/**
	 * Builds a new list of the entries whose level equals the argument, in their original order.
	 * The list must be set first, because iterating a null list throws NullPointerException.
	 */
	public  ArrayList<Persission> getLevelPersission(int level) {
		ArrayList<Persission> result=new ArrayList<Persission>();
		for (Persission persission : persissions) {
			if(persission.getLevel()==level){
				result.add(persission);
			}
		}
		return result;
	}

}
