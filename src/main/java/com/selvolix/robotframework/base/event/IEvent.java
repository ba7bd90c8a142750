package com.selvolix.robotframework.base.event;

/**
 * Marker type of everything posted on the EventBus for the expectation engines.
 */
public interface IEvent {
}
