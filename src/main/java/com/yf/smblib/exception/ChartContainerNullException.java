/*
 * Unchecked exception for a missing chart container. Its four constructors only pass the message
 * and cause on to RuntimeException, so callers need not declare it.
 */
package com.yf.smblib.exception;

public class ChartContainerNullException extends RuntimeException {
    public ChartContainerNullException() {
        super();
    }

    public ChartContainerNullException(String detailedMessage) {
        super(detailedMessage);
    }

    public ChartContainerNullException(String detailedMessage, Throwable throwable) {
        super(detailedMessage, throwable);
    }

    public ChartContainerNullException(Throwable throwable) {
        super(throwable);
    }
}
