/*
 * Sends HTML mail over SMTP on a helper thread and reports the outcome to an optional listener.
 * The constructors store the SMTP host, the sender and the listener. The one-recipient and
 * default-sender overloads all funnel into the four-argument sendMail. That method builds the
 * message, starts the sending thread and then waits for it to end unless interrupted. Errors while
 * building the message and errors during transport both reach the listener's failure callback.
 */
package org.pelbevel.grid.util;

import java.util.LinkedList;
import java.util.List;
import java.util.Properties;

import javax.mail.Address;
import javax.mail.Message;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;

import org.apache.log4j.Logger;

public class MailNotifier
{
	
	static Logger logger=Logger.getLogger(MailNotifier.class.getName());
	
	private String sSmtpServer;
	
	private String sSenderAddress;
	
	private Properties mProperties;
	
	private MailNotifierListener mMailNotifierListener=null;
        
        
	/**
	 * Creates a new mailNotifier instance
	 *
	 */
	public MailNotifier(String senderAddress, MailNotifierListener listener, String smtpServer)
	{
		sSmtpServer=smtpServer;
		mMailNotifierListener=listener;
		sSenderAddress=senderAddress;
	}
        
        /**
         * Leaves the sender null, so the overloads that use getSender throw
         * IllegalArgumentException.
         */
        public MailNotifier(String smtpServer)
        {
                sSmtpServer=smtpServer;
                mMailNotifierListener=null;
        }
	
	public void setMailServer(String smtpServer)
	{
		logger.debug("Changing mailserver to "+smtpServer);
		sSmtpServer=smtpServer;
	}
	
	public String getMailServer()
	{
		return sSmtpServer;
	}
	
	public String getSender()
	{
		return sSenderAddress;
	}
	
	/**
	 * Creates and sends a simple e-mail message (HTML based
	 * content possible).
	 * 
	 * @param recipientAddress
	 * @param subject
	 * @param content
	 */
	public void sendMail(String[] recipientAddress, String subject, String content)
        {
                sendMail(getSender(), recipientAddress, subject, content);
        }
        
        public void sendMail(String recipientAddress, String subject, String content)
        {
                sendMail(getSender(), new String[]{recipientAddress}, subject, content);
        }
	
	public void sendMail(String senderAddress, String[] recipientAddress, String subject, String content)
	{
                if(senderAddress==null)
			throw new IllegalArgumentException("The sender address must not be null");
			
		if(recipientAddress==null || recipientAddress.length==0)
			throw new IllegalArgumentException("The list of receivers must not be empty");
		
		try
		{				
			// The session is rebuilt on every call with only mail.host set, so a host changed
			// through setMailServer applies to the next send.
			Properties props=new Properties();
			String sMailHost=getMailServer();
			logger.debug("Setting mailhost to "+sMailHost);
			props.put("mail.host", sMailHost);
			logger.debug("Getting mail instance...");
			Session mailConnection=Session.getInstance(props, null);
			final MimeMessage msg=new MimeMessage(mailConnection);
				
			List<Address> addresses=new LinkedList<Address>();
			for(String receiverAddress : recipientAddress)
			{					
				// A malformed address throws here, which skips the send and goes to the outer
				// catch and the listener.
				addresses.add(new InternetAddress(receiverAddress));
			}
				
			Address from=new InternetAddress(senderAddress);
			
			logger.debug("Setting parameters...");
			// Content is always typed as UTF-8 HTML, so plain text is rendered as HTML too.
			msg.setContent(content, "text/html; charset=utf-8");
			msg.setFrom(from);
			msg.setRecipients(Message.RecipientType.TO, addresses.toArray(new Address[0]));
			msg.setSubject(subject);
			
			// The listener is captured now, so a later change to the field does not affect this
			// send.
			final MailNotifierListener listener=mMailNotifierListener;
			Runnable r=new Runnable()
			{
				public void run()
				{
					try
					{					
						Transport.send(msg);
						logger.debug("Message send!");
						if(listener!=null)
							listener.fireMailSendEvent();
					}
					catch (Exception e)
					{
						logger.error("Exception while sending message!", e);
						if(listener!=null)
							listener.fireMailSendFailedEvent(e.getMessage());
					}
				}
			};
			
			logger.debug("Start sending...");
			Thread t=new Thread(r);
			// As a daemon, a hanging send cannot keep the JVM alive after other threads exit.
			t.setDaemon(true);
			t.start();
			
			// Waiting on the thread's own monitor works because a terminating thread notifies
			// waiters on itself; the loop also absorbs spurious wakeups.
			synchronized (t)
			{
				try
				{
					// the thread may already have finished before we get here
					while(t.isAlive())
						t.wait();
				}
				catch (InterruptedException ex)
				{
					// keep the caller's interrupt status
					Thread.currentThread().interrupt();
				}
			}
		}
		catch (Exception e)
		{
			// Only message-building errors arrive here; the argument checks above throw to the
			// caller instead.
			logger.error("Exception while sending message!", e);
			if(mMailNotifierListener!=null)
				mMailNotifierListener.fireMailSendFailedEvent(e.getMessage());
                }
	}
	
	public static void main(String[] args)
	{
		MailNotifier client=new MailNotifier("test@mail.org", null, "smtp.mailserver.example");// Replace with appropriate mail server
		client.sendMail("recipient@mailserver.example", "New service", "A new <b>service</b> had been deployed.");
	}
}
