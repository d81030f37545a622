/*
 * Defines a fixed set of operating systems and converts each one to and from three outside forms:
 * integer codes, display strings and free-form names. fromCode and toCode map codes 1 to 26 in
 * both directions, so a stored code reads back as the same constant. detect classifies a system
 * name, and fromName scans longer strings for tokens such as "windows nt" or "mac os". Both
 * parsers lower-case their input first and return null when no test matches. The isX predicates
 * test for one constant or for a family; isWindows and isUnix share no constant, and some
 * constants belong to neither. No state is held and every method is static.
 */
package com.sybetia.env;

/**
 * Describes the type of the operating system.
 *
 */
public enum OsType {

	/**
	 * Declaration order does not follow the codes used by fromCode and toCode, so ordinal() cannot
	 * replace a code: WIN2008 is declared right after WIN2003 (code 19), which gives it ordinal
	 * 19, but its code is 26.
	 */
	LINUX, HPUX, SOLARIS, MAC, WIN95, WIN98, WINME, WINCE, WINNT, WIN2000, WINXP,

	OS2, AIX, MPEIX, IRIX, DIGITAL, FREEBSD, NETWARE, WIN2003, WIN2008, WINVISTA, WIN7, WIN_UNKNOWN,
	ANDROID, APPLE_IOS, WIN8;

	/**
	 * Inverse of toCode over 1 to 26; any other value, such as 0, -1 or 27, falls to the last
	 * branch and gives null, so callers must check for null.
	 */
	public static OsType fromCode(int code) {
		OsType os = null;
		if (code == 1) {
			os = LINUX;
		} else if (code == 2) {
			os = HPUX;
		} else if (code == 3) {
			os = SOLARIS;
		} else if (code == 4) {
			os = MAC;
		} else if (code == 5) {
			os = WIN95;
		} else if (code == 6) {
			os = WIN98;
		} else if (code == 7) {
			os = WINME;
		} else if (code == 8) {
			os = WINCE;
		} else if (code == 9) {
			os = WINNT;
		} else if (code == 10) {
			os = WIN2000;
		} else if (code == 11) {
			os = WINXP;
		} else if (code == 12) {
			os = OS2;
		} else if (code == 13) {
			os = AIX;
		} else if (code == 14) {
			os = MPEIX;
		} else if (code == 15) {
			os = IRIX;
		} else if (code == 16) {
			os = DIGITAL;
		} else if (code == 17) {
			os = FREEBSD;
		} else if (code == 18) {
			os = NETWARE;
		} else if (code == 19) {
			os = WIN2003;
		} else if (code == 20) {
			os = WINVISTA;
		} else if (code == 21) {
			os = WIN7;
		} else if (code == 22) {
			os = WIN_UNKNOWN;
		}else if (code == 23) {
			os = ANDROID;
		} else if (code == 24) {
			os = APPLE_IOS;
		} else if (code == 25) {
			os = WIN8;
		} else if (code == 26) {
			os = WIN2008;
		} else {
			os = null;
		} // end if
		return os;
	} // end fromCode

	/**
	 * Each of the 26 constants has a branch, so toCode(fromCode(c)) == c for c from 1 to 26 and
	 * only a null argument reaches -1; a new constant needs matching branches here and in
	 * fromCode.
	 */
	public static int toCode(OsType os) {
		int code = -1;
		if (os == LINUX) {
			code = 1;
		} else if (os == HPUX) {
			code = 2;
		} else if (os == SOLARIS) {
			code = 3;
		} else if (os == MAC) {
			code = 4;
		} else if (os == WIN95) {
			code = 5;
		} else if (os == WIN98) {
			code = 6;
		} else if (os == WINME) {
			code = 7;
		} else if (os == WINCE) {
			code = 8;
		} else if (os == WINNT) {
			code = 9;
		} else if (os == WIN2000) {
			code = 10;
		} else if (os == WINXP) {
			code = 11;
		} else if (os == OS2) {
			code = 12;
		} else if (os == AIX) {
			code = 13;
		} else if (os == MPEIX) {
			code = 14;
		} else if (os == IRIX) {
			code = 15;
		} else if (os == DIGITAL) {
			code = 16;
		} else if (os == FREEBSD) {
			code = 17;
		} else if (os == NETWARE) {
			code = 18;
		} else if (os == WIN2003) {
			code = 19;
		} else if (os == WINVISTA) {
			code = 20;
		} else if (os == WIN7) {
			code = 21;
		} else if (os == WIN_UNKNOWN) {
			code = 22;
		} else if (os == ANDROID) {
			code = 23;
		} else if (os == APPLE_IOS) {
			code = 24;
		} else if (os == WIN8) {
			code = 25;
		} else if (os == WIN2008) {
			code = 26;
		} else {
			code = -1;
		} // end if
		return code;
	} // end toCode

	/**
	 * Matches against the given name, lower-cased. Windows names are classified by suffix
	 * and other names by substring, tested in the order shown, so the first match wins.
	 */
	public static OsType detect(String os) {
		OsType type = null;
		// A null argument throws NullPointerException here; lower-casing lets "Windows XP" and
		// "windows xp" match alike.
		String value = os.toLowerCase();
		// Any name containing "windows" gets a Windows constant and never null: a suffix not
		// listed below, as in "windows 10", ends at WIN_UNKNOWN.
		if (value.indexOf("windows") != -1) {
			// It's a windows system
			if (value.endsWith("ce")) {
				// Suffixes are tested in order and the first match wins: "windows server 2008"
				// fails every earlier test and ends at WIN2008, and " 7" and " 8" need the space,
				// so "windows 2017" does not count as WIN7.
				type = WINCE;
			} else if (value.endsWith("95")) {
				type = WIN95;
			} else if (value.endsWith("98")) {
				type = WIN98;
			} else if (value.endsWith("nt")) {
				type = WINNT;
			} else if (value.endsWith("xp")) {
				type = WINXP;
			} else if (value.endsWith("me")) {
				type = WINME;
			} else if (value.endsWith("2000")) {
				type = WIN2000;
			} else if (value.endsWith("2003")) {
				type = WIN2003;
			} else if (value.endsWith("vista")) {
				type = WINVISTA;
			} else if (value.endsWith(" 7")) {
				type = WIN7;
			} else if (value.endsWith(" 8")) {
				type = WIN8;
			} else if (value.endsWith("2008")) {
				type = WIN2008;
			} else {
				type = WIN_UNKNOWN;
			} // end if
		} else if (value.indexOf("linux") != -1) {
			// linux...
			type = LINUX;
		} else if (value.indexOf("mac") != -1) {
			// mac...
			type = MAC;
		} else if (value.indexOf("solaris") != -1) {
			// solaris...
			type = SOLARIS;
		} else if (value.indexOf("os/2") != -1) {
			// os/2
			type = OS2;
		} else if (value.indexOf("freebsd") != -1) {
			// freebsd (a variant of unix)
			type = FREEBSD;
		} else if (value.indexOf("hp-ux") != -1) {
			// hp-ux, another variant of unix
			type = HPUX;
		} else if (value.indexOf("netware") != -1) {
			// netware
			type = NETWARE;
		} else if (value.indexOf("digital") != -1) {
			// digital
			type = DIGITAL;
		} else if (value.indexOf("irix") != -1) {
			// irix
			type = IRIX;
		} else if (value.indexOf("aix") != -1) {
			// aix
			type = AIX;
		} else if (value.indexOf("mpeix") != -1) {
			// mpeix
			type = MPEIX;
		} else if (value.indexOf("android") != -1) {
			// android
			type = ANDROID;
		} else if (value.indexOf("ios") != -1) {
			// ios
			type = APPLE_IOS;
		}  // end if
		// Names without "windows" are matched by substring in the order written, so "mac os x"
		// gives MAC at the "mac" test, and a name that passes none of the tests leaves type null.
		return type;
	} // end detect

	/**
	 * Converts an OsType to a readable name.
	 */
	public static String toDisplayName(OsType os) {
		// Returns null for a null argument and for any constant that has no branch below.
		String value = null;
		if (os == LINUX) {
			// linux
			value = "linux";
		} else if (os == HPUX) {
			// hp-ux
			value = "hp-ux";
		} else if (os == SOLARIS) {
			// solaris
			value = "solaris";
		} else if (os == MAC) {
			// mac
			value = "mac";
		} else if (os == WIN95) {
			// Windows names are "windows " plus the suffix that detect tests for, so "windows 95"
			// ends in "95" and reads back as WIN95.
			value = "windows 95";
		} else if (os == WIN98) {
			value = "windows 98";
		} else if (os == WINME) {
			value = "windows me";
		} else if (os == WINCE) {
			value = "windows ce";
		} else if (os == WINNT) {
			value = "windows nt";
		} else if (os == WIN2000) {
			value = "windows 2000";
		} else if (os == WIN2003) {
			value = "windows 2003";
		} else if (os == WINVISTA) {
			value = "windows vista";
		} else if (os == WINXP) {
			value = "windows xp";
		} else if (os == OS2) {
			// os/2
			value = "os/2";
		} else if (os == AIX) {
			// aix
			value = "aix";
		} else if (os == MPEIX) {
			// mpeix
			value = "mpeix";
		} else if (os == IRIX) {
			// irix
			value = "irix";
		} else if (os == DIGITAL) {
			// digital
			value = "digital";
		} else if (os == FREEBSD) {
			// freebsd
			value = "freebsd";
		} else if (os == NETWARE) {
			// netware
			value = "netware";
		} else if (os == ANDROID) {
			// android
			value = "android";
		} else if (os == APPLE_IOS) {
			// ios
			value = "ios";
		} else if (os == WIN8) {
			// The space before the 8 matches detect's " 8" suffix test, so this string reads back
			// as WIN8.
			value = "windows 8";
		} else if (os == WIN2008) {
			value = "windows 2008";
		}  // end if
		return value;
	} // end toDisplayName

	/**
	 * Substring match on a free-form string, where null input throws NullPointerException at
	 * toLowerCase and unmatched strings give null. "android" is tested before "linux", so a string
	 * containing both gives ANDROID.
	 */
	public static OsType fromName(String os) {
		OsType type = null;
		String value = os.toLowerCase();
		if (value.indexOf("android") != -1) {
			type = ANDROID;
		} else if (value.indexOf("winnt") != -1) {
			type = WINNT;
		} else if (value.indexOf("win98") != -1) {
			type = WIN98;
		} else if (value.indexOf("win95") != -1) {
			type = WIN95;
		} else if (value.indexOf("windows nt 6.0") != -1) {
			// Reached only when "windows nt 6.0" is present; this test comes before the plain
			// "windows nt" test, so such a string gives WINVISTA, while "windows nt 6.1" falls
			// through to WINNT.
			type = WINVISTA;
		} else if (value.indexOf("windows nt") != -1) {
			type = WINNT;
		} else if (value.indexOf("windows 98") != -1) {
			type = WIN98;
		} else if (value.indexOf("windows 95") != -1) {
			type = WIN95;
		} else if (value.indexOf("windows xp") != -1) {
			type = WINXP;
		} else if (value.indexOf("windows ce") != -1) {
			type = WINCE;
		} else if (value.indexOf("macintosh") != -1) {
			// "macintosh" and "mac os" both give MAC, but any Windows token tested above wins when
			// a string contains both.
			type = MAC;
		} else if (value.indexOf("mac os") != -1) {
			type = MAC;
		} else if (value.indexOf("linux") != -1) {
			type = LINUX;
		} else if (value.indexOf("ios") != -1) {
			// Any string with "ios" that no earlier test caught gives APPLE_IOS, including one
			// that also holds "windows 8" or "windows 2008", because those two tests come later.
			type = APPLE_IOS;
		} else if (value.indexOf("windows 8") != -1) {
			type = WIN8;
		} else if (value.indexOf("windows 2008") != -1) {
			type = WIN2008;
		}
		// Null when no token matched; "windows 7" and "windows 2000" have no test here, so both
		// give null.
		return (type);
	} // end fromName

	/**
	 * A null argument gives false; otherwise this is a plain identity test, like the other
	 * single-constant checks below.
	 */
	public static boolean isMac(OsType os) {
		if (os == null)
			return false;
		if (os == MAC)
			return true;
		else
			return false;
	} // end isMac

	public static boolean isLinux(OsType os) {
		if (os == null)
			return false;
		if (os == LINUX)
			return true;
		else
			return false;
	} // end isLinux

	public static boolean isSolaris(OsType os) {
		if (os == null)
			return false;
		if (os == SOLARIS)
			return true;
		else
			return false;
	} // end isSolaris

	/**
	 * Checks if the specified operating system type is one of the unix variants.
	 */
	public static boolean isUnix(OsType os) {
		// MAC and NETWARE count as Unix here, while OS2, ANDROID, APPLE_IOS and every Windows
		// constant give false.
		if (os == null) {
			return false;
		} else if (os == LINUX) {
			return true;
		} else if (os == MAC) {
			return true;
		} else if (os == SOLARIS) {
			return true;
		} else if (os == FREEBSD) {
			return true;
		} else if (os == HPUX) {
			return true;
		} else if (os == NETWARE) {
			return true;
		} else if (os == DIGITAL) {
			return true;
		} else if (os == IRIX) {
			return true;
		} else if (os == AIX) {
			return true;
		} else if (os == MPEIX) {
			return true;
		} else {
			return false;
		} // end if
	} // end isUnix

	/**
	 * @return true if the os is some version of windows.
	 */
	public static boolean isWindows(OsType os) {
		// True for all 13 Windows constants, including WINCE and WIN_UNKNOWN, so every result
		// detect gives for a "windows" name passes this test.
		if (os == null) {
			return false;
		} else if (os == WIN95) {
			return true;
		} else if (os == WIN98) {
			return true;
		} else if (os == WINME) {
			return true;
		} else if (os == WINNT) {
			return true;
		} else if (os == WINXP) {
			return true;
		} else if (os == WIN2000) {
			return true;
		} else if (os == WIN2003) {
			return true;
		} else if (os == WIN2008) {
			return true;
		} else if (os == WINCE) {
			return true;
		} else if (os == WINVISTA) {
			return true;
		} else if (os == WIN7) {
			return true;
		} else if (os == WIN8) {
			return true;
		} else if (os == WIN_UNKNOWN) {
			return true;
		} else {
			return false;
		} // end if
	} // end isWindows

	/**
	 * The directory lookups in SystemUtils combine this check with isWin98 and isWinMe to choose
	 * the 9x folder layout.
	 */
	public static boolean isWin95(OsType os) {
		if (os == null)
			return false;
		if (os == WIN95)
			return true;
		else
			return false;
	} // end isWin95

	public static boolean isWin98(OsType os) {
		if (os == null)
			return false;
		if (os == WIN98)
			return true;
		else
			return false;
	} // end isWin98

	public static boolean isWinMe(OsType os) {
		if (os == null)
			return false;
		if (os == WINME)
			return true;
		else
			return false;
	} // end isWinMe

	public static boolean isWinNt(OsType os) {
		if (os == null)
			return false;
		if (os == WINNT)
			return true;
		else
			return false;
	} // end isWinNt

	/**
	 * Together with isWin2000 and isWin2003, this selects the "My Documents" layout in the
	 * SystemUtils directory lookups.
	 */
	public static boolean isWinXp(OsType os) {
		if (os == null)
			return false;
		if (os == WINXP)
			return true;
		else
			return false;
	} // end isWinXp

	public static boolean isWin2000(OsType os) {
		if (os == null)
			return false;
		if (os == WIN2000)
			return true;
		else
			return false;
	} // end isWin2000

	public static boolean isWin2003(OsType os) {
		if (os == null)
			return false;
		if (os == WIN2003)
			return true;
		else
			return false;
	} // end isWin2003

	/**
	 * WIN2008 is not in that group, so the directory lookups give it the layout used for Vista and
	 * later.
	 */
	public static boolean isWin2008(OsType os) {
		if (os == null)
			return false;
		if (os == WIN2008)
			return true;
		else
			return false;
	} // end isWin2008

	public static boolean isWinVista(OsType os) {
		if (os == null)
			return false;
		if (os == WINVISTA)
			return true;
		else
			return false;
	} // end isWinVista

	public static boolean isWin7(OsType os) {
		if (os == null)
			return false;
		if (os == WIN7)
			return true;
		else
			return false;
	} // end isWin7

	/**
	 * The directory lookups reach their Vista-and-later branch for WIN7 and WIN8 by elimination,
	 * without calling isWin7 or isWin8.
	 */
	public static boolean isWin8(OsType os) {
		if (os == null)
			return false;
		if (os == WIN8)
			return true;
		else
			return false;
	} // end isWin8

} // end enum OsType
