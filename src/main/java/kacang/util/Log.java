package kacang.util;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.Date;

import kacang.Application;
import kacang.services.log.Entry;
import kacang.services.log.LogException;
import kacang.services.log.LogService;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.slf4j.Marker;
import org.slf4j.MarkerFactory;

/**
 * Wrapper for an slf4j logger
 */
public class Log implements Serializable {

    /** Class being logged to.  Used for serializing */
    private Class clazz;
    /** Log class to which to log to. */
    private transient Logger log;

    /**
     * Static factory method to retrieve an instance of Log for logging
     * @param clazz Class which encapsulates this log
     * @return An instance of log.
     */
    public static Log getLog(Class clazz) {
        // Each call builds a new wrapper; callers usually keep the result in a field rather than
        // calling this per message.
        return new Log(clazz);
    }

    protected Log(Class clazz) {
        this.clazz = clazz;
        // The logger is transient, so it is rebuilt in readObject after deserialization.
        this.log = LoggerFactory.getLogger(clazz);
    }

    // Check if log is enabled for each specific level
    public boolean isDebugEnabled(){
        return log.isDebugEnabled();
    }

    public boolean isErrorEnabled(){
        return log.isErrorEnabled();
    }

    /**
     * slf4j has no fatal level, so fatal output is enabled whenever error is.
     */
    public boolean isFatalEnabled(){
        return log.isErrorEnabled();
    }

    public boolean isInfoEnabled(){
        return log.isInfoEnabled();
    }

    public boolean isTraceEnabled(){
        return log.isTraceEnabled();
    }

    public boolean isWarnEnabled(){
        return log.isWarnEnabled();
    }

    public void trace(Object message) {
        // Any message is logged as its String.valueOf text, as in every logging method below.
        log.trace(String.valueOf(message));
    }

    public void trace(Object message, Throwable throwable) {
        log.trace(String.valueOf(message), throwable);
    }

    public void debug(Object message) {
        log.debug(String.valueOf(message));
    }

    public void debug(Object message, Throwable throwable) {
        log.debug(String.valueOf(message), throwable);
    }

    public void info(Object message) {
        log.info(String.valueOf(message));
    }

    public void info(Object message, Throwable throwable) {
        log.info(String.valueOf(message), throwable);
    }

    public void warn(Object message) {
        log.warn(String.valueOf(message));
    }

    public void warn(Object message, Throwable throwable) {
        log.warn(String.valueOf(message), throwable);
    }

    public void error(Object message) {
        log.error(String.valueOf(message));
    }

    public void error(Object message, Throwable throwable) {
        log.error(String.valueOf(message), throwable);
    }

    public void fatal(Object message) {
        // Fatal is logged at error level with a "FATAL" marker, so appenders can tell it apart
        // from plain errors.
        Marker fatal = MarkerFactory.getMarker("FATAL");
        log.error(fatal, String.valueOf(message));

    }

    public void fatal(Object message, Throwable throwable) {
        Marker fatal = MarkerFactory.getMarker("FATAL");
        log.error(fatal, String.valueOf(message), throwable);
    }

    /**
     * Serializes this Log object.  The only value to keep is the Class name since a log can be re-created easily
     * @param out
     * @throws IOException
     */
    private void writeObject(ObjectOutputStream out) throws IOException {
        // Only the class is written; readObject must read the same single object in the same
        // order.
        out.writeObject(clazz);
    }

    /**
     * De-serializes this Log object.  This recreates a log based on the Class name being serializing
     * @param in
     * @throws IOException
     * @throws ClassNotFoundException
     */
    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
        clazz = (Class) in.readObject();
        // Without this the transient logger stays null and every logging call throws
        // NullPointerException.
        log = LoggerFactory.getLogger(clazz);
    }

    /**
     * Writes entry to the LogService.
     * @param entry
     */
    public void write(Entry entry) {
		// Entries are dropped (noted at info) when no LogService is registered. Failures from
		// addEntry are logged, never rethrown to the caller.
		LogService service = (LogService)Application.getInstance().getService(LogService.class);
        if (service != null) {
            try {
                service.addEntry(entry);
            }
            catch (LogException e) {
                error("Error writing log entry "+entry.getEntryId(), e);
            }
        }
        else {
            info("Unable to write log entry "+entry.getEntryId()+". Log service not configured");
        }
    }

    /**
     * Writes entry to the LogService.  This is a more convenient method as the caller does not need to know about
     * creating a Entry object
     * @param date When the log occurred
     * @param objectId The name of this entry
     * @param userId The user who created this log
     * @param label A label to differentiate this log from others
     * @param description A description of what occurred
     * @param ipAddress The ip address from which the log event was initiated
     * @param sessionId The session id for this event
     */
    public void write(Date date, String objectId, String userId, String label, String description, String ipAddress, String sessionId) {
        Entry entry = new Entry();
        // Each entry gets a fresh UUID, and its module is the class this Log was created for.
        entry.setEntryId(UuidGenerator.getInstance().getUuid());
        entry.setEntryDate(date);
        entry.setElementId(objectId);
        entry.setUserId(userId);
        entry.setEntryLabel(label);
        entry.setEntryDescription(description);
        entry.setEntryIp(ipAddress);
        entry.setSessionId(sessionId);
        entry.setModule(clazz.getName());
        write(entry);
    }
}
