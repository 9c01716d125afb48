package kacang.services.scheduling;

/**
 * Exception class for thrown by scheduling service.
 *
 */
public class SchedulingException extends Exception {

    public SchedulingException() {
    }

    /**
     * The detail text is returned by getMessage().
     */
    public SchedulingException (String detail) {
        super(detail);
    }


}
