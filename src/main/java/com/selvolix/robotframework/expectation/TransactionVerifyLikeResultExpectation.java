/*
 * Matches a transaction return event whose "code:message" text contains the expected text.
 */
package com.selvolix.robotframework.expectation;

import com.selvolix.jmix.logging.JmixToStringStyle;
import com.selvolix.robotframework.base.event.TransactionReturnEvent;

import org.apache.commons.lang.builder.ToStringBuilder;

public final class TransactionVerifyLikeResultExpectation extends
        BaseExpectation<TransactionReturnEvent> {


    private final String expectedLikeMessage;

    public TransactionVerifyLikeResultExpectation(String returnLikeMessage) {
        super(true);
        this.expectedLikeMessage = returnLikeMessage;
    }

    @Override
    public boolean verify(TransactionReturnEvent event) {
        // Example: code 5 and message "Timeout" give "5:Timeout", which "5:" or "Time" matches; a
        // null message is appended as "null".
        StringBuilder result = new StringBuilder();
        result.append(event.getErrorCode());
        result.append(":");
        result.append(event.getErrorMessage());

        final String resultStr = result.toString();
        this.setLastEventReceived(event.toString());
        // A plain case-sensitive substring test with no wildcards.
        if (resultStr.contains(expectedLikeMessage)) { return true; }
        return false;
    }

    @Override
    public String toString() {
        final ToStringBuilder builder = new ToStringBuilder(this, JmixToStringStyle.JMIX_DEFAULT);
        builder.append("Message", expectedLikeMessage);
        return builder.toString();
    }
}
