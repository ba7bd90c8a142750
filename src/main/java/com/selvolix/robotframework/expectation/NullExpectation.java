/*
 * An expectation that can verify nothing and never matches: canVerify and verifyBase always return
 * false. failsOnTimeout returns true, so an engine that honours it reports a failure when its wait
 * runs out. Callers must cope with the null record, matched events and failed comparison it
 * returns.
 */
package com.selvolix.robotframework.expectation;

import com.selvolix.robotframework.base.IReadableRecord;
import com.selvolix.robotframework.base.event.IEvent;

import java.util.List;

public class NullExpectation implements IExpectationBase {
    @Override
    public boolean verifyBase(Object event) {
        return false;
    }

    @Override
    public boolean canVerify(Object event) {
        return false;
    }

    @Override
    public IReadableRecord getRecord() {
        return null;
    }

    @Override
    public boolean isStrict() {
        return false;
    }

    @Override
    public String getLastEventReceived() {
        return "";
    }

    @Override
    public boolean failsOnTimeout() {
        return true;
    }

    @Override
    public boolean isToCheckAgainstTheWholeCache() {
        return false;
    }

    @Override
    public List<IEvent> getMatchedEvents() {
        return null;
    }

    @Override
    public String getFailedComparison() {
        return null;
    }
}
