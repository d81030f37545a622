/*
 * Configures JVM proxy settings through system properties and finds this host's IP and MAC
 * addresses. setProxy writes the proxyAuth* and host/port properties that getProxyUser and
 * getProxyPassword read back. getMacAddress first asks NetworkInterface for a hardware address.
 * When no interface has one, it falls back to findMacFromOutput. That method matches the local
 * address from getLocalHostAddress against OS command output gathered by readMacCommandOutput,
 * which calls runCommand on Solaris.
 */
package com.sybetia.util;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.StringTokenizer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import com.sybetia.env.OsType;
import com.sybetia.env.SystemUtils;

import org.apache.log4j.Logger;

public class NetworkUtils {

	private static Logger log = Logger.getLogger(NetworkUtils.class);

	public static final String IPV4_PATTERN = 
			"^([01]?\\d\\d?|2[0-4]\\d|25[0-5])\\." +
			"([01]?\\d\\d?|2[0-4]\\d|25[0-5])\\." +
			"([01]?\\d\\d?|2[0-4]\\d|25[0-5])\\." +
			"([01]?\\d\\d?|2[0-4]\\d|25[0-5])$";
	/**
	 * The pattern is compiled again on every call, and matches() must consume the entire input.
	 */
	public static boolean isIpAddress(String ip) {
		Pattern pattern = Pattern.compile(IPV4_PATTERN);

		Matcher matcher = pattern.matcher(ip);
		return matcher.matches();
	}


	/**
	 * Only an exact "false" disables auth, so "False" or "no" counts as enabled. A missing or
	 * empty proxyAuthUser also yields null.
	 */
	public static String getProxyUser() {
		String value = System.getProperties().getProperty("proxyAuthEnable");
		if (value == null) {
			return null;
		}
		if (value.length() == 0) {
			return null;
		}
		else if (value.equals("false")) {
			return null;
		}
		value = System.getProperties().getProperty("proxyAuthUser");
		if (value == null) {
			return null;
		}
		else if (value.length() == 0) {
			return null;
		}
		return value;
	}
	/**
	 * Same gate as getProxyUser: it returns proxyAuthPassword only when proxyAuthEnable is
	 * non-empty and not exactly "false".
	 */
	public static String getProxyPassword() {
		String value = System.getProperties().getProperty("proxyAuthEnable");
		if (value == null) {
			return null;
		}
		if (value.length() == 0) {
			return null;
		}
		else if (value.equals("false")) {
			return null;
		}

		value = System.getProperties().getProperty("proxyAuthPassword");
		if (value == null) {
			return null;
		}
		else if (value.length() == 0) {
			return null;
		}
		return value;
	}


	/**
	 * The auth properties are cleared first so credentials from an earlier call never survive.
	 * Turning the proxy off removes only the host and port keys, not the *Set flags.
	 */
	public static void setProxy(String host, String port, boolean socks, boolean useProxy, String user, String password) {
		System.getProperties().remove("proxyAuthUser");
		System.getProperties().remove("proxyAuthPassword");
		System.getProperties().remove("proxyAuthEnable");
		if (!useProxy) {
			System.getProperties().remove("socksProxyHost");
			System.getProperties().remove("socksProxyPort");
			System.getProperties().remove("proxyHost");
			System.getProperties().remove("proxyPort");
			System.getProperties().remove("ftpProxyHost");
			System.getProperties().remove("ftpProxyPort");
			return;
		}
		// Empty credentials are simply not stored, which makes the getters return null for them.
		if (user != null && user.length() > 0) {
			System.getProperties()
			.setProperty("proxyAuthUser", user);
		}
		if (password != null && password.length() > 0) {
			System.getProperties()
			.setProperty("proxyAuthPassword", password);
		}
		// After the early return useProxy is true, so this and every *Set property below is
		// written as "true".
		System.getProperties().setProperty("proxyAuthEnable", useProxy ? "true" : "false");
		// Taking one branch does not remove host/port properties that the other branch wrote in an
		// earlier call.
		if (socks) {
			System.getProperties().setProperty("socksProxySet", useProxy ? "true" : "false");
			System.getProperties().setProperty("socksProxyHost", host);
			System.getProperties().setProperty("socksProxyPort", port);
		}
		else {
			// The same host and port serve both HTTP and FTP.
			System.getProperties().put("proxySet", useProxy ? "true" : "false");
			System.getProperties().put("proxyHost", host);
			System.getProperties().put("proxyPort", port);
			System.getProperties().put("ftpProxySet", useProxy ? "true" : "false");
			System.getProperties().put("ftpProxyHost", host);
			System.getProperties().put("ftpProxyPort", port);
		}
	}

	/**
	 * Converts a dotted IPv4 address to its numeric value. Anything from the
	 * first comma on is ignored.
	 * @param ip the dotted address
	 * @return the address as a long
	 */
	public static long ipToLong(String ip) {
		StringBuffer ipB = new StringBuffer(ip);
		int pos = ipB.indexOf(",");
		if (pos > 0) {
			ipB = ipB.delete(pos, ipB.length());
		}
		StringTokenizer st = new StringTokenizer(ipB.toString(), ".", false);
		int i = 3;
		Long rvalue = 0L;
		while (st.hasMoreTokens() && i>=0) {
			Long partip = new Long(st.nextToken());
			Double calc = new Double(partip.longValue() * (java.lang.Math.pow(256, i)));
			rvalue += calc.longValue();
			i--;
		}
		return rvalue;
	}

	/**
	 * Returns the host ip address by doing the following:
	 * <ol>
	 *<li> Retrieving the host ip address from InetAddress.getLocalHost()
	 *<li> If value returned is not 127.0.1.1, it returns with the retrieved value.
	 *<li> If value returned is 127.0.1.1, then we look through the addresses of all network interfaces for one
	 *with the local host name that is not 127.0.1.1.
	 * </ol>
	 * @return String hostIp
	 */
	public static String getLocalHostAddress() throws UnknownHostException, SocketException {
		String hostIp = null;
		if (log.isDebugEnabled()) {
			log.debug("Loading host IP address");
		}
		InetAddress localHost = InetAddress.getLocalHost();
		hostIp = localHost.getHostAddress();
		if (hostIp.equals("127.0.1.1")) {
			if (log.isDebugEnabled()) {
				log.debug("Default IP address is localhost: " + hostIp);
			}
			Enumeration<NetworkInterface> e = NetworkInterface.getNetworkInterfaces();

			for (;e.hasMoreElements();) {
				NetworkInterface n = e.nextElement();
				Enumeration<InetAddress> ee = n.getInetAddresses();

				for (;ee.hasMoreElements();) {
					InetAddress ia = ee.nextElement();

					if (log.isDebugEnabled()) {
						log.debug("Found network address: " + n.getName() + " " + ia.toString());
					}
					// This is a substring test, so any address whose host name contains the local
					// host name qualifies.
					if (ia.getHostName().indexOf(localHost.getHostName()) != -1) {
						if (!ia.getHostAddress().equals("127.0.1.1")) {
							//an address of this host name other than 127.0.1.1, use it instead
							if (log.isDebugEnabled()) {
								log.debug("Found IP address other than 127.0.1.1 with hostname " + ia.getHostName() + "(" + ia.getHostAddress() + ")");
							}
							hostIp = ia.getHostAddress();
							// The break only leaves the inner loop, so a match on a later
							// interface overwrites hostIp and the last matching interface wins.
							// With no match the result stays 127.0.1.1.
							break;
						}
					}
				}
			}
		}
		if (log.isDebugEnabled()) {
			log.debug("Using host IP address: " + hostIp);
		}
		return hostIp;
	}

	
	
	/**
	 * Get the mac address of this host
	 * @return the mac address as colon separated hex bytes
	 */
	public static String getMacAddress() throws SecurityException, IOException  {
		// This pass keeps only non-virtual, non-loopback interfaces that report a hardware
		// address.
		List<NetworkInterface> foundList = new ArrayList<NetworkInterface>();
		Enumeration<NetworkInterface> enumeration = NetworkInterface.getNetworkInterfaces();
		while (enumeration.hasMoreElements()) {
			NetworkInterface nextElement = enumeration.nextElement();
			if (nextElement.isVirtual()) {
				continue;
			}
			if (nextElement.isLoopback()) {
				continue;
			}
			if (nextElement.getHardwareAddress() == null) {
				continue;
			}
			//ok this is a real NIC with a Mac
			foundList.add(nextElement);
		}
		
		//ok we have a list of possible NICs, prefer an eth interface with the lowest name
		NetworkInterface foundNic = null;
		for (NetworkInterface nic : foundList) {
			// Among names starting with "eth", the lexicographically smallest is kept, so eth0
			// beats eth1. Because this is string order, "eth10" also beats "eth2".
			if (nic.getName().startsWith("eth") || nic.getName().startsWith("eth")) {
				if (foundNic == null) {
					foundNic = nic;
				}
				else {
					int compare = foundNic.getName().compareTo(nic.getName());
					if (compare > 0) {
						foundNic = nic;
					}					
				}
			}
		}
				
		//ok there is no eth interface, take the first one that has a hardware address
		if (foundNic == null) {
			// This fallback enumerates again without the virtual and loopback filters and takes
			// the first interface that has a hardware address.
			enumeration = NetworkInterface.getNetworkInterfaces();
			while (enumeration.hasMoreElements()) {
				NetworkInterface nextElement = enumeration.nextElement();
				if (nextElement.getHardwareAddress() == null) {
					continue;
				}
				foundNic = nextElement;
				break;
			}
		}
		if (foundNic != null) {
			byte[] mac = foundNic.getHardwareAddress();
			StringBuffer buf = new StringBuffer();
			// Each byte becomes two uppercase hex digits, and a negative byte prints as its
			// unsigned value (-1 becomes FF). Six bytes give a 17-character string such as
			// "00:1A:2B:3C:4D:5E".
			for (int i = 0; i < mac.length; i++) {
				String format = "%02X%s";
				String post = (i < mac.length - 1) ? ":" : "";
				buf.append(String.format(format, mac[i], post));
			}
			return buf.toString();
		}
		return findMacFromOutput();
	}

	/**
	 * Scans command output section by section, where a non-indented line starts a section. It
	 * returns a section's MAC early if the section is named eth0/eth1/en0/en1 or a later line
	 * contains the local IP. Otherwise it returns the MAC of the last section that had a line with
	 * an IPv4 token, or null if none did.
	 */
	public static String findMacFromOutput() throws SecurityException, IOException {
		String interfaceName = null;
		String mac = null;
		String valid = null;
		
		//try to find one that matches our address
		String ipaddress = getLocalHostAddress();
		
		String consoleOutput = readMacCommandOutput();
		// The split uses CRLF because readMacCommandOutput ends every line with it on all OSes.
		String[] lines = consoleOutput.split("\r\n");
		for (String line : lines) {
			//a non-indented line starts the section of a new interface
			if (line.startsWith(" ") == false && line.startsWith("\t") == false && line.trim().length() > 0) {
				interfaceName = line;
				// "eth0: flags=..." yields "eth0", and a header with no colon is used whole. mac
				// is reset so a MAC never carries into the next section.
				int index = interfaceName.indexOf(':');
				if (index != -1) {
					interfaceName = interfaceName.substring(0, index).trim();
				}
				mac = null;
			}
			
			String address = AddressParser.parseAddress(line);
			// 17 characters fit six hex pairs with five separators.
			if (address != null && address.length() == 17) {
				if (log.isDebugEnabled()) {
					log.debug("Found mac address: " + interfaceName + " " + address);
				}
				mac = address;
			}

			// mac stays set for the rest of its section, so address lines after the MAC line are
			// checked too.
			if (mac != null) {
				if (interfaceName.startsWith("eth0")) {
					return mac;
				}
				if (interfaceName.startsWith("eth1")) {
					return mac;
				}
				if (interfaceName.startsWith("en0")) {
					return mac;
				}
				if (interfaceName.startsWith("en1")) {
					return mac;
				}
				if (line.indexOf(ipaddress) != -1) {
					return mac;
				}
				String[] parts = line.split(" ");
				for (String part : parts) {
					if (isIpAddress(part.trim())) {
						valid = mac;
						break;
					}
				}
				parts = line.split(":");
				for (String part : parts) {
					int idx = part.indexOf(' ');
					if (idx != -1) {
						part = part.substring(0, idx);
					}
					if (isIpAddress(part.trim())) {
						valid = mac;
						break;
					}
				}
			}			
		}
		
		return valid;
	}

	/**
	 * Run the OS command that lists network interfaces and return its output
	 * @return the command output, lines separated by CRLF
	 */
	public static String readMacCommandOutput() throws SecurityException, IOException {
		// The command is chosen in order: Windows uses ipconfig /all, Solaris uses arp on the
		// uname -n host name, otherwise lanscan if present, else ifconfig -a. Only stdout is
		// collected.
		StringBuffer buffer = new StringBuffer();
		Process mcProcess = null;
		BufferedReader reader = null;
		OsType osType = SystemUtils.getOsType();
		try {
			if (OsType.isWindows(osType)) {
				mcProcess = Runtime.getRuntime().exec(new String[] {"ipconfig", "/all"}, null);
				if (log.isDebugEnabled()) {
					log.debug("OS = windows, running ipconfig /all");
				}
			}
			else if (OsType.isSolaris(osType)) {
				String hostname = runCommand(new String[] {"uname", "-n"});
				// If uname prints nothing, no process starts and the IllegalStateException below
				// follows.
				if (hostname != null) {
					mcProcess = Runtime.getRuntime().exec(new String[]{"/usr/sbin/arp", hostname}, null);
				}
				if (log.isDebugEnabled()) {
					log.debug("OS = solaris, running /usr/sbin/arp " + hostname);
				}
			}
			else if (new File("/usr/sbin/lanscan").exists()) {
				mcProcess = Runtime.getRuntime().exec(new String[] {"/usr/sbin/lanscan"}, null);
				if (log.isDebugEnabled()) {
					log.debug("OS = unix, running /usr/sbin/lanscan");
				}
			}
			else if (new File("/sbin/ifconfig").exists()) {
				mcProcess = Runtime.getRuntime().exec(new String[] {"/sbin/ifconfig", "-a"}, null);
				if (log.isDebugEnabled()) {
					log.debug("OS = unix, running /sbin/ifconfig -a");
				}
			}
			if (mcProcess == null) {
				throw new IllegalStateException("Could not determine operating system mac address command.");
			}
			else {
				reader =
					new BufferedReader(new InputStreamReader(mcProcess.getInputStream()), 128);
				String line = null;
				while ((line = reader.readLine()) != null) {
					// Lines are re-terminated with CRLF whatever the OS, so callers can split one
					// way.
					buffer.append(line + "\r\n");
				}
			}
		} 
		catch (IllegalStateException ex) {
			throw ex;
		}
		catch (IOException ex) {
			throw ex;
		}
		catch (SecurityException ex) {
			throw ex;
		}
		catch (Exception ex) {
			throw new IOException("Error obtaining MAC address");
		}
		finally {
			// Close failures are ignored so that destroy() always runs once a process exists.
			if (mcProcess != null) {
				if (reader != null) {
					try {
						reader.close();
					}
					catch (IOException ex) {
					}
				}
				try {
					mcProcess.getErrorStream().close();
				}
				catch (IOException ex) {
				}
				try {
					mcProcess.getOutputStream().close();
				}
				catch (IOException ex) {
				}
				mcProcess.destroy();
			}
		}
		return buffer.toString();
	}

	/**
	 * Run an operating system command and return the first line of its output
	 */
	static String runCommand(String[] commandLine) throws IOException {
		Process mcProcess = null;
		BufferedReader reader = null;
		try {
			mcProcess = Runtime.getRuntime().exec(commandLine);
			reader = new BufferedReader(new InputStreamReader(mcProcess.getInputStream()), 128);
			return reader.readLine();
		}
		finally {
			if (mcProcess != null) {
				if (reader != null) {
					try {
						reader.close();
					}
					catch (IOException ex) {
					}
				}
				try {
					mcProcess.getErrorStream().close();
				}
				catch (IOException ex) {
				}
				try {
					mcProcess.getOutputStream().close();
				}
				catch (IOException ex) {
				}
				mcProcess.destroy();
			}
		}
	}
}
