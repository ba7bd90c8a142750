package com.selvolix.robotframework.base.event;

import com.selvolix.jmix.subscribe.IRecordEvent;

/**
 * A record deleted from a subscription, with its last image.
 */
public class RecordDeleteEvent extends RecordSupplyEvent {

	/**
	 * Same data as a supply event. Only the type and the name printed by toString differ.
	 */
	public RecordDeleteEvent(IRecordEvent event) {
		super(event);
	}
}
