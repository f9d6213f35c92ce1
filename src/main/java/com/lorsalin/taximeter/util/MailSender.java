package com.lorsalin.taximeter.util;

import d.a.d_2;
import d.b.h_2;
import d.b.i_2;
import d.b.m;
import d.b.q;
import d.b.s;
import d.b.v.f_2;
import d.b.v.k;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.Properties;

public class MailSender extends d.b.c_2 {
    private String username, password;
    private q session;
    
    public MailSender(String username, String password, Properties props) {
        this.username = username;
        this.password = password;
        
        session = q.f(props, this);
    }

    @Override
    protected m a() {
        return new m(username, password);
    }
    
    /**
     * Synchronized, so concurrent calls on one instance run one after another.
     */
    public synchronized void sendMail(String subject, String body, String from, String recipients) throws i_2 {
        k message = new k(session);
        // getBytes() encodes the body with the platform default charset.
        d_2 msg = new d_2(new ByteArrayDataSource(body.getBytes(), "text/plain"));
        
        message.r(new f_2(from));
        message.s(subject);
        message.q(msg);
        
        // A comma at index 0 takes the single-address branch; a comma anywhere later sends the
        // whole string through f_2.w.
        if (recipients.indexOf(',') > 0) {
            message.k(h_2.a_2.b, f_2.w(recipients));
        } else {
            message.j(h_2.a_2.b, new f_2(recipients));
        }
        
        s.m(message);
    }
    
    public class ByteArrayDataSource implements d.a.f_2 {
        private byte[] data;
        private String contentType;
        
        public ByteArrayDataSource(byte[] data, String type) {
            // The array is kept by reference; changing it after construction changes what b()
            // returns.
            this.data = data;
            this.contentType = type;
        }

        @Override
        public String a() {
            return (contentType == null) ? "application/octet-stream" : contentType;
        }

        @Override
        public InputStream b() {
            // A new stream on every call, so the same bytes can be read more than once.
            return new ByteArrayInputStream(this.data);
        }

        @Override
        public String c() {
            return "ByteArrayDataSource";
        }
    }
}
