/*
 * A blocking expectation engine whose filter returns false for the first event only and true for
 * every later one. It keeps re-checking the current expectation against a view of the cache, and
 * after each check puts the examined events back so one received event can serve several
 * expectations in turn. An empty cache makes it wait on the barrier; on timeout the expectation
 * either fails or, if it does not fail on timeout, is dropped.
 */
package com.selvolix.robotframework.expectation;

import com.selvolix.robotframework.application.IEventCache;
import com.selvolix.robotframework.base.IBarrier;
import com.selvolix.robotframework.base.event.IEvent;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class OneShotBlockingExpectationEngine extends BlockingExpectationEngine {
    /**
     * Set by the first filtered event and never reset.
     */
    private boolean eventReceived = false;

    public OneShotBlockingExpectationEngine(IBarrier barrier, IEventCache eventCache) {
        super(barrier, eventCache, new ArrayList<IExpectationBase>());
    }

    public OneShotBlockingExpectationEngine(IBarrier barrier,
                                            IEventCache eventCache, List<IExpectationBase> expectationBases) {
        super(barrier, eventCache, expectationBases);
    }

    @Override
    protected boolean filter(IEvent event) {
        if (eventReceived) {
            return true;
        }
        eventReceived = true;
        return false;
    }

    // the one event received stays cached for the next expectation on it
    @Override
    protected synchronized VerifyResult verifyCurrentExpectation(Collection<IEvent> events) {
        final VerifyResult result = super.verifyCurrentExpectation(events);
        // Puts each examined event back into the cache after the check.
        events.forEach(getCache()::put);
        return result;
    }

    @Override
    protected void verifyNextExpectation() {
        VerifyResult verifyResult;
        do {
            Collection<IEvent> cacheView = getCache().view();
            verifyResult = verifyCurrentExpectation(cacheView);
            if (!verifyResult.passed()) {

                //if cacheview has zero size and the expectation is not verified,
                // continue negative case
                if (cacheView.size() == 0) {
                    final boolean timedOut = !acquire();
                    if (timedOut) {
                        if (verifyResult.getExpectation().failsOnTimeout()) {
                            throwExceptionOnTimeout();
                        } else {
                            // An expectation that does not fail on timeout is removed instead, and
                            // the loop checks again.
                            removeExpectation(verifyResult.getExpectation());
                        }
                    }
                } else {
                    throwExceptionOnTimeout();
                }
            }
        } while (!verifyResult.passed());
    }

}
