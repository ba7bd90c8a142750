/*
 * A negative user action check that never matches and only notes whether a matching action was
 * seen. failsOnTimeout then reports true, so the check fails when its wait times out only if that
 * action occurred; once set, the flag is never cleared.
 */
package com.selvolix.robotframework.expectation;

import com.selvolix.robotframework.base.event.UserActionEvent;

public class UserActionDoesntExistExpectation extends UserActionExpectation {

    private boolean originalResult;

    public UserActionDoesntExistExpectation(Integer actionID, String actionMessage) {
        super(actionID, actionMessage);
    }


    @Override
    public boolean verify(UserActionEvent event) {
        if (!originalResult && super.verify(event)) {
            originalResult = true;
        }
        return false;
    }

    @Override
    public boolean failsOnTimeout() {
        return originalResult;
    }

    @Override
    public String toString() {
        return "Not expecting the following action {" + super.toString() + "}";
    }
}
