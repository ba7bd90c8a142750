/*
 * Matches a transaction return event only when both its error code and its error message equal the
 * expected ones.
 */
package com.selvolix.robotframework.expectation;

import com.selvolix.jmix.logging.JmixToStringStyle;
import com.selvolix.robotframework.base.event.TransactionReturnEvent;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.ToStringBuilder;

public final class TransactionReturnExpectation extends BaseExpectation<TransactionReturnEvent> {

    private final int expectedCode;
    private final String expectedMessage;

    public TransactionReturnExpectation(Integer pExpected, String returnMessage) {
        super(true);
        // Unboxing the Integer here means a null code throws a NullPointerException at
        // construction.
        this.expectedCode = pExpected;
        this.expectedMessage = returnMessage;
    }

    @Override
    public boolean verify(TransactionReturnEvent event) {
        // The event text is kept before comparing, so it is there whether or not the check passes.
        this.setLastEventReceived(event.toString());
        // EqualsBuilder compares with equals, so two null messages count as equal while a null
        // against text does not.
        return new EqualsBuilder().append(event.getErrorCode(), expectedCode)
                                  .append(event.getErrorMessage(), expectedMessage)
                                  .isEquals();
    }

    @Override
    public String toString() {
        final ToStringBuilder builder = new ToStringBuilder(this, JmixToStringStyle.JMIX_DEFAULT);
        builder.append("Code", expectedCode);
        builder.append("Message", expectedMessage);
        return builder.toString();
    }


}
