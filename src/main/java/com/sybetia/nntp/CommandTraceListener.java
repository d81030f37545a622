/*
 * Writes each NNTP command sent and each reply received to the debug log, passing the message text
 * through StringUtils.removeLineBreaks, so a whole protocol exchange can be followed in the log;
 * every NntpClient constructor registers one.
 */
package com.sybetia.nntp;

import org.apache.commons.net.ProtocolCommandEvent;
import org.apache.commons.net.ProtocolCommandListener;
import org.apache.log4j.Logger;

import com.sybetia.util.StringUtils;

public class CommandTraceListener implements ProtocolCommandListener {

	private static Logger logger = Logger.getLogger(CommandTraceListener.class);
	
	public void protocolCommandSent(ProtocolCommandEvent event) {
		// Commands are marked "-->" and replies "<--"; the buffer is built only when debug logging
		// is on, so tracing costs nothing otherwise.
		if(logger.isDebugEnabled()) {
			StringBuffer sb = new StringBuffer();
			sb.append("-->[");
			sb.append(StringUtils.removeLineBreaks(event.getMessage()));
			sb.append("]");
			logger.debug(sb.toString());
		}
	}

	public void protocolReplyReceived(ProtocolCommandEvent event) {
		if(logger.isDebugEnabled()) {
			StringBuffer sb = new StringBuffer();
			sb.append("<--[");
			sb.append(StringUtils.removeLineBreaks(event.getMessage()));
			sb.append("]");
			logger.debug(sb.toString());
		}
	}
}
