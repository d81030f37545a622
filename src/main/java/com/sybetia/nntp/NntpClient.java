/*
 * Extends the Commons Net NNTP client with a stored host, port and optional credentials, so a
 * connection can be opened and logged into without passing them again. connectAndLogin connects,
 * uses a NEWGROUPS command to see whether the server demands authentication, and logs in only in
 * that case. The pool instead calls openConnection and loginWithCredentials directly. Helpers read
 * LISTGROUP article numbers and wrap LIST results in Newsgroup objects.
 */
package com.sybetia.nntp;

import java.io.BufferedReader;
import java.io.IOException;
import java.net.SocketException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.commons.net.io.DotTerminatedMessageReader;
import org.apache.commons.net.nntp.NNTPClient;
import org.apache.commons.net.nntp.NNTPReply;
import org.apache.commons.net.nntp.NewsgroupInfo;
import org.apache.log4j.Logger;

public class NntpClient extends NNTPClient {
	
	private static Logger logger = Logger.getLogger(NntpClient.class);
	
	private String host;
	private int port;
	private String username;
	private String password;
	/**
	 * Outcome of the most recent loginWithCredentials call; false until one succeeds.
	 */
	private boolean authenticated = false;

	public NntpClient() {
		addProtocolCommandListener(new CommandTraceListener());
	}

	public NntpClient(String host, int port) {
		this.host = host;
		this.port = port;
		addProtocolCommandListener(new CommandTraceListener());
	}
	
	public NntpClient(String host, int port, String username, String password) {
        this.host = host;
        this.port = port;
        this.username = username;
        this.password = password;
		addProtocolCommandListener(new CommandTraceListener());
    }

	public void openConnection() throws SocketException, IOException {
		// Connects only, with no authentication check or login, unlike connectAndLogin.
		super.connect(host, port);
	}
	
	public void connectAndLogin() throws SocketException, IOException, AuthenticationException {
		super.connect(host, port);
		if(isAuthenticationRequired()) {
			// Stays false when loginWithCredentials fails, which leads to the exception below.
			boolean authenticated = false;
			if(loginWithCredentials()) {
				authenticated = isAuthenticated();
			} 
			if(!authenticated) {
				String message = "Invalid username or password.";
				// With no username configured, the message says credentials are needed rather than
				// that they were refused.
				if(this.username == null) {
					message = "A username and password is required for this server.";
				}
				throw new AuthenticationException(message);
			}
		}
	}

	public boolean loginWithCredentials() throws IOException {
		// The result is kept in the field so isAuthenticated can report it later.
		authenticated = super.authenticate(this.username, this.password);
		return authenticated;
	}
	
	public boolean isAuthenticationRequired() throws IOException {
		// NEWGROUPS since the current moment asks only for groups created from now on, so any list
		// in the reply is normally short; the reply code is what matters here.
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyMMdd");
		SimpleDateFormat timeFormat = new SimpleDateFormat("HHmmss");
		int code = newgroups(dateFormat.format(new Date()), timeFormat.format(new Date()), true, null);
		if(logger.isDebugEnabled()) {
			logger.debug("Authentication test result code: " + code);
		}
		// A positive completion starts a dot-terminated list, which must be read to the end so
		// later replies line up with their commands; other replies carry no list.
		if(code == NNTPReply.AUTHENTICATION_REQUIRED) {
			return true;	
		} else if(NNTPReply.isPositiveCompletion(code)) {
			// consume the rest of the NEWGROUPS reply
			BufferedReader rdr = new DotTerminatedMessageReader(_reader_);
			String line = rdr.readLine();
			while(line != null) {
				line = rdr.readLine();
			}
		}
		return false;
	}
    
	/**
	 * Returns an empty list when the server rejects LISTGROUP. Otherwise each line of the
	 * dot-terminated reply is parsed as one article number. A non-numeric line, or a number above
	 * Integer.MAX_VALUE, throws NumberFormatException.
	 */
	public List<Integer> listArticleNumbers(String newsgroupName) throws IOException {
		List<Integer> out = new ArrayList<Integer>();
		int result = sendCommand("LISTGROUP " + newsgroupName);
		if(!NNTPReply.isPositiveCompletion(result)) {
			return out;
		}

		BufferedReader rdr = new BufferedReader(new DotTerminatedMessageReader(_reader_));
		String line = rdr.readLine();
		while(line != null) {
			out.add(Integer.valueOf(line.trim()));
			line = rdr.readLine();
		}

		return out;
	}
	
	public List<Newsgroup> listGroups() throws IOException {
		List<Newsgroup> list = new ArrayList<Newsgroup>();
		NewsgroupInfo[] groups = listNewsgroups();
		// Each entry becomes a Newsgroup in the order the server listed it.
		for(NewsgroupInfo group : groups) {
			list.add(new Newsgroup(group));
		}
		return list;
	}

	public String getHost() {
		return host;
	}

	public void setHost(String host) {
		this.host = host;
	}

	public int getPort() {
		return port;
	}

	public void setPort(int port) {
		this.port = port;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}
	
	public boolean isAuthenticated() {
		return this.authenticated;
	}
}
