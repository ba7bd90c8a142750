/*
 * Matches an event only when it is a PublishEvent whose publish flag equals the flag given at
 * construction, so one class checks either a publication or an unpublication.
 */
package com.selvolix.robotframework.expectation;

import com.selvolix.robotframework.application.IEventCache;
import com.selvolix.robotframework.base.event.IEvent;
import com.selvolix.robotframework.base.event.PublishEvent;

/**
 * Verifies MonitoringObject publication
 */
public class MonitoringObjectPublicationExpectation extends BaseGlobalCacheExpectation<IEventCache> implements IExpectationBase {

    private final boolean publishExpected;

    public MonitoringObjectPublicationExpectation(boolean publishExpected){
        this.publishExpected = publishExpected;
    }

    @Override
    protected boolean eventMatches(IEvent event) {
        // Events of any other type never match.
        return event instanceof PublishEvent &&
                ((PublishEvent) event).isPublish() == publishExpected;
    }
}
