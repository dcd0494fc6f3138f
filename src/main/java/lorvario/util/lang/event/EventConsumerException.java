package lorvario.util.lang.event;

/**
 * Thrown when an event consumer fails and the failure policy is to throw.
 */
public class EventConsumerException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    public EventConsumerException(String message, Throwable cause) {
        super(message, cause);
    }
}
