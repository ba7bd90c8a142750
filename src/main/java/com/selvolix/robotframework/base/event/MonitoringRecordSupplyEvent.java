package com.selvolix.robotframework.base.event;

import com.selvolix.jmix.subscribe.IRecordEvent;

/**
 * A record image received by a monitoring record.
 */
public class MonitoringRecordSupplyEvent extends RecordSupplyEvent {

	/**
	 * A separate type so receivers can tell monitoring images apart. toString prints this class
	 * name.
	 */
	public MonitoringRecordSupplyEvent(IRecordEvent event) {
		super(event);
	}
}
