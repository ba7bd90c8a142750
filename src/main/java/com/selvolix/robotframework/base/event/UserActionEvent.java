/*
 * Holds a user action received on a message queue; getEvent returns it unchanged, and toString
 * shows its code and message.
 */
package com.selvolix.robotframework.base.event;

import com.selvolix.jmix.platform.publish.messagequeue.IUserAction;

/**
 * A user action received on a message queue.
 */
public class UserActionEvent implements IEvent {
	private final IUserAction userAction;

	public UserActionEvent(IUserAction userAction) {
		this.userAction = userAction;
	}

	public IUserAction getEvent() {
		return userAction;
	}

	/**
	 * The action is read on each call, so a null action makes toString throw.
	 */
	@Override
	public String toString() {
		return "UserActionEvent{Code=" + userAction.getUserCode() + ", Message=" + userAction.getUserMessage() + "}";
	}
}
