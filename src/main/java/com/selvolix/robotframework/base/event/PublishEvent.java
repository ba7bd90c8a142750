/*
 * Carries whether a record was published or unpublished, optionally with the record event behind
 * it, which toString uses only to name the record.
 */
package com.selvolix.robotframework.base.event;

import com.selvolix.jmix.subscribe.IRecordEvent;

/**
 * The publication (or unpublication) of a record.
 */
public class PublishEvent implements IEvent {
	private final IRecordEvent event;
	private final boolean publish;

	/**
	 * The event stays null in this form, so getEvent can return null and callers must check it
	 * before reading the record.
	 */
	public PublishEvent(boolean publish) {
		this(null, publish);
	}

	public PublishEvent(IRecordEvent event, boolean publish) {
		this.event = event;
		this.publish = publish;
	}

	public boolean isPublish() {
		return publish;
	}

	public IRecordEvent getEvent() {
		return event;
	}

	@Override
	public String toString() {
		return "PublishEvent{Publish=" + publish + (event != null ? ", Record=" + event.getRecord().getName() : "") + "}";
	}
}
