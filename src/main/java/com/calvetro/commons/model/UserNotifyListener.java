package com.calvetro.commons.model;

/**
 * Told by {@link UserManager} when the pipeline account changes: userChanging first, then
 * userChanged.
 */
public interface UserNotifyListener {

	/**
	 * Called on the thread that calls UserManager.userChanged, after the remote folders have been
	 * created.
	 */
	void userChanging();

	void userChanged();
}
