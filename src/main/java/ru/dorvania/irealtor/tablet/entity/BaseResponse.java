/*
 * Carries either a result or an IrealtorException, so callers check getException before they use
 * getData. The four-argument form can hold both a result and an error.
 */
package ru.dorvania.irealtor.tablet.entity;

/**
 * Response object
 *
 */
public class BaseResponse<D> {
    /** Response data object */
    private final D data;
    /** Exception */
    private final IrealtorException exception;

    public BaseResponse(D data) {
        this.data = data;
        this.exception = null;
    }

    public BaseResponse(int errorCodeResId, Exception e) {
        this.data = null;
        // Wraps the cause together with a string resource id that describes the error.
        this.exception = new IrealtorException(errorCodeResId, e);
    }

    public BaseResponse(IrealtorException ex) {
        this.data = null;
        this.exception = ex;
    }

    public BaseResponse(D data, IrealtorException ex) {
        this.data = data;
        this.exception = ex;
    }

    /**
     * @return exception object or null if exception not created
     */
    public IrealtorException getException() {
        return exception;
    }

    public D getData() {
        return data;
    }
}
