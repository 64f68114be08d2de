package com.raldefen.onlinefinance.ui.fragment;

/**
 * 发现页红点状态（活动、黑名单），由 FindFragment 从 findRed 偏好中恢复
 */
public class Finddynamic {
	private String activityId;
	private String blackListId;
	private boolean isActivityID;
	private boolean isBlackListId;

	public void setActivityId(String activityId) {
		this.activityId = activityId;
	}

	public void setBlackListId(String blackListId) {
		this.blackListId = blackListId;
	}

	public boolean isActivityID() {
		return isActivityID;
	}

	public void setIsActivityID(boolean isActivityID) {
		this.isActivityID = isActivityID;
	}

	public void setIsBlackListId(boolean isBlackListId) {
		this.isBlackListId = isBlackListId;
	}
}
