package com.sybetia.env;

import com.sybetia.util.FileUtil;

import java.io.IOException;

/**
 * Static helpers that resolve the user's name and standard folder paths from system properties and
 * the detected OsType. Most of them run SystemEnvLoader.loadSystemEnvironment before reading any
 * property.
 */
public class SystemUtils {

	/**
	 * Lower-case names that match the strings OsType.toDisplayName returns.
	 */
	public static final String WINDOWS = "windows";
	public static final String WINDOWS_95 = "windows 95";
	public static final String WINDOWS_98 = "windows 98";
	public static final String WINDOWS_ME = "windows me";
	public static final String WINDOWS_NT = "windows nt";
	public static final String WINDOWS_XP = "windows xp";
	public static final String WINDOWS_2000 = "windows 2000";
	public static final String WINDOWS_2003 = "windows 2003";
	public static final String WINDOWS_VISTA = "windows vista";
	public static final String WINDOWS_CE = "windows ce";
	public static final String LINUX = "linux";
	public static final String MAC = "mac";
	public static final String SOLARIS = "solaris";
	public static final String OS_2 = "os/2";
	public static final String FREEBSD = "freebsd";
	public static final String HPUX = "hp-ux";
	public static final String NETWARE = "netware";
	public static final String DIGITAL = "digital";
	public static final String IRIX = "irix";
	public static final String AIX = "aix";
	public static final String MPEIX = "mpeix";
	public static final String ANDROID = "android";
	public static final String IOS = "ios";
	public static final String WINDOWS_8 = "windows 8";
	public static final String WINDOWS_2008 = "windows 2008";

	public static String getOsName() {
		// Returns "" rather than null when the property is absent, so callers can lowercase it
		// without a null check.
		return System.getProperty("os.name", "");
	}

	public static String getOsVersion() {
		return System.getProperty("os.version", "");
	}

	/**
	 * Get the operating system type.
	 */
	public static OsType getOsType() {
		// Lower-cased so it matches the lower-case substrings OsType tests. A name that matches no
		// rule gives null, and every OsType.is* check treats null as false.
		return OsType.detect(getOsName().toLowerCase());
	}

	public static String getUserName() throws SystemException {
		// The loader runs before any lookup. USERNAME and USER are read as system properties, not
		// through System.getenv.
		SystemEnvLoader.loadSystemEnvironment();
		// Tried in the order USERNAME, USER, user.name, and the first non-null value wins. The
		// result is null only if all three are missing.
		String username = System.getProperty("USERNAME");
		if (username == null)
			username = System.getProperty("USER");
		if (username == null)
			username = System.getProperty("user.name");
		return username;
	}

	/**
	 * Get the current user's home directory, read from HOME, then user.home, falling back to "~/".
	 */
	public static String getUserHomeDirectory() throws SystemException {

		String home = null;

		SystemEnvLoader.loadSystemEnvironment();

		// try to get it from the environment, otherwise, get it from user home directory.
		home = System.getProperty("HOME");
		// HOME takes precedence over user.home when both are set.
		if (home == null) {
			home = System.getProperty("user.home");
		}
		if (home == null) {
			// Literal fallback that java.io does not expand, so the path only makes sense to a
			// shell. Because of it this method never returns null.
			home = "~/";
		}

		// check if it is enclosed in single or double quotes and remove them if necessary.
		home = removeEnclosingQuotes(home);

		return home;
	}

	/**
	 * Removes one pair of single or double quotes that encloses the whole value; quotes inside it
	 * stay, as in /home/o'brien.
	 */
	private static String removeEnclosingQuotes(String value) {
		if (value.length() > 1 && (value.charAt(0) == '\'' || value.charAt(0) == '"')
				&& value.charAt(value.length() - 1) == value.charAt(0))
			return value.substring(1, value.length() - 1);
		return value;
	}

	/**
	 * Get the user's profile directory.
	 */
	public static String getUserProfileDirectory() throws SystemException {
		String home = null;
		SystemEnvLoader.loadSystemEnvironment();

		// try to get it from the environment (on windows, the user directory), otherwise, use the user directory.
		home = System.getProperty("USERPROFILE");
		// Unlike getUserHomeDirectory there is no "~/" fallback and no quote stripping, so this
		// can return null.
		if (home == null) {
			home = System.getProperty("user.home");
		}
		return home;
	}

	/**
	 * Get the current user's home directory.
	 * <p>
	 * This is useful for software which places configuration files or folders within the user's Home Folder.
	 */
	public static String getHomeDirectory() throws SystemException {
		String homeDir = null;
		SystemEnvLoader.loadSystemEnvironment();

		// Windows uses the profile directory, which may be null. Mac and Linux use
		// getUserHomeDirectory, which never returns null.
		OsType os = getOsType();

		if (OsType.isWindows(os)) {
			homeDir = getUserProfileDirectory();
		} else if (OsType.isMac(os)) {
			homeDir = getUserHomeDirectory();
		} else if (OsType.isLinux(os)) {
			homeDir = getUserHomeDirectory();
		} else {
			// Other systems, including Solaris and FreeBSD, read only HOME, with no user.home
			// fallback, so this can return null.
			homeDir = System.getProperty("HOME");
			if (homeDir != null) {
				// check if it is enclosed in single or double quotes and remove them if necessary.
				homeDir = removeEnclosingQuotes(homeDir);
			}
		}

		return homeDir;
	}

	/**
	 * Get the current user's application data directory (if there is one or it applies to the user's operating system).  Can be null.
	 * <p>
	 * This is useful for software which places configuration files or folders within the user's Application Data Folder.
	 */
	public static String getAppDataDirectory() throws SystemException {
		String appDataDir = null;
		SystemEnvLoader.loadSystemEnvironment();

		OsType os = getOsType();

		if (OsType.isWindows(os)) {
			// APPDATA is used only if it names an existing path. Otherwise the profile directory
			// is tried.
			appDataDir = System.getProperty("APPDATA");
			if (appDataDir != null) {
				// make sure it exists.
				if (!FileUtil.fileExists(appDataDir))
					appDataDir = null;
			}
			if (appDataDir == null) {
				appDataDir = getUserProfileDirectory();
				if (appDataDir != null) {
					appDataDir = FileUtil.withTrailingSeparator(appDataDir);
					if (appDataDir.indexOf("Documents and") != -1) {
						// windows xp format, need to add Application Data folder
						String subfolder = "Application Data";
						String folder = appDataDir + subfolder;
						if (FileUtil.fileExists(folder))
							appDataDir = folder;
					}
				}
			}
		} else if (OsType.isMac(os)) {
			// mac
			appDataDir = getUserHomeDirectory(); // may be null
			if (appDataDir != null) {
				appDataDir = FileUtil.withTrailingSeparator(appDataDir);
				if (appDataDir != null) {
					// Uses a forward slash, so a home of "/Users/name/" gives
					// "/Users/name/Library/Application Support".
					appDataDir += "Library/Application Support";
				}
			}
		} else if (OsType.isLinux(os)) {
			// linux
			appDataDir = getUserHomeDirectory();
		} else {
			// Same HOME-only rule as getHomeDirectory, so this can return null.
			appDataDir = System.getProperty("HOME");
			if (appDataDir != null) {
				// check if it is enclosed in single or double quotes and remove them if necessary.
				appDataDir = removeEnclosingQuotes(appDataDir);
			}
		}

		return appDataDir;
	}

	//================================================================================
	// Common Directory Locations (My Pictures, My Music, etc....)
	//================================================================================

	/**
	 * Get the pictures directory,
	 *
	 * @throws RuntimeException
	 */
	public static String getPicturesDirectory() throws RuntimeException, SystemException {
		String picDir = null;
		SystemEnvLoader.loadSystemEnvironment();
		OsType os = getOsType();

		// A missing profile is an error here rather than a null result. Windows paths below are
		// built with hard-coded backslashes.
		if (OsType.isWindows(os)) {
			String windowsProfileFolder = getUserProfileDirectory();
			if (windowsProfileFolder == null)
				throw new RuntimeException("Unable to locate windows profile folder.");

			// Only Win9x trims the profile. If it lacks "Profiles", the path is cut after its
			// first backslash, so "C:\WINDOWS" becomes "C:\" and the result is "C:\My Documents\My
			// Pictures". With no backslash, indexOf gives -1 and the prefix becomes empty.
			if (OsType.isWin95(os) || OsType.isWin98(os) || OsType.isWinMe(os)) {
				// Windows 9x
				if (windowsProfileFolder.indexOf("Profiles") == -1) {
					// If the Profiles directory is not present, keep only the part up to and including the first backslash.
					windowsProfileFolder = windowsProfileFolder.substring(0, windowsProfileFolder.indexOf("\\") + 1);
				}
				windowsProfileFolder = FileUtil.withTrailingSeparator(windowsProfileFolder);
				picDir = windowsProfileFolder + "My Documents\\My Pictures";
			} else if (OsType.isWinXp(os) || OsType.isWin2000(os) || OsType.isWin2003(os)) {
				// Windows XP, 2000, 2003
				windowsProfileFolder = FileUtil.withTrailingSeparator(windowsProfileFolder);
				picDir = windowsProfileFolder + "My Documents\\My Pictures";
			} else {
				// other windows versions (vista and later)
				windowsProfileFolder = FileUtil.withTrailingSeparator(windowsProfileFolder);
				// Every Windows type not listed above lands here, including WINNT, WINCE, WIN7,
				// WIN8, WIN2008 and WIN_UNKNOWN.
				picDir = windowsProfileFolder + "Pictures";
			}
		} else if (OsType.isMac(os)) {
			// mac
			String macProfileFolder = FileUtil.withTrailingSeparator(getUserHomeDirectory());
			// No null check is needed because getUserHomeDirectory falls back to "~/".
			picDir = macProfileFolder + "Pictures";
		} else if (OsType.isLinux(os)) {
			// linux
			String linuxProfileFolder = FileUtil.withTrailingSeparator(getUserHomeDirectory());
			picDir = linuxProfileFolder + "Pictures";
		} else {
			// Also reached when the OS type is null, that is, when the name matched no detection
			// rule.
			throw new RuntimeException("Unsupported operating system.");
		}
		return picDir;
	}

	/**
	 * Get the documents directory,
	 *
	 * @throws RuntimeException
	 */
	public static String getDocumentsDirectory() throws RuntimeException, SystemException {
		String docDir = null;
		SystemEnvLoader.loadSystemEnvironment();
		OsType os = getOsType();

		if (OsType.isWindows(os)) {
			String windowsProfileFolder = getUserProfileDirectory();
			if (windowsProfileFolder == null)
				throw new RuntimeException("Unable to locate windows profile folder.");
			// Same branch rules as getPicturesDirectory. Win9x trims the profile at its first
			// backslash unless it contains "Profiles", and unlisted Windows types take the last
			// branch.
			if (OsType.isWin95(os) || OsType.isWin98(os) || OsType.isWinMe(os)) {
				// Windows 9x
				if (windowsProfileFolder.indexOf("Profiles") == -1) {
					// If the Profiles directory is not present, keep only the part up to and including the first backslash.
					windowsProfileFolder = windowsProfileFolder.substring(0, windowsProfileFolder.indexOf("\\") + 1);
				}
				windowsProfileFolder = FileUtil.withTrailingSeparator(windowsProfileFolder);
				docDir = windowsProfileFolder + "My Documents";
			} else if (OsType.isWinXp(os) || OsType.isWin2000(os) || OsType.isWin2003(os)) {
				// Windows XP, 2000, 2003
				windowsProfileFolder = FileUtil.withTrailingSeparator(windowsProfileFolder);
				docDir = windowsProfileFolder + "My Documents";
			} else {
				// other windows versions (vista and later)
				windowsProfileFolder = FileUtil.withTrailingSeparator(windowsProfileFolder);
				docDir = windowsProfileFolder + "Documents";
			}
		} else if (OsType.isMac(os)) {
			// mac
			String macProfileFolder = FileUtil.withTrailingSeparator(getUserHomeDirectory());
			docDir = macProfileFolder + "Documents";
		} else if (OsType.isLinux(os)) {
			// linux
			String linuxProfileFolder = FileUtil.withTrailingSeparator(getUserHomeDirectory());
			docDir = linuxProfileFolder + "Documents";
		} else {
			throw new RuntimeException("Unsupported operating system.");
		}
		return docDir;
	}

	/**
	 * Get the music directory,
	 *
	 * @throws RuntimeException
	 */
	public static String getMusicDirectory() throws RuntimeException, SystemException {
		String musicDir = null;
		SystemEnvLoader.loadSystemEnvironment();
		OsType os = getOsType();

		if (OsType.isWindows(os)) {
			String windowsProfileFolder = getUserProfileDirectory();
			if (windowsProfileFolder == null)
				throw new RuntimeException("Unable to locate windows profile folder.");
			// Same Win9x trimming and fallthrough rules as getPicturesDirectory.
			if (OsType.isWin95(os) || OsType.isWin98(os) || OsType.isWinMe(os)) {
				// Windows 9x
				if (windowsProfileFolder.indexOf("Profiles") == -1) {
					// If the Profiles directory is not present, keep only the part up to and including the first backslash.
					windowsProfileFolder = windowsProfileFolder.substring(0, windowsProfileFolder.indexOf("\\") + 1);
				}
				windowsProfileFolder = FileUtil.withTrailingSeparator(windowsProfileFolder);
				musicDir = windowsProfileFolder + "My Documents\\My Music";
			} else if (OsType.isWinXp(os) || OsType.isWin2000(os) || OsType.isWin2003(os)) {
				// Windows XP, 2000, 2003
				windowsProfileFolder = FileUtil.withTrailingSeparator(windowsProfileFolder);
				musicDir = windowsProfileFolder + "My Documents\\My Music";
			} else {
				// other windows versions (vista and later)
				windowsProfileFolder = FileUtil.withTrailingSeparator(windowsProfileFolder);
				musicDir = windowsProfileFolder + "Music";
			}
		} else if (OsType.isMac(os)) {
			// mac
			String macProfileFolder = FileUtil.withTrailingSeparator(getUserHomeDirectory());
			musicDir = macProfileFolder + "Music";
		} else if (OsType.isLinux(os)) {
			// linux
			String linuxProfileFolder = FileUtil.withTrailingSeparator(getUserHomeDirectory());
			musicDir = linuxProfileFolder + "Music";
		} else {
			throw new RuntimeException("Unsupported operating system.");
		}
		return musicDir;
	}

	/**
	 * Get the videos directory,
	 *
	 * @throws RuntimeException
	 */
	public static String getVideosDirectory() throws RuntimeException, SystemException {
		String videoDir = null;
		SystemEnvLoader.loadSystemEnvironment();
		OsType os = getOsType();

		if (OsType.isWindows(os)) {
			String windowsProfileFolder = getUserProfileDirectory();
			if (windowsProfileFolder == null)
				throw new RuntimeException("Unable to locate windows profile folder.");
			// Same Win9x trimming and fallthrough rules as getPicturesDirectory.
			if (OsType.isWin95(os) || OsType.isWin98(os) || OsType.isWinMe(os)) {
				// Windows 9x
				if (windowsProfileFolder.indexOf("Profiles") == -1) {
					// If the Profiles directory is not present, keep only the part up to and including the first backslash.
					windowsProfileFolder = windowsProfileFolder.substring(0, windowsProfileFolder.indexOf("\\") + 1);
				}
				windowsProfileFolder = FileUtil.withTrailingSeparator(windowsProfileFolder);
				videoDir = windowsProfileFolder + "My Documents\\My Videos";
			} else if (OsType.isWinXp(os) || OsType.isWin2000(os) || OsType.isWin2003(os)) {
				// Windows XP, 2000, 2003
				windowsProfileFolder = FileUtil.withTrailingSeparator(windowsProfileFolder);
				videoDir = windowsProfileFolder + "My Documents\\My Videos";
			} else {
				// other windows versions (vista and later)
				windowsProfileFolder = FileUtil.withTrailingSeparator(windowsProfileFolder);
				videoDir = windowsProfileFolder + "Videos";
			}
		} else if (OsType.isMac(os)) {
			// mac
			String macProfileFolder = FileUtil.withTrailingSeparator(getUserHomeDirectory());
			videoDir = macProfileFolder + "Videos";
		} else if (OsType.isLinux(os)) {
			// linux
			String linuxProfileFolder = FileUtil.withTrailingSeparator(getUserHomeDirectory());
			videoDir = linuxProfileFolder + "Videos";
		} else {
			throw new RuntimeException("Unsupported operating system.");
		}
		return videoDir;
	}

	//================================================================================
	// Utility Methods
	//================================================================================

	/**
	 * Shutdown the computer.
	 *
	 * @return true if the shutdown command did not exit with status 0.
	 */
	public static boolean shutdown() throws RuntimeException, IOException {

		String command = null;

		// The OS check comes before exec, so an unsupported system throws without running
		// anything.
		OsType os = getOsType();

		if (OsType.isWindows(os)) {
			command = "shutdown.exe -s -t 0";
		} else if (OsType.isMac(os)) {
			// mac...
			command = "shutdown -h now";
		} else if (OsType.isLinux(os)) {
			// linux
			command = "shutdown -h now";
		} else {
			throw new RuntimeException("Unsupported operating system.");
		}

		// run the command.
		Process proc = Runtime.getRuntime().exec(command);
		// Runtime.exec(String) splits the command on whitespace. The flag starts true and flips
		// only on exit status 0, so true means the command reported failure.
		boolean failed = true;
		try {
			// waitFor blocks until the command exits. Interruption and any other exception are
			// rethrown as RuntimeException.
			if (proc.waitFor() == 0) {
				failed = false;
			}
		} catch (Exception e) {
			throw new RuntimeException("Error waiting.", e);
		} // end try

		return failed;
	}

	public static void runCommand(String command) throws IOException {
		// Does not wait for the command, and its exit status is not kept. The command is split on
		// whitespace as Runtime.exec(String) splits it. Its output is discarded, so it cannot fill
		// a pipe and block, and its input is closed at once, so no pipe is left open.
		new ProcessBuilder(command.trim().split("\\s+")).redirectOutput(ProcessBuilder.Redirect.DISCARD)
				.redirectError(ProcessBuilder.Redirect.DISCARD).start().getOutputStream().close();
	}
} // end class SystemUtils
