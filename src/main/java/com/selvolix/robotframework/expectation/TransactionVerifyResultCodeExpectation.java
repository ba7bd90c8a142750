/*
 * Matches a transaction return event by error code alone, ignoring the message.
 */
package com.selvolix.robotframework.expectation;

import com.selvolix.jmix.logging.JmixToStringStyle;
import com.selvolix.robotframework.base.event.TransactionReturnEvent;

import org.apache.commons.lang.builder.ToStringBuilder;

public final class TransactionVerifyResultCodeExpectation extends BaseExpectation<TransactionReturnEvent> {

    final private int pCode;

    public TransactionVerifyResultCodeExpectation(int pCode) {
        super(true);
        this.pCode = pCode;
    }

    @Override
    public boolean verify(TransactionReturnEvent event) {
        // The event text is stored before comparing so a failed check can show what arrived.
        this.setLastEventReceived(event.toString());
        if (pCode == event.getErrorCode()) { return true; }
        return false;
    }

    @Override
    public String toString() {
        final ToStringBuilder builder = new ToStringBuilder(this, JmixToStringStyle.JMIX_DEFAULT);
        builder.append("ExpectedCode", pCode);
        return builder.toString();
    }
}
