/*
 * An unchecked exception that carries a numeric code with its message.
 */
package unnamed;

public class ServiceException extends RuntimeException {
    public final int code;

    public ServiceException(int code, String message) {
        super(message);
        this.code = code;
    }
}
