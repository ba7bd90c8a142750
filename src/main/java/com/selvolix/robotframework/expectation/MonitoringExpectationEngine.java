/*
 * Collects events while monitoring runs, then checks all its expectations at once against the
 * cached events. start only logs; setDoVerifications(true) first waits on the barrier for up to
 * timeOutMs when that is positive, ending early if an incoming event satisfies the stop condition
 * and releases the barrier. It then runs the ordered and/or strict check chosen by the monitoring
 * type. Matched events and satisfied expectations are gathered in matchingEvents and
 * matchingExpectations, then removed from the cache and the expectation list; any failure is
 * rethrown with a report of what matched and what did not.
 */
package com.selvolix.robotframework.expectation;

import com.selvolix.robotframework.application.IMonitoringEventCache;
import com.selvolix.robotframework.base.IBarrier;
import com.selvolix.robotframework.base.MonitoringType;
import com.selvolix.robotframework.base.event.IEvent;
import com.selvolix.robotframework.exception.FailureException;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class MonitoringExpectationEngine extends AbstractExpectationEngine {

    /**
     * Selects the ordered and strict flags in verifyExpectations; the first constructor sets
     * UNORDERED.
     */
    private MonitoringType monitoringType;
    //don't set stopMonitoringCondition directly, use setMonitoringType
    private IExpectationBase stopMonitoringCondition;

    public MonitoringExpectationEngine(IBarrier barrier, IMonitoringEventCache eventCache, List<IExpectationBase> expectations) {
        // No timeout and no stop condition, so enabling verifications checks at once without
        // waiting.
        this(barrier, eventCache, MonitoringType.UNORDERED, expectations, 0, null);
    }

    public MonitoringExpectationEngine(IBarrier barrier, IMonitoringEventCache eventCache, MonitoringType type, long timeOutMs, IExpectationBase stopExpectation) {
        // Starts from an empty list so expectations can be added before verifications are enabled.
        this(barrier, eventCache, type, new ArrayList<IExpectationBase>(), timeOutMs, stopExpectation);
    }

    public MonitoringExpectationEngine(IBarrier barrier, IMonitoringEventCache eventCache, MonitoringType type, List<IExpectationBase> expectations, long timeOutMs, IExpectationBase stopMonitoringCondition) {
        super(barrier, eventCache, expectations);
        this.timeOutMs = timeOutMs;
        this.stopMonitoringCondition = stopMonitoringCondition;
        this.monitoringType = type;
    }

    public void setMonitoringType(MonitoringType monitoringType, long monitoringTime, IExpectationBase stopMonitoringCondition) {
        this.monitoringType = monitoringType;
        this.timeOutMs = monitoringTime;
        this.stopMonitoringCondition = stopMonitoringCondition;
    }

    public void start() {
        logger.key(this.getClass().getSimpleName())
                .action("Started")
                .token("Monitoring Time Interval", timeOutMs)
                .token("Stop Monitoring Condition", stopMonitoringCondition)
                .end();
    }

    @Override
    public void setDoVerifications(boolean doVerifications) {
        // Passing false does nothing; this method cannot switch verifications off.
        if (doVerifications)
            enableVerifications();
    }

    @Override
    protected void enableVerifications() {
        // With a zero or negative timeout the barrier is skipped and the check runs at once on
        // whatever is cached.
        if (timeOutMs > 0) {
            // A false result from acquire is logged as the monitoring time running out; true is
            // logged as the stop condition being met.
            boolean timeOut = !acquire();
            doVerifications = true;
            if (timeOut) {
                logger.key(this.getClass().getSimpleName())
                        .action("Stopped Due To Monitoring Time Interval Elapsed")
                        .token("Monitoring Time Interval (ms)", timeOutMs)
                        .end();
            } else {
                logger.key(this.getClass().getSimpleName())
                        .action("Stopped Due To Stop Monitoring Condition Satisfied")
                        .token("Stop Monitoring Condition", stopMonitoringCondition)
                        .end();
            }
        }
        try {
            verifyExpectations();
        } catch (FailureException e) {
            notifyExceptionOnMonitoringFailed(e);
        }
    }

    @Override
    protected boolean filter(IEvent event) {
        // The result depends only on whether verifications are enabled, never on the event itself.
        return isVerificationsEnabled();
    }

    @Override
    protected void onEventAdd(IEvent event) {
        // Each added event is tested against the stop condition, if any; a match releases the
        // barrier so a waiting enableVerifications stops before its timeout.
        if (stopMonitoringCondition != null) {
            //check if event has to be ignored
            if (stopMonitoringCondition.canVerify(event)) {
                if (stopMonitoringCondition.verifyBase(event)) {
                    logger.key(this.getClass().getSimpleName())
                            .action("Found an event matching the Stop Monitoring Condition")
                            .token("Event", event)
                            .token("Stop Monitoring Condition", stopMonitoringCondition)
                            .end();
                    releaseBarrier();
                }
            }
        }
    }

    @Override
    protected void onExpectationAdd() {
        // All expectations must be in place before the single check runs, so adding one afterwards
        // is refused.
        if (isVerificationsEnabled()) {
            throw new FailureException("Cannot add expectation after verifications have been enabled");
        }
    }


    /**
     * Checks current expectations against events in cache, ordered and/or strict
     * depending on the monitoring type
     */
    private void verifyExpectations() {
        // Maps the type code to two flags: ordered means expectations must match events in cache
        // order, strict means every monitored event must also be matched.
        switch (monitoringType.intValue()) {
            case MonitoringType.UNORDERED_code :
                verifyExpectations(false, false);
                break;
            case MonitoringType.ORDERED_code :
                verifyExpectations(true, false);
                break;
            case MonitoringType.STRICT_UNORDERED_code :
                verifyExpectations(false, true);
                break;
            case MonitoringType.STRICT_ORDERED_code :
                verifyExpectations(true, true);
                break;
            default: throw new FailureException("Unknown Monitoring Type {" + monitoringType + "}");
        }
    }

    private void verifyExpectations(boolean ordered, boolean strict) {
        try{
            // In ordered mode the next expectation only looks at events after this one.
            IEvent lastMatchedEvent = null;
            logger.key(this.getClass().getSimpleName())
                    .action("Checking")
                    .token("Expectations", getExpectations())
                    .token("CacheSize", getCache().getSize())
                    .token("Events in cache", getCache().view())
                    .token("Thread", Thread.currentThread().getName())
                    .end();

            IExpectationBase lastSatisfiedExpectation = null;
            for(IExpectationBase currentExpectation : getExpectations()) {
                boolean matchFound = false;
                for (IEvent event : getCache().view()) {
                    // Example, ordered, cache [e1, e2, e3], expectation A matched e2: for
                    // expectation B, e1 is skipped, e2 is skipped and clears lastMatchedEvent, and
                    // B is tried from e3 on. If A is a whole-cache expectation still scanning, it
                    // is not skipped and goes on to e3.
                    if (ordered && lastMatchedEvent != null) {
                        if (lastMatchedEvent == event) lastMatchedEvent = null;
                        //skip events up to and including the last matched one, unless the same expectation continues
                        if(currentExpectation != lastSatisfiedExpectation){
                            continue;
                        }
                    }
                    if (currentExpectation.verifyBase(event)) {
                        matchFound = true;
                        lastMatchedEvent = event;
                        lastSatisfiedExpectation = currentExpectation;
                        matchingEvents.add(event);
                        // A whole-cache expectation is added only while getMatchedEvents holds
                        // exactly one entry, which keeps it from being added again on each later
                        // match.
                        if(!currentExpectation.isToCheckAgainstTheWholeCache() ||
                                currentExpectation.getMatchedEvents().size() == 1){
                            matchingExpectations.add(currentExpectation);
                        }
                    }
                    // Other expectations stop at their first matching event; whole-cache ones keep
                    // scanning the rest of the cache.
                    if (matchFound && !currentExpectation.isToCheckAgainstTheWholeCache())
                        break;
                }
                // In ordered mode an expectation with no match after the previous one fails at
                // once, leaving later expectations unchecked.
                if (ordered && !matchFound) {
                    throw new FailureException(
                            "Expectation not satisfied by corresponding event " +
                                    "in the ordering! " +
                                    "Expectation {" + currentExpectation + "}");
                }
            }

            // In unordered mode a missing match shows here: the counts differ when some
            // expectation matched no event.
            if(getExpectations().size() != matchingExpectations.size()){
                throw new FailureException("Unsatisfied Expectations found!");
            }

            if (strict) {
                // Strict mode fails when the number of monitored events differs from the number of
                // matched ones, meaning some event was matched by no expectation.
                if(((IMonitoringEventCache)getCache()).viewOfMonitoredEvents().size() != matchingEvents.size()){
                    throw new FailureException("Unmatched events found in cache!");
                }

            }
        }finally {
            //remove matched events and expectations from cache
            getCache().removeAll(matchingEvents);
            // Because this runs in finally, the failure report built afterwards lists as
            // unsatisfied and unmatched only what remains.
            getExpectations().removeAll(matchingExpectations);
            logger.key(this.getClass().getSimpleName())
                    .action("Check completed")
                    .token("Matched Expectations", matchingExpectations)
                    .token("Unmatched Expectations", getExpectations())
                    .token("CacheSize", getCache().getSize())
                    .token("Events still in cache", ((IMonitoringEventCache)getCache()).viewOfMonitoredEvents())
                    .token("Thread", Thread.currentThread().getName())
                    .end();
        }
    }

    private void notifyExceptionOnMonitoringFailed(RuntimeException e) {
        logger.key(this.getClass().getSimpleName())
                .action(e.getMessage())
                .token("Satisfied Expectations", matchingExpectations)
                .token("Matched Events", matchingEvents)
                .token("Unsatisfied Expectations", getExpectations())
                .token("Unmatched Events", ((IMonitoringEventCache)getCache()).viewOfMonitoredEvents())
                .token("Thread", Thread.currentThread().getName())
                .end();

        // Throws in every case, so enableVerifications never returns normally after a failed
        // check.
        throw new FailureException(e.getMessage() +
                "\nSatisfied Expectations: " + matchingExpectations +
                "\nMatched Events: " + matchingEvents +":\n" +
                "Unsatisfied Expectations:" + getExpectations() +
                "\nUnmatched Events: " + ((IMonitoringEventCache)getCache()).viewOfMonitoredEvents());
    }

    /**
     * Returns the monitored events still cached followed by the matched ones removed from the
     * cache, giving the events seen during monitoring.
     */
    public Collection<IEvent> getMonitoredEvents(){
        List<IEvent> res = new ArrayList<IEvent>();
        res.addAll(((IMonitoringEventCache)getCache()).viewOfMonitoredEvents());
        res.addAll(matchingEvents);
        return res;
    }

}
