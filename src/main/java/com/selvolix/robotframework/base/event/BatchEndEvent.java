package com.selvolix.robotframework.base.event;

/**
 * The end of a subscription download.
 */
public class BatchEndEvent implements IEvent {

	/**
	 * Fixed text so logs show the event kind.
	 */
	@Override
	public String toString() {
		return "BatchEndEvent";
	}
}
