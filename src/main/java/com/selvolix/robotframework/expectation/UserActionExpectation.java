/*
 * Checks a user-action event against an expected code and message, logging each event it inspects,
 * and renders both expected values through toString for reports.
 */
package com.selvolix.robotframework.expectation;

import com.selvolix.jmix.logging.ILogger;
import com.selvolix.jmix.logging.JmixToStringStyle;
import com.selvolix.jmix.platform.publish.messagequeue.IUserAction;
import com.selvolix.robotframework.base.MkvLibraryLogFactory;
import com.selvolix.robotframework.base.event.UserActionEvent;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.ToStringBuilder;

public class UserActionExpectation extends BaseExpectation<UserActionEvent> {
	private final static String LOGGER_KEY="UserActionExpectation";
	private final ILogger logger;
	private final String userActionMessage;
	private final Integer userActionCode;

	public UserActionExpectation(Integer userActionCode, String userActionMessage) {
		this(new MkvLibraryLogFactory().createLogger(), userActionCode, userActionMessage);
	}
	
	public UserActionExpectation(ILogger logger, Integer userActionCode, String userActionMessage) {
		this.logger = logger;
		this.userActionCode = userActionCode;
		this.userActionMessage = userActionMessage;
	}	

	@Override
	public boolean verify(UserActionEvent event) {
		// Logging happens before the comparison, so every event offered is recorded whether it
		// matches or not.
		logger.key(LOGGER_KEY).action("Verified").
		token("Event", event.getEvent().getUserMessage()).
		end();
		IUserAction userAction = event.getEvent();
		return new EqualsBuilder()
			.append(userAction.getUserCode().intValue(), userActionCode.intValue())
			.append(userAction.getUserMessage(), userActionMessage)
			.isEquals();
	}

	@Override
	 public String toString() {
        ToStringBuilder sb = 
        		new ToStringBuilder(this, JmixToStringStyle.JMIX_DEFAULT);
        sb.append("User Action Code", userActionCode);
        sb.append("User Action Message", userActionMessage);
        return sb.toString();
	 }
}
