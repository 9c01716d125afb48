/*
 * Sends email through JavaMail using connection settings read from application properties. The
 * constructor resolves sender, protocol, host, port, user and STARTTLS values, falling back to
 * defaults when a property is null or blank. It feeds them into a SessionBuilder and picks an
 * authenticated or plain MessageTransport depending on whether both user and password are set.
 * Each sendEmailNow call builds a fresh Session, creates a MimeMessage bound to it through
 * createMessage, and hands both to the chosen transport, turning any failure into a false return.
 */
package kacang.services.mail;

import com.sun.mail.util.MailSSLSocketFactory;

import java.security.GeneralSecurityException;
import java.util.Date;
import java.util.Properties;

import javax.mail.Address;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;

import kacang.Application;
import kacang.util.Log;

/**
 * I handle sending email and setup of connections.
 */
public class MailHandler {
    /**
     * Fallbacks used by the constructor when the matching application property is null or
     * whitespace only.
     */
    private static final String DEFAULT_PROTOCOL = "smtp";
    private static final String DEFAULT_HOST = "localhost";
    private static final String DEFAULT_PORT = "25";
    private static final String DEFAULT_SENDER = "DoNotReply";

    /**
     * Keys looked up in the application properties; user, password and STARTTLS have no defaults
     * and are left out of the session when blank.
     */
    public static final String PROPERTY_MAILER_PROTOCOL = "util.mailer.transport";
    public static final String PROPERTY_SMTP_SERVER = "util.mailer.smtp";
    public static final String PROPERTY_SMTP_PORT = "util.mailer.port";
    public static final String PROPERTY_EMAIL_SENDER = "util.mailer.sender";
    public static final String PROPERTY_SMTP_AUTHENTICATE = "util.mailer.authenticate";
    public static final String PROPERTY_SMTP_USER = "util.mailer.user";
    public static final String PROPERTY_SMTP_PASSWORD = "util.mailer.password";
    public static final String PROPERTY_SMTP_STARTTLS = "util.mailer.starttls";

    /**
     * Chosen once in the constructor and reused for every send.
     */
    private MessageTransport messageTransport;
    private String defaultSender;
    /**
     * Accumulates the JavaMail properties; build() is called on every send, so each message gets
     * its own Session.
     */
    private SessionBuilder sessionBuilder;

    /**
     * Leaves all three fields null; only the Application constructor populates them.
     */
    protected MailHandler(){}

    /**
     * Create and configure the mail handler from the application's properties.
     */
    protected MailHandler(Application app) {
        defaultSender = isNotEmpty(app.getProperty(PROPERTY_EMAIL_SENDER)) ? app.getProperty(PROPERTY_EMAIL_SENDER) : DEFAULT_SENDER;

        String sProtocol = isNotEmpty(app.getProperty(PROPERTY_MAILER_PROTOCOL)) ? app.getProperty(PROPERTY_MAILER_PROTOCOL) : DEFAULT_PROTOCOL;
        String sPort = isNotEmpty(app.getProperty(PROPERTY_SMTP_PORT)) ? app.getProperty(PROPERTY_SMTP_PORT) : DEFAULT_PORT;
        String sHost = isNotEmpty(app.getProperty(PROPERTY_SMTP_SERVER)) ? app.getProperty(PROPERTY_SMTP_SERVER) : DEFAULT_HOST;
        String sUser = app.getProperty(PROPERTY_SMTP_USER);
        String sPassword = app.getProperty(PROPERTY_SMTP_PASSWORD);

        // The builder gets the resolved protocol first because every later key is formatted with
        // it, e.g. protocol smtps and host localhost give mail.smtps.host=localhost.
        sessionBuilder = new SessionBuilder(sProtocol);
        // The user is passed even when no password is set, and startTls receives the raw property,
        // which the builder skips if blank.
        sessionBuilder
            .host(sHost)
            .port(sPort)
            .user(sUser)
            .startTls(app.getProperty(PROPERTY_SMTP_STARTTLS));

        // Credentials are used only when both are non-blank; with a user but no password the plain
        // transport is chosen and no login happens.
        if (isNotEmpty(sUser) && isNotEmpty(sPassword)) {
            messageTransport = new AuthenticatedTransport(sUser, sPassword);
        } else {
            messageTransport = new SimpleTransport();
        }
    }

    /** Creates a new handler configured from the current application. */
    public static MailHandler getInstance() {
        // Nothing is cached: every call reads the properties again and returns a new handler.
        return new MailHandler(Application.getInstance());
    }

    /**
     * Completes the sending of an email and logs how long it took.
     * @param smtpServer not used; the host comes from the application properties.
     * @param isHtml Indicates that the body will be html text.
     * @param fromEmail There is a default specified in the properties file.
     * @return true for success, false for failure.
     */
    public boolean sendEmailNow(String smtpServer, boolean isHtml, String fromEmail, String toEmail, String ccEmail, String bccEmail,
                                String subject, String content)
    {
        // The start time feeds both the success and the error log lines, so the elapsed
        // milliseconds cover building and sending the message.
        long startTime = System.currentTimeMillis();
        MimeMessage msg = null;

        Log.getLog(getClass()).debug("Send email is running");

        // Built before the message because the message must be created against this same Session
        // for the transport to use its host, port and protocol settings.
        Session session = sessionBuilder.build();

        try {
            msg = createMessage(session, fromEmail, toEmail, ccEmail, bccEmail, subject, content, isHtml);
            getLogger().debug("Sending email message [" + subject + "] sent to [" + toEmail + "]");
            messageTransport.send(msg, session);
            getLogger().debug("Send email completed successfully in " + (System.currentTimeMillis() - startTime) + "ms");

            return true;
        } catch (Exception e) {
            getLogger().error("Send email completed with error in " + (System.currentTimeMillis() - startTime) + "ms", e);
        }

        return false;
    }

    /**
     * Builds a complete message ready for a transport, throwing MessagingException, for example on
     * a malformed address, instead of returning null.
     */
    protected MimeMessage createMessage(Session session, String fromEmail, String toEmail, String ccEmail, String bccEmail, String subject, String content, boolean isHtml) throws MessagingException
    {
        MimeMessage msg = new MimeMessage(session);

        // A null or blank fromEmail falls back to the configured sender, which itself defaults to
        // DoNotReply.
        String sender = isNotEmpty(fromEmail) ? fromEmail : defaultSender;

        msg.setFrom(new InternetAddress(sender));

        // Each recipient argument is optional: null skips that header, otherwise the string may
        // hold several comma-separated addresses parsed into one array.
        if (toEmail != null)
        {
            // set the recipients of the mail
            Address toAddresses[] = InternetAddress.parse(toEmail);
            msg.setRecipients(Message.RecipientType.TO, toAddresses);
        }


        if (ccEmail != null)
        {
            // set the recipients of the mail
            Address ccAddresses[] = InternetAddress.parse(ccEmail);
            msg.setRecipients(Message.RecipientType.CC, ccAddresses);
        }


        // BCC addresses are still set on the message, since AuthenticatedTransport delivers to
        // getAllRecipients, which includes them.
        if (bccEmail != null)
        {
            // set the recipients of the mail
            Address bccAddresses[] = InternetAddress.parse(bccEmail);
            msg.setRecipients(Message.RecipientType.BCC, bccAddresses);
        }

        msg.setSubject(subject, "UTF8");

        // HTML bodies get an explicit text/html content type in UTF-8; plain bodies use setText,
        // which makes a text/plain body in the given charset.
        if (isHtml)
        {
                msg.setContent(content, "text/html; charset=\"utf-8\"");
        }
        else
        {
                        msg.setText(content, "UTF8");
        }

        msg.setSentDate(new Date());

        // Updates headers derived from the content, such as Content-Type and Message-ID, before
        // the message is sent.
        msg.saveChanges();

        return msg;
    }

    /**
     * Package-private accessors expose the resolved configuration; getSession builds a new Session
     * on each call, just as a send does.
     */
    MessageTransport getMessageTransport() {
        return messageTransport;
    }

    Session getSession() {
        return sessionBuilder.build();
    }

    String getDefaultSender() {
        return defaultSender;
    }

    /**
     * A small builder class to build the javmail session based on the
     * application properties.
     */
    private class SessionBuilder {
        /**
         * Templates whose %s is replaced by the protocol name, so the same builder produces smtp
         * or smtps keys.
         */
        private static final String JAVAMAIL_PROPERTY_PROTOCOL = "mail.transport.protocol";
        private static final String JAVAMAIL_PROPERTY_HOST = "mail.%s.host";
        private static final String JAVAMAIL_PROPERTY_PORT = "mail.%s.port";
        private static final String JAVAMAIL_PROPERTY_USER = "mail.%s.user";
        private static final String JAVAMAIL_PROPERTY_STARTTLS = "mail.%s.starttls.enable";

        /**
         * Mutated by each setter and again by build().
         */
        private Properties props;
        private String protocol;

        /**
         * @param protocol build the properties for this protocol.
         */
        public SessionBuilder(String protocol) {
            // The protocol is stored before any setter runs because addProperty formats every key
            // with it.
            this.protocol = protocol;
            props = new Properties();
            props.setProperty(JAVAMAIL_PROPERTY_PROTOCOL, protocol);
        }

        /**
         * Set the properties related to the smtp host
         */
        public SessionBuilder host(String host) {
            addProperty(JAVAMAIL_PROPERTY_HOST, host);
            return this;
        }

        /**
         * Add the properties related to the smtp port
         */
        public SessionBuilder port(String port) {
            addProperty(JAVAMAIL_PROPERTY_PORT, port);
            return this;
        }

        /**
         * Adds the properties related to the smtp user.
         */
        public SessionBuilder user(String user) {
            addProperty(JAVAMAIL_PROPERTY_USER, user);
            return this;
        }

        /**
         * Adds the properties related to the use of start tls
         * @param flag The string value 'true' indicates its usage.
         */
        public SessionBuilder startTls(String flag) {
            addProperty(JAVAMAIL_PROPERTY_STARTTLS, flag);
            return this;
        }

        /**
         * Null or blank values are skipped so JavaMail's own defaults apply; e.g. template
         * mail.%s.port with protocol smtp and data 25 sets mail.smtp.port=25, while data of spaces
         * sets nothing.
         */
        private void addProperty(String template, String data) {
            if (isNotEmpty(data)) {
                props.setProperty(String.format(template, protocol), data);
            }
        }

        public Session build() {
            // Only for smtps, compared case-insensitively, is an SSL socket factory added.
            if (protocol.toLowerCase().equals("smtps")) {
                try {
                    MailSSLSocketFactory socketFactory = new MailSSLSocketFactory();
                    props.put("mail.smtps.ssl.socketFactory", socketFactory);
                } catch (GeneralSecurityException e) {
                    getLogger().error("Error creating SSL Socket Factory", e);
                }
            }

            // Returns a new Session built from whatever props hold at this moment.
            return Session.getInstance(props);
        }
    }

    /**
     * Strategy for delivering a built message; the handler picks one implementation in its
     * constructor.
     */
    interface MessageTransport {
        public void send(Message msg, Session session) throws MessagingException;
    }

    class SimpleTransport implements MessageTransport {
        public void send(Message msg, Session session) throws MessagingException {
            getLogger().debug("Simple Message Send");
            // The static send connects with the settings of the message's own Session and no
            // credentials.
            Transport.send(msg);
        }
    }

    class AuthenticatedTransport implements MessageTransport {
        String username;
        String password;

        public AuthenticatedTransport(String username, String password) {
            this.username = username;
            this.password = password;
        }

        public void send(Message msg, Session session) throws MessagingException {
            getLogger().debug("Authenticated Message Send");
            Transport transport = null;
            try {
                // getTransport picks the provider from mail.transport.protocol in the session, and
                // connect then uses the session's host and port with these credentials.
                transport = session.getTransport();
                transport.connect(username, password);
                transport.sendMessage(msg, msg.getAllRecipients());
            } catch (MessagingException e) {
                // Any failure from lookup, connect or send is rethrown with a fixed message and
                // the original as cause, which sendEmailNow then logs.
                throw new MessagingException("Authenticated message sending failed.", e);
            } finally {
                // Null when getTransport itself failed; otherwise the connection is closed whether
                // or not sending succeeded.
                if (null != transport) {
                    transport.close();
                }
            }
        }
    }

    /**
     * Whitespace-only counts as empty, so a property set to spaces behaves like an unset one.
     */
    private boolean isNotEmpty(String str) {
        return null != str && str.trim().length() > 0;
    }

    private boolean isEmpty(String str) {
        return !isNotEmpty(str);
    }

    /**
     * Logs under the runtime class, so a subclass logs under its own name.
     */
    private Log getLogger() {
        return Log.getLog(getClass());
    }
}
