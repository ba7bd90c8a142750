/*
 * Runtime failure whose message gets a not-registered prefix unless the platform registration is
 * confirmed OK.
 */
package com.selvolix.robotframework.exception;

import com.selvolix.mkv.Mkv;
import com.selvolix.mkv.enums.MkvRegistrationStatus;

public class FailureException extends RuntimeException {
	private static final long serialVersionUID = -102429471059935764L;

	private static final String ROBOT_NOT_REGISTERED_MESSAGE = "RF NotRegistered";

	public FailureException(String message) {
		super( getRealMessage(message));
	}

	public FailureException(String message, Throwable cause) {
		super( getRealMessage(message), cause);
	}
	
	/**
	 * The message passes unchanged when an Mkv instance exists with status OK, or when it already
	 * starts with the prefix, so it is never tagged twice; otherwise "Timed out" becomes "RF
	 * NotRegistered - Timed out".
	 */
	private static String getRealMessage(String message) {
		if (Mkv.getInstance() != null && Mkv.getInstance().getPlatform().getRegistrationStatus() == MkvRegistrationStatus.OK
				|| message.startsWith(ROBOT_NOT_REGISTERED_MESSAGE)) {
			return message;
		} else {
			return ROBOT_NOT_REGISTERED_MESSAGE + " - " + message;
		}
	}
}
