/*
 * Matches a publish event only when it reports an unpublication, that is when isPublish is false,
 * logging every event it checks.
 */
package com.selvolix.robotframework.expectation;

import com.selvolix.jmix.logging.ILogger;
import com.selvolix.robotframework.base.MkvLibraryLogFactory;
import com.selvolix.robotframework.base.event.PublishEvent;

public class UnpublishExpectation extends BaseExpectation<PublishEvent> {

    private static final String LOGGER_KEY = "UnpublishExpectation";
    private final ILogger logger;

    public UnpublishExpectation(){
        this(new MkvLibraryLogFactory().createLogger());
    }

    /**
     * Lets callers pass their own logger; the no-argument constructor creates one.
     */
    public UnpublishExpectation(ILogger logger){
        this.logger = logger;
    }

    @Override
    public boolean verify(PublishEvent event) {
        final boolean isPublication = event.isPublish();

        logger.key(LOGGER_KEY)
                .action("Verified")
                .token("Event", event.getEvent())
                .token("Is Publish", isPublication)
                .end();

        return !isPublication;
    }
}
