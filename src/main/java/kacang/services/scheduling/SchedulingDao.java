package kacang.services.scheduling;

import kacang.model.DaoException;
import kacang.model.DataSourceDao;

/**
 * Creates the database tables and lock rows used by the Quartz JDBC job store.
 *
 */
public class SchedulingDao extends DataSourceDao {
    /**
     * Creates tables in DB if they are not yet created, and adds missing columns
     * to existing tables.
     * @throws DaoException
     */
    public void init() throws DaoException
    {
        // Each statement has its own try, so one failure never stops the rest from running and
        // init can be called again on an existing schema. Tables with foreign keys are created
        // after the tables they reference.
        try {
            super.update("CREATE TABLE QRTZ_JOB_DETAILS\n" +
            "  (\n" +
            "    JOB_NAME  VARCHAR(80) NOT NULL,\n" +
            "    JOB_GROUP VARCHAR(80) NOT NULL,\n" +
            "    DESCRIPTION VARCHAR(120) NULL,\n" +
            "    JOB_CLASS_NAME   VARCHAR(128) NOT NULL,\n" +
            "    IS_DURABLE VARCHAR(1) NOT NULL,\n" +
            "    IS_VOLATILE VARCHAR(1) NOT NULL,\n" +
            "    IS_STATEFUL VARCHAR(1) NOT NULL,\n" +
            "    REQUESTS_RECOVERY VARCHAR(1) NOT NULL,\n" +
            "    JOB_DATA LONGBLOB NULL,\n" +
            "    PRIMARY KEY (JOB_NAME,JOB_GROUP)\n" +
            ")", null);
        }
        catch (DaoException ex) {
            // Assume that table already exists, and not create again
        }

        try {
            super.update("CREATE TABLE QRTZ_JOB_LISTENERS\n" +
            "  (\n" +
            "    JOB_NAME  VARCHAR(80) NOT NULL,\n" +
            "    JOB_GROUP VARCHAR(80) NOT NULL,\n" +
            "    JOB_LISTENER VARCHAR(80) NOT NULL,\n" +
            "    PRIMARY KEY (JOB_NAME,JOB_GROUP,JOB_LISTENER),\n" +
            "    FOREIGN KEY (JOB_NAME,JOB_GROUP)\n" +
            "        REFERENCES QRTZ_JOB_DETAILS(JOB_NAME,JOB_GROUP)\n" +
            ")", null);
        }
        catch (DaoException ex) {
            // Assume that table already exists, and not create again
        }

        // Must follow QRTZ_JOB_DETAILS, whose key this table references, and must precede the
        // simple, cron, blob and listener trigger tables that reference it.
        try {
            super.update("CREATE TABLE QRTZ_TRIGGERS\n" +
            "  (\n" +
            "    TRIGGER_NAME VARCHAR(80) NOT NULL,\n" +
            "    TRIGGER_GROUP VARCHAR(80) NOT NULL,\n" +
            "    JOB_NAME  VARCHAR(80) NOT NULL,\n" +
            "    JOB_GROUP VARCHAR(80) NOT NULL,\n" +
            "    IS_VOLATILE VARCHAR(1) NOT NULL,\n" +
            "    DESCRIPTION VARCHAR(120) NULL,\n" +
            "    NEXT_FIRE_TIME BIGINT(13) NULL,\n" +
            "    PREV_FIRE_TIME BIGINT(13) NULL,\n" +
            "    TRIGGER_STATE VARCHAR(16) NOT NULL,\n" +
            "    TRIGGER_TYPE VARCHAR(8) NOT NULL,\n" +
            "    START_TIME BIGINT(13) NOT NULL,\n" +
            "    END_TIME BIGINT(13) NULL,\n" +
            "    CALENDAR_NAME VARCHAR(80) NULL,\n" +
            "    MISFIRE_INSTR SMALLINT(2) NULL,\n" +
            "    PRIMARY KEY (TRIGGER_NAME,TRIGGER_GROUP),\n" +
            "    FOREIGN KEY (JOB_NAME,JOB_GROUP)\n" +
            "        REFERENCES QRTZ_JOB_DETAILS(JOB_NAME,JOB_GROUP)\n" +
            ")", null);
        }
        catch (DaoException ex) {
            // Assume that table already exists, and not create again
        }

        // The UPDATE shares this try, so it runs only when the ALTER succeeds, that is, once, when
        // the column is first added. Rows already present then get priority 5 instead of NULL.
        try {
            super.update("ALTER TABLE QRTZ_TRIGGERS ADD PRIORITY INTEGER", null);
            super.update("UPDATE QRTZ_TRIGGERS SET PRIORITY = 5 WHERE PRIORITY IS NULL", null);
        }
        catch (DaoException ex) {
            // Assume that column already exists, and not create again
        }

        // JOB_DATA is not in the CREATE above, so it is added here for both new and older tables.
        try {
            super.update("ALTER TABLE QRTZ_TRIGGERS ADD JOB_DATA BLOB", null);
        }
        catch (DaoException ex) {
            // Assume that column already exists, and not create again
        }

        try {
            super.update("CREATE TABLE QRTZ_SIMPLE_TRIGGERS\n" +
            "  (\n" +
            "    TRIGGER_NAME VARCHAR(80) NOT NULL,\n" +
            "    TRIGGER_GROUP VARCHAR(80) NOT NULL,\n" +
            "    REPEAT_COUNT BIGINT(7) NOT NULL,\n" +
            "    REPEAT_INTERVAL BIGINT(12) NOT NULL,\n" +
            "    TIMES_TRIGGERED BIGINT(7) NOT NULL,\n" +
            "    PRIMARY KEY (TRIGGER_NAME,TRIGGER_GROUP),\n" +
            "    FOREIGN KEY (TRIGGER_NAME,TRIGGER_GROUP)\n" +
            "        REFERENCES QRTZ_TRIGGERS(TRIGGER_NAME,TRIGGER_GROUP)\n" +
            ")", null);
        }
        catch (DaoException ex) {
            // Assume that table already exists, and not create again
        }

        try {
            super.update("CREATE TABLE QRTZ_CRON_TRIGGERS\n" +
            "  (\n" +
            "    TRIGGER_NAME VARCHAR(80) NOT NULL,\n" +
            "    TRIGGER_GROUP VARCHAR(80) NOT NULL,\n" +
            "    CRON_EXPRESSION VARCHAR(80) NOT NULL,\n" +
            "    TIME_ZONE_ID VARCHAR(80),\n" +
            "    PRIMARY KEY (TRIGGER_NAME,TRIGGER_GROUP),\n" +
            "    FOREIGN KEY (TRIGGER_NAME,TRIGGER_GROUP)\n" +
            "        REFERENCES QRTZ_TRIGGERS(TRIGGER_NAME,TRIGGER_GROUP)\n" +
            ")", null);
        }
        catch (DaoException ex) {
            // Assume that table already exists, and not create again
        }

        try {
            super.update("CREATE TABLE QRTZ_BLOB_TRIGGERS\n" +
            "  (\n" +
            "    TRIGGER_NAME VARCHAR(80) NOT NULL,\n" +
            "    TRIGGER_GROUP VARCHAR(80) NOT NULL,\n" +
            "    BLOB_DATA BLOB NULL,\n" +
            "    PRIMARY KEY (TRIGGER_NAME,TRIGGER_GROUP),\n" +
            "    FOREIGN KEY (TRIGGER_NAME,TRIGGER_GROUP)\n" +
            "        REFERENCES QRTZ_TRIGGERS(TRIGGER_NAME,TRIGGER_GROUP)\n" +
            ")", null);
        }
        catch (DaoException ex) {
            // Assume that table already exists, and not create again
        }

        try {
            super.update("CREATE TABLE QRTZ_TRIGGER_LISTENERS\n" +
            "  (\n" +
            "    TRIGGER_NAME  VARCHAR(80) NOT NULL,\n" +
            "    TRIGGER_GROUP VARCHAR(80) NOT NULL,\n" +
            "    TRIGGER_LISTENER VARCHAR(80) NOT NULL,\n" +
            "    PRIMARY KEY (TRIGGER_NAME,TRIGGER_GROUP,TRIGGER_LISTENER),\n" +
            "    FOREIGN KEY (TRIGGER_NAME,TRIGGER_GROUP)\n" +
            "        REFERENCES QRTZ_TRIGGERS(TRIGGER_NAME,TRIGGER_GROUP)\n" +
            ")", null);
        }
        catch (DaoException ex) {
            // Assume that table already exists, and not create again
        }

        try {
            super.update("CREATE TABLE QRTZ_CALENDARS\n" +
            "  (\n" +
            "    CALENDAR_NAME  VARCHAR(80) NOT NULL,\n" +
            "    CALENDAR BLOB NOT NULL,\n" +
            "    PRIMARY KEY (CALENDAR_NAME)\n" +
            ")", null);
        }
        catch (DaoException ex) {
            // Assume that table already exists, and not create again
        }

        try {
            super.update("CREATE TABLE QRTZ_PAUSED_TRIGGER_GRPS\n" +
            "  (\n" +
            "    TRIGGER_GROUP  VARCHAR(80) NOT NULL, \n" +
            "    PRIMARY KEY (TRIGGER_GROUP)\n" +
            ")", null);
        }
        catch (DaoException ex) {
            // Assume that table already exists, and not create again
        }

        try {
            super.update("CREATE TABLE QRTZ_FIRED_TRIGGERS\n" +
            "  (\n" +
            "    ENTRY_ID VARCHAR(95) NOT NULL,\n" +
            "    TRIGGER_NAME VARCHAR(80) NOT NULL,\n" +
            "    TRIGGER_GROUP VARCHAR(80) NOT NULL,\n" +
            "    IS_VOLATILE VARCHAR(1) NOT NULL,\n" +
            "    INSTANCE_NAME VARCHAR(80) NOT NULL,\n" +
            "    FIRED_TIME BIGINT(13) NOT NULL,\n" +
            "    STATE VARCHAR(16) NOT NULL,\n" +
            "    JOB_NAME VARCHAR(80) NULL,\n" +
            "    JOB_GROUP VARCHAR(80) NULL,\n" +
            "    IS_STATEFUL VARCHAR(1) NULL,\n" +
            "    REQUESTS_RECOVERY VARCHAR(1) NULL,\n" +
            "    PRIMARY KEY (ENTRY_ID)\n" +
            ")", null);
        }
        catch (DaoException ex) {
            // Assume that table already exists, and not create again
        }

        // No backfill follows, so fired-trigger rows that existed before the column was added keep
        // a NULL priority.
        try {
            super.update("ALTER TABLE QRTZ_FIRED_TRIGGERS ADD PRIORITY INTEGER", null);
        }
        catch (DaoException ex) {
            // Assume that column already exists, and not create again
        }

        try {
            super.update("CREATE TABLE QRTZ_SCHEDULER_STATE\n" +
            "  (\n" +
            "    INSTANCE_NAME VARCHAR(80) NOT NULL,\n" +
            "    LAST_CHECKIN_TIME BIGINT(13) NOT NULL,\n" +
            "    CHECKIN_INTERVAL BIGINT(13) NOT NULL,\n" +
            "    RECOVERER VARCHAR(80) NULL,\n" +
            "    PRIMARY KEY (INSTANCE_NAME)\n" +
            ")", null);
        }
        catch (DaoException ex) {
            // Assume that table already exists, and not create again
        }
        // RECOVERER is already in the CREATE above, so this only changes tables created without
        // it. On a new table it fails and is ignored.
        try {
            super.update("ALTER TABLE QRTZ_SCHEDULER_STATE ADD RECOVERER VARCHAR(80)", null);
        }
        catch (DaoException ex) {
            // Assume that column already exists, and not create again
        }

        // LOCK_NAME is the primary key, so inserting a lock name a second time fails.
        try {
            super.update("CREATE TABLE QRTZ_LOCKS\n" +
            "  (\n" +
            "    LOCK_NAME  VARCHAR(40) NOT NULL, \n" +
            "    PRIMARY KEY (LOCK_NAME)\n" +
            ")" , null);
        }
        catch (DaoException ex) {
            // Assume that table already exists, and not create again
        }

        // All five inserts share one try. Once one fails, for example on a duplicate key, the
        // inserts after it are not attempted.
        try {
            super.update("INSERT INTO QRTZ_LOCKS values('TRIGGER_ACCESS')", null);
            super.update("INSERT INTO QRTZ_LOCKS values('JOB_ACCESS')", null);
            super.update("INSERT INTO QRTZ_LOCKS values('CALENDAR_ACCESS')", null);
            super.update("INSERT INTO QRTZ_LOCKS values('STATE_ACCESS')", null);
            super.update("INSERT INTO QRTZ_LOCKS values('MISFIRE_ACCESS')", null);
        }
        catch (DaoException ex) {
            // Assume that lock rows already exist, and not insert again
        }
    }



}
