/*
 * Stand-in for the client SDK's push event record, which can't be had here.
 */
package com.syverio.client.api.entity;

public class PushInfo {

	private String msgId;
	private String alias;
	private String aliasType;
	private String msgType;
	private String process;
	private String afterOpen;
	private String deviceToken;

	public String getMsgId() {
		return msgId;
	}

	public void setMsgId(String msgId) {
		this.msgId = msgId;
	}

	public String getAlias() {
		return alias;
	}

	public void setAlias(String alias) {
		this.alias = alias;
	}

	public String getAliasType() {
		return aliasType;
	}

	public void setAliasType(String aliasType) {
		this.aliasType = aliasType;
	}

	public String getMsgType() {
		return msgType;
	}

	public void setMsgType(String msgType) {
		this.msgType = msgType;
	}

	public String getProcess() {
		return process;
	}

	public void setProcess(String process) {
		this.process = process;
	}

	public String getAfterOpen() {
		return afterOpen;
	}

	public void setAfterOpen(String afterOpen) {
		this.afterOpen = afterOpen;
	}

	public String getDeviceToken() {
		return deviceToken;
	}

	public void setDeviceToken(String deviceToken) {
		this.deviceToken = deviceToken;
	}

	@Override
	public String toString() {
		return "PushInfo{msgId=" + msgId + ", alias=" + alias + ", aliasType=" + aliasType + ", msgType="
				+ msgType + ", process=" + process + ", afterOpen=" + afterOpen + ", deviceToken="
				+ deviceToken + "}";
	}
}
