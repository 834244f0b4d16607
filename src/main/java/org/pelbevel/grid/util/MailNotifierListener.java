/*
 * Callbacks that MailNotifier invokes after a send succeeds or fails.
 */
package org.pelbevel.grid.util;

public interface MailNotifierListener
{
	public void fireMailSendEvent();
	public void fireMailSendFailedEvent(String cause);
}
