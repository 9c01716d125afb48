package kacang.services.security;

/**
 * An interface to listen to security events.
 */

public interface SecurityEventListener {
    /**
     * Receives one event per call, and the event's property map may be null.
     */
    public void handleSecurityEvent(SecurityEvent event);
}
