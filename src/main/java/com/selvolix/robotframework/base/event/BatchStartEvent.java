package com.selvolix.robotframework.base.event;

/**
 * The beginning of a subscription download.
 */
public class BatchStartEvent implements IEvent {

	/**
	 * Fixed text so logs show the event kind.
	 */
	@Override
	public String toString() {
		return "BatchStartEvent";
	}
}
