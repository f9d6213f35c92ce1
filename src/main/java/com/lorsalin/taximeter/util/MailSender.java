/*
 * Sends plain-text email through a JavaMail Session built from caller-supplied properties, with
 * the sender itself acting as the Authenticator that hands the stored username and password to the
 * session when it needs credentials. sendMail wraps the body in the nested in-memory DataSource,
 * sets sender, subject and recipients, and passes the finished message to Transport.
 */
package com.lorsalin.taximeter.util;

import javax.activation.DataHandler;
import javax.activation.DataSource;
import javax.mail.Authenticator;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.PasswordAuthentication;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Properties;

public class MailSender extends Authenticator {
    private String username, password;
    private Session session;
    
    public MailSender(String username, String password, Properties props) {
        this.username = username;
        this.password = password;
        
        // Passing this as the authenticator means the session calls getPasswordAuthentication
        // below for credentials; Session.getInstance builds a new session for this sender instead
        // of sharing the default one.
        session = Session.getInstance(props, this);
    }

    @Override
    protected PasswordAuthentication getPasswordAuthentication() {
        return new PasswordAuthentication(username, password);
    }
    
    /**
     * synchronized serializes sends through one instance, which reuses its single Session for
     * every call.
     */
    public synchronized void sendMail(String subject, String body, String from, String recipients) throws MessagingException {
        MimeMessage message = new MimeMessage(session);
        // getBytes() encodes with the platform default charset, and the declared type is
        // text/plain with no charset parameter.
        DataHandler msg = new DataHandler(new ByteArrayDataSource(body.getBytes(), "text/plain"));
        
        message.setFrom(new InternetAddress(from));
        message.setSubject(subject);
        message.setDataHandler(msg);
        
        // A comma at index 0 takes the single-address branch; a comma anywhere later sends the
        // whole string through InternetAddress.parse.
        if (recipients.indexOf(',') > 0) {
            message.setRecipients(Message.RecipientType.TO, InternetAddress.parse(recipients));
        } else {
            message.setRecipient(Message.RecipientType.TO, new InternetAddress(recipients));
        }
        
        Transport.send(message);
    }
    
    public class ByteArrayDataSource implements DataSource {
        private byte[] data;
        private String contentType;
        
        public ByteArrayDataSource(byte[] data, String type) {
            // The array is kept by reference; changing it after construction changes what getInputStream()
            // returns.
            this.data = data;
            this.contentType = type;
        }

        @Override
        public String getContentType() {
            // A null type falls back to the generic binary content type.
            return (contentType == null) ? "application/octet-stream" : contentType;
        }

        @Override
        public InputStream getInputStream() {
            // Each call returns a fresh stream positioned at byte 0, so the content can be read
            // more than once.
            return new ByteArrayInputStream(this.data);
        }

        @Override
        public String getName() {
            return "ByteArrayDataSource";
        }

        @Override
        public OutputStream getOutputStream() throws IOException {
            // The source is read-only, so any attempt to write to it fails.
            throw new IOException("Not supported");
        }
    }
}
