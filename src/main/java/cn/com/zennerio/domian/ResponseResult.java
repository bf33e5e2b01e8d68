/*
 * Serializable holder of three values, a success flag, a prompt string and the isClearJsession
 * flag, which stay false, null and false until their setters run.
 */
package cn.com.zennerio.domian;

import java.io.Serializable;

public class ResponseResult implements Serializable {
	private boolean isSuccess;
	private String promptInfo;
	private boolean isClearJsession;


	public boolean isSuccess() {
		return isSuccess;
	}

	public void setSuccess(boolean isSuccess) {
		this.isSuccess = isSuccess;
	}

	public String getPromptInfo() {
		return promptInfo;
	}

	public void setPromptInfo(String promptInfo) {
		this.promptInfo = promptInfo;
	}

	public boolean isClearJsession() {
		return isClearJsession;
	}

	public void setClearJsession(boolean isClearJsession) {
		this.isClearJsession = isClearJsession;
	}
}
