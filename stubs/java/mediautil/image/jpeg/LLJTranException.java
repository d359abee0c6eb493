/*
 * Stand-in for the exception of the mediautil JPEG transformer (not served by any registry):
 * raised when a JPEG can't be read.
 */
package mediautil.image.jpeg;

public class LLJTranException extends Exception {
    public LLJTranException(String message) {
        super(message);
    }

    public LLJTranException(String message, Throwable cause) {
        super(message, cause);
    }
}
