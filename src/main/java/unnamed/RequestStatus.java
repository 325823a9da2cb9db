/*
 * Records the outcome of a single run: success until an exception is stored. getCode turns the
 * stored exception into a number.
 */
package unnamed;

/**
 * Outcome of running a request on the network: success unless an exception was set.
 */
public class RequestStatus {
    private Exception exception = null;

    public void setException(Exception exception) {
        this.exception = exception;
    }

    public Exception getException() {
        return exception;
    }

    public boolean isSuccess() {
        return exception == null;
    }

    // The callers name this check several ways.
    public boolean isSuccessful() {
        return isSuccess();
    }

    public boolean isOk() {
        return isSuccess();
    }

    /**
     * 0 on success, the exception's error code, or 2 for an exception without one.
     */
    public int getCode() {
        // Examples: no exception gives 0; an ErrorCodeException carrying 5 gives 5; an IOException
        // gives 2. An ErrorCodeException that carries 0 also gives 0, although isSuccess is then
        // false.
        if (exception == null) {
            return 0;
        }
        if (exception instanceof ErrorCodeException) {
            return ((ErrorCodeException) exception).getErrorCode();
        }
        return 2;
    }

    public int getErrorCode() {
        return getCode();
    }
}
