/*
 * Sends mail through the notifier to an in-process GreenMail SMTP server, and checks both what
 * arrives and which listener callback fires. The listener records each callback as sent or failed
 * in events, so a test compares the whole sequence as one string. A fresh server is started before
 * each test and stopped after it.
 */
package org.pelbevel.grid.util;

import static org.junit.Assert.*;

import java.util.ArrayList;
import java.util.List;

import javax.mail.internet.MimeMessage;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetup;

/** MailNotifier sets only mail.host, so the SMTP server listens on localhost's port 25. */
public class MailNotifierTest {
    private GreenMail smtp;
    private final List<String> events = new ArrayList<String>();

    private final MailNotifierListener listener = new MailNotifierListener() {
        public void fireMailSendEvent() {
            events.add("sent");
        }

        public void fireMailSendFailedEvent(String cause) {
            events.add("failed");
        }
    };

    @Before
    public void startServer() {
        // Binding port 25 needs privileges on many Unix systems, so this setup can fail to start
        // its server where those privileges are missing.
        smtp = new GreenMail(new ServerSetup(25, "127.0.0.1", ServerSetup.PROTOCOL_SMTP));
        smtp.start();
    }

    @After
    public void stopServer() {
        smtp.stop();
    }

    @Test
    public void sendsHtmlMailAndReportsSuccess() throws Exception {
        MailNotifier notifier = new MailNotifier("grid@node.example", listener, "localhost");
        notifier.sendMail("user@site.example", "New service", "A new <b>service</b> had been deployed.");

        MimeMessage[] received = smtp.getReceivedMessages();
        assertEquals(1, received.length);
        assertEquals("New service", received[0].getSubject());
        assertTrue(received[0].getContentType().startsWith("text/html"));
        // The body comes back unchanged as the message content, HTML tags included.
        assertEquals("A new <b>service</b> had been deployed.", received[0].getContent());
        assertEquals("[sent]", events.toString());
    }

    @Test
    public void reportsFailureWhenNoServerAnswers() {
        // With the server stopped the send fails, and the failure is expected to reach the
        // listener rather than escape as an exception.
        smtp.stop();
        new MailNotifier("grid@node.example", listener, "localhost").sendMail("user@site.example", "s", "c");
        assertEquals("[failed]", events.toString());
    }

    @Test(expected = IllegalArgumentException.class)
    public void refusesEmptyRecipientList() {
        // An empty recipient array is rejected with IllegalArgumentException.
        new MailNotifier("grid@node.example", listener, "localhost").sendMail(new String[0], "s", "c");
    }
}
