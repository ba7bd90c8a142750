/*
 * Blocks a caller until an Mkv function with a given name is published or unpublished, within a
 * millisecond timeout. Both public methods reject a null name or a non-positive timeout, and
 * return straight away when the publish manager already shows the wanted state. Otherwise they
 * call waitForPublishEvent. That method registers a temporary publish listener that releases a
 * semaphore on a matching event, re-checks the state, then waits on the semaphore up to the
 * timeout.
 */
package com.selvolix.robotframework.base;

import com.selvolix.jmix.logging.ILogger;
import com.selvolix.mkv.MkvObject;
import com.selvolix.mkv.events.MkvPublishListener;
import com.selvolix.mkv_wrappers.IMkv;
import com.selvolix.mkv_wrappers.IMkvFunction;
import com.selvolix.robotframework.exception.FailureException;

import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

public class PublishObjectsNotifier {

    private static final String LOGGER_KEY = "PublishObjectsNotifier";

    private final ILogger logger;
    private final IMkv mkv;

    public PublishObjectsNotifier(IMkv mkv) {
        this(new MkvLibraryLogFactory().createLogger(), mkv);
    }

    public PublishObjectsNotifier(ILogger logger, IMkv mkv) {

        if (mkv == null) {
            throw new IllegalArgumentException();
        }

        this.logger = logger;
        this.mkv = mkv;
    }

    /**
     * Returns at once when the publish manager has no function under the name. Otherwise it blocks
     * until an unpublish event for that name arrives or the timeout expires.
     */
    public void waitIMkvFunctionIsUnpublished(String name, long timeOutMs)
            throws TimeoutException {
        // args checking
        if ((name == null) || timeOutMs <= 0) {
            throw new IllegalArgumentException("Invalid arguments");
        }
        // is the object already unpublished ?
        if (mkv.getPublishManager().getMkvFunction(name) == null) {
            return;
        }
        waitForPublishEvent(name, false, timeOutMs);
    }

    /**
     * Returns the function immediately if it is already published. After waiting for a publish
     * event it looks the function up again and returns that lookup.
     */
    public IMkvFunction waitIMkvFunctionIsPublished(String name, long timeOutMs)
            throws TimeoutException {
        // args checking
        if ((name == null) || timeOutMs <= 0) {
            throw new IllegalArgumentException("Invalid arguments");
        }
        // is the object already published ?
        IMkvFunction requestedObject = null;
        if ((requestedObject = mkv.getPublishManager().getMkvFunction(name)) != null) {
            return requestedObject;
        }
        waitForPublishEvent(name, true, timeOutMs);
        return mkv.getPublishManager().getMkvFunction(name);
    }

    private void waitForPublishEvent(final String name,
            final boolean published, long timeOutMs) throws TimeoutException {
        // The semaphore starts with no permits, so tryAcquire blocks until the listener releases
        // one for a matching event.
        final Semaphore sem = new Semaphore(0);
        logger.key(LOGGER_KEY).action("Listening For")
                .token("Event", "PUBLISH").token("On Object", name).end();
        // releases the semaphore once the object reaches the requested state
        final MkvPublishListener lner = new MkvPublishListener() {

            @Override
            public void onPublish(MkvObject object, boolean start, boolean dwl) {
                // Comparing start with published picks publish events when waiting for publication
                // and unpublish events otherwise. Events for other object names are ignored.
                if (start == published && name.equals(object.getName())) {
                    logger.key(LOGGER_KEY).action("Releasing Barrier")
                            .token("For Object", name)
                            .token("Status", published?"PUBLISHED":"UNPUBLISHED")
                            .end();
                    sem.release();
                }
            }

            @Override
            public void onPublishIdle(String component, boolean start) {
                // nothing
            }

            @Override
            public void onSubscribe(MkvObject obj) {
                // nothing
            }
        };

        // The listener is added before the state re-check, so a change after the caller's first
        // check is seen either by that re-check or by the listener.
        mkv.getPublishManager().addPublishListener(lner);
        try {
            // the object may have reached the state before the listener was added
            if ((mkv.getPublishManager().getMkvFunction(name) != null) == published) {
                return;
            }
            logger.key(LOGGER_KEY).action("Acquiring Barrier For")
                    .token("Object", name).token("Timeout (ms)", timeOutMs)
                    .end();
            // On timeout a FailureException is thrown, saying "not found" or "still published"
            // according to the awaited state.
            if (!sem.tryAcquire(timeOutMs, TimeUnit.MILLISECONDS)) {
                throw new FailureException("Object {"
                        + name
                        + (published ? "} not found" : "} still published."));
            }
        } catch (InterruptedException e) {
            logger.key(LOGGER_KEY).low().action("Unexpected Exception Caught")
                    .token("Exception", e).end();
            // Interruption is logged and turned into a FailureException.
            throw new FailureException("Interrupted");
        } finally {
            // This runs on every exit path, including the early return, so the listener is removed
            // after each wait.
            mkv.getPublishManager().removePublishListener(lner);
        }
    }
}
