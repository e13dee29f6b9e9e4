package stubserver;

/**
 * A refused call: the envelope gets this status (not 1), msg and data.
 */
public class ApiError extends RuntimeException {
    public final int status;
    public final Object data;

    public ApiError(int status, String msg) {
        this(status, msg, null);
    }

    public ApiError(int status, String msg, Object data) {
        super(msg);
        this.status = status;
        this.data = data;
    }
}
