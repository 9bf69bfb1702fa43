/*
 * Serializable carrier for one subscription request: the operation, a user id, a topic id, and two
 * condition strings, one for the user and one for the system, held as plain text. Every field
 * starts as null, and nothing here checks the values.
 */
package com.meldalix.gip.commons.data;

import java.io.Serializable;

public class SubCondition implements Serializable {

	private static final long serialVersionUID = 4912703494855119304L;
	private OpType opType;
	private String userId;
	private String topicId;
	private String userConditions;
	private String systemContions;

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public void setOpType(OpType opType) {
		this.opType = opType;
	}

	public OpType getOpType() {
		return opType;
	}

	public String getTopicId() {
		return topicId;
	}

	public void setTopicId(String topicId) {
		this.topicId = topicId;
	}

	public String getUserConditions() {
		return userConditions;
	}

	public void setUserConditions(String userConditions) {
		this.userConditions = userConditions;
	}

	public String getSystemContions() {
		return systemContions;
	}

	public void setSystemContions(String systemContions) {
		this.systemContions = systemContions;
	}

	/**
	 * Static accessor for the class's serialVersionUID constant; it returns the same value for
	 * every instance.
	 */
	public static long getSerialversionuid() {
		return serialVersionUID;
	}

}
