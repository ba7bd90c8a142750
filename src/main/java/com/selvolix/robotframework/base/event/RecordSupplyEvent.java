/*
 * Reads the record name, supply and type from a record event once, at construction, and keeps them
 * in its own fields instead of the event; subclasses reuse this unchanged.
 */
package com.selvolix.robotframework.base.event;

import com.selvolix.jmix.subscribe.IRecordEvent;
import com.selvolix.mkv.MkvSupply;
import com.selvolix.mkv.helper.MkvSupplyUtils;
import com.selvolix.mkv_wrappers.IMkvType;

/**
 * A record image (add or update) received on a subscription.
 */
public class RecordSupplyEvent implements IEvent {
	private final String recordName;
	private final MkvSupply supply;
	private final IMkvType type;

	/**
	 * Both the event and its record must be non-null, since getRecord is dereferenced twice here.
	 */
	public RecordSupplyEvent(IRecordEvent event) {
		this.recordName = event.getRecord().getName();
		this.supply = event.getSupply();
		this.type = event.getRecord().getMkvType();
	}

	public MkvSupply getSupply() {
		return supply;
	}

	public IMkvType getMkvType() {
		return type;
	}

	public String getRecordName() {
		return recordName;
	}

	public String recordToString() {
		return recordName;
	}

	@Override
	public String toString() {
		// getSimpleName gives each subclass, such as RecordDeleteEvent, its own label in the
		// output.
		return getClass().getSimpleName() + "{Record=" + recordName + ", Supply=" + MkvSupplyUtils.toString(supply) + "}";
	}
}
