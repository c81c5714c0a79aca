/*
 * Checked exception carrying one of the integer error codes declared below, so callers can branch
 * on getErrorCode rather than on message text.
 */
package ru.dorvania.irealtor.tablet.entity;

public class IrealtorException extends Exception {

	//cтатические константы
	public static final int NO_INTERNET = 0;
	public static final int NOT_200 = 1;
	public static final int BAD_CONNECTION = 2;
	public static final int OTHER_EXCEPTION = 3;
	public static final int LOGIN_EXCEPTION = 4;
	public static final int NO_DATA_EXCEPTION = 5;
	public static final int NO_SEARCH_RESULT = 6;
	
	
	private static final long serialVersionUID = 1L;
	private final int errorCode;

	public IrealtorException(int errorCode) {
		this.errorCode = errorCode;
	}

	public IrealtorException(int errorCode, String detailMessage) {
		super(detailMessage);
		this.errorCode = errorCode;
	}
	
	/**
	 * Copies e's message and e's own cause, so e itself does not appear in the cause chain.
	 */
	public IrealtorException(int errorCode, Exception e) {
		super(e.getMessage(), e.getCause());
		this.errorCode = errorCode;
	}

	public int getErrorCode() {
		return errorCode;
	}

}
