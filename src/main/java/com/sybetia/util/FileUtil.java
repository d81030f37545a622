package com.sybetia.util;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
Utility class used for file, i/o, and path operations to eliminate repetitive code.
*/
public class FileUtil implements FilenameFilter
{
//the search string used in the filename filter algorithm
protected String pattern = "";

/**
Checks to determine if the given file is readable. Returns true is file exists 
and is read accessible.
*/
public static boolean isReadable(String path)
	{
	File file = new File(path);
	return file.canRead();
	}
	
/**
Is the given path writable. Returns true if the file exists and is writable.
*/
public static boolean isWritable(String path)
	{
	File file = new File(path);
	return file.canWrite();
	}
	
/**
Remove illegal filesystem characters from the parent path and the file name.
*/
public static String sanitizeFileName(String path)
	{
	// The colon is stripped only from the file name; the parent keeps it, so a drive prefix such
	// as "C:" survives.
	String fileCharsRegex = "[?*<>|:\"']";
	String parentCharsRegex = "[?*<>|\"']";
	// A path with no separator has a null parent and is sanitized as a bare file name.
	String parentPath = getParentPath(path);
	String fileName = getFileName(path);
	if (parentPath != null)
		parentPath = parentPath.replaceAll(parentCharsRegex, "");
	fileName = fileName.replaceAll(fileCharsRegex, "");
	if (parentPath == null)
		return fileName;
	// The parent path still ends with its separator, so plain concatenation rebuilds the full
	// path.
	return new String(parentPath + fileName);
	}
	
/**
Delete the specified file.
Returns true if deletion succeeded.
*/
public static boolean deleteFile(String filename)
	throws SecurityException
	{
	return (new File(filename)).delete();
	}
	
/**
Recursively delete subdirectories (and optionally self dir/file).
Returns the total number of entries deleted.
*/
public static int deleteRecursive(String dir, boolean self)
	throws SecurityException
	{
	int number = 0;
	File parent = new File(dir);
	// listFiles gives null for a path that is not a readable directory, which ends the recursion.
	File[] list = parent.listFiles();
		
	//base case, not a directory
	if (list == null)
		return number;
		
	//recursive case, directory and non-empty
	for (int i = 0; i < list.length; i++)
		{
		File file = list[i];
		String path = file.getAbsolutePath();
		// Subdirectories are always deleted with self set, so emptied children go too and their
		// own counts are added in.
		if (file.isDirectory())
			number += deleteRecursive(path, true);
		else
			{
			file.delete();
			number++;
			}
		}
	// The directory itself is removed last, after its entries, because a non-empty directory
	// cannot be deleted.
	if (self)
		{
		parent.delete();
		number++;
		}
	return number;
	}
	
/**
Starting from the given inner-most directory, delete all parent directories 
until the top-most parent path is reached. Halts when a parent path is reached 
that contains files.
<P>
Example: <PRE>
FileUtil.deleteParentsUntil("C:\Program Files\Acme\Roundhousekick\",
	"C:\Program Files\");
</PRE>
This would delete the directory "C:\Program Files\Acme\Roundhousekick\" and 
"C:\Program Files\Acme\" if they were empty directories, when finished, it 
would leave it with the directory "C:\Program Files\".
@param deepPath the path of the furthest-most child directory (starting point)
@param topPath the path to stop searching at (not deleted if emptied)
@return the number of directories that were deleted
*/
public static int deleteParentsUntil(String deepPath, String topPath)
	throws SecurityException
	{
	// getParentDirectory returns paths ending in a separator, so topPath needs one too for the
	// equals test to stop the loop. topPath must be an ancestor of deepPath, written with the same
	// separator.
	topPath = withTrailingSeparator(topPath);
	int total = 0;
	String path = deepPath;
	
	//keep checking files until we hit the top or run out of files
	while (!path.equals(topPath))
		{
		// Plain files stop the walk here; a directory that still holds subdirectories stops it
		// when it cannot be deleted.
		if (containsFiles(path, false))
			break;
		if (!deleteFile(path))
			break;
		total++;
		// Example: "/a/b/c" is followed by "/a/b/", then "/a/".
		path = getParentDirectory(path);
		}
	return total;
	}
	
/**
Check to see if a filesystem path exists.
Returns true if the file exists.
*/
public static boolean fileExists(String filename)
	throws SecurityException
	{
	File file = new File(filename);
	return file.exists();
	}
	
/**
Write the contents of the given InputStream to the given output file name.
*/
public static void writeStreamToFile(String filename, InputStream input)
	throws IOException
	{
	// copyStream closes both streams, including the caller's input stream, which is closed too
	// when the file cannot be opened.
	try (input)
		{
		OutputStream buffer = new FileOutputStream(filename);
		copyStream(input, buffer);
		}
	}
	
/**
Write the given String to a file as text.
*/
public static void writeText(String filename, String text)
	throws IOException
	{
	// FileWriter encodes the text with the platform default charset.
	try (FileWriter writer = new FileWriter(filename))
		{
		writer.write(text);
		}
	}

/**
Read in the text contents of a file.
Returns the text contents of the file as a String.
*/
public static String readTextFile(String filename)
	throws IOException
	{
	StringBuffer filetext = new StringBuffer();
	try (BufferedReader reader = new BufferedReader(new FileReader(filename)))
		{
		for (String line = reader.readLine(); line != null; line = reader.readLine())
			filetext.append(line).append("\n");
		}
	return filetext.toString();
	}

/**
Copy an existing file to a new filename.
*/
public static void copyFile(String fromFileName, String toFileName)
	throws IOException
	{
	try (InputStream fromStream = new FileInputStream(fromFileName))
		{
		OutputStream toStream = new FileOutputStream(toFileName);
		copyStream(fromStream, toStream);
		}
	}
	
/**
Copy the contents of one stream to another stream.
*/
public static void copyStream(InputStream fromStream, OutputStream toStream)
	throws IOException
	{
	int totalBytes = -1;
	// Only totalBytes are written each pass, since a read may fill the buffer only partly.
	byte[] buffer = new byte[2048];
			
	// Both streams are closed here, also when reading or writing fails, so callers must not
	// reuse them.
	try (fromStream; toStream)
		{
		//read through file loading buffer and writing
		while ((totalBytes = fromStream.read(buffer)) != -1)
			toStream.write(buffer, 0, totalBytes);
		
		//cleanup
		toStream.flush();
		}
	}
	
/**
Copies a whole directory from one to another.
*/
public static final void copyDirectory(final File source, File dest)
	throws IOException
	{
	//source must be an existing directory and destination must not exist
	if (!source.isDirectory())
		throw new IllegalArgumentException("Source (" + source.getPath() + ") must be a directory.");
	if (!source.exists())
		throw new IllegalArgumentException("Source directory (" + source.getPath() + ") doesn't exist.");
	if (dest.exists())
		throw new IllegalArgumentException("Destination (" + dest.getPath() + ") exists.");
	// mkdirs also creates any missing parents of the destination.
	dest.mkdirs();

	//copy all of the source files to the destination directory 
	File[] files = source.listFiles();
	// Each subdirectory gets a target that cannot exist yet, because dest was only just created,
	// so the recursive existence check passes.
	for (final File file : files)
		{
		//is recursive, copy all subdirs and files too
		if (file.isDirectory())
			copyDirectory(file, new File(dest, file.getName()));
		else
			fastCopyFile(file, new File(dest, file.getName()));
		}
	}
	
/**
A fast copy method for copying files using file channels - does not work if 
source or destination is inside an archive file (zip, jar, etc.).
*/
public static final void fastCopyFile(File sourceFile, File destFile)
	throws IOException
	{
	try (FileInputStream inStream = new FileInputStream(sourceFile);
		FileOutputStream outStream = new FileOutputStream(destFile))
		{
		FileChannel inChannel = inStream.getChannel();
		FileChannel outChannel = outStream.getChannel();
		// Copies from position 0 through the source's current size, calling transferTo again
		// while it moves fewer bytes than asked. FileOutputStream has already truncated an
		// existing destination.
		long size = inChannel.size();
		for (long pos = 0, n = 1; pos < size && n > 0; pos += n)
			n = inChannel.transferTo(pos, size - pos, outChannel);
		inChannel.close();
		outChannel.close();
		}
    }
	
/**
Copies and deletes the original to copy over to the new filename.
*/
public static void moveFile(String fromFileName, String toFileName)
	throws IOException
	{
	// The source is deleted only after copyFile returns without an exception, so a failed copy
	// leaves it in place.
	copyFile(fromFileName, toFileName);
	deleteFile(fromFileName);
	}
	
/**
Create a directory in the filesystem. Only creates the match directory, for all
parent directories use makeDirectories().
*/
public static boolean makeDirectory(String path)
	throws SecurityException
	{
	boolean created = false;
	File file = new File(path);
	// Returns false when the path already exists, whether as a directory or a file.
	if (!file.exists())
		created = file.mkdir();
	return created;
	}
	
/**
Create a directory in the filesystem and all parent directories needed to make 
the full path.
*/
public static boolean makeDirectories(String path)
	throws SecurityException
	{
	boolean created = false;
	File file = new File(path);
	if (!file.exists())
		created = file.mkdirs();
	return created;
	}

/**
Each path has a portion that tells the name of the filename. This method 
returns that part.
<P>
Example: <PRE>
getFileName("C:/test/Here's the text.txt")
OUT:
Here's the text.txt
</PRE>
*/
public static String getFileName(String path)
	{
	//get the index of the last path separator using the separator char
	int index = path.lastIndexOf(getSeparator(path));
	if (index == -1)
		return path;	//path just doesn't have a path
	// This is the text after the last separator, so a path ending in a separator yields an empty
	// name.
	return path.substring(index + 1);
	}
	
/**
Each path has a portion that tells the parent path of the filename. This method 
returns that part.
<P>
Example: <PRE>
getParentPath("C:\test\Here's the text.txt")
OUT:
C:\test\
</PRE>
*/
public static String getParentPath(String path)
	{
	//get the index of the last path separator using the separator char
	int index = path.lastIndexOf(getSeparator(path));
	if (index == -1)
		return null;	//path just doesn't have a path
	// The parent keeps its trailing separator, as in "C:\test\".
	return path.substring(0, index + 1);
	}
	
/**
Resolve the relative path rhs against the directory path lhs. A leading 
separator on rhs is dropped and a leading ".." moves lhs up one directory.
*/
public static String resolvePath(String lhs, String rhs)
	{
	//lhs has to be a directory path, make sure it has a trailing separator
	lhs = withTrailingSeparator(lhs);
	
	//if the right path starts out with a separator, remove it
	if (rhs.indexOf(getSeparator(rhs)) == 0)
		rhs = rhs.substring(1);
	
	//if the right path starts out with .. (move up a dir), remove it and 
	//	move the left path up
	if (rhs.startsWith(".."))
		{
		// Only the first leading ".." is consumed: lhs "/a/b/" with rhs "../../x" gives "/a/" +
		// "../x".
		String parent = getParentDirectory(lhs);
		//the top level directory just stays
		if (parent != null)
			lhs = parent;
		// Drops the ".." together with the separator after it.
		rhs = rhs.substring(rhs.indexOf(getSeparator(rhs)) + 1);
		}
	
	//we can just append the left to the right
	return (lhs + rhs);
	}
	
/**
Returns the absolute path of the current working directory, ending with a 
separator.
*/
public static String getCurrentDirectory()
	{
	// File(".").getAbsolutePath ends in the dot, e.g. "/home/u/."; cutting the last char leaves
	// "/home/u/".
	String cwd = new File(".").getAbsolutePath();
	//remove trailing dot
	if (cwd.length() > 0)
		cwd = cwd.substring(0, cwd.length() - 1);
	return withTrailingSeparator(cwd);
	}
	
/**
Get the parent directory of the current directory represented by the given 
path. Returns null if the given path is top level.
<P>
A trailing file separator character at the end is ignored. The first 
parent directory is located and all the characters from 0 to the file 
separator are returned.
*/
public static String getParentDirectory(String path)
	{
	// A one-char path such as "/" is the root and has no parent.
	if (path.length() == 1)
		return null;
	char sepChar = getSeparator(path);
	// A single separator means top level, so "/usr" and "C:\" give null, while "/usr/local/" gives
	// "/usr/".
	int index = path.lastIndexOf(sepChar);
	//base case, top level directory
	if (index == -1)
		return null;
	//top level directory in linux
	if (StringUtils.countChar(path, sepChar) == 1)
		return null;
	//ignore trailing end separator, don't check this one
	if (index == path.length() - 1)
		index = path.lastIndexOf(sepChar, index - 1);
	//return all the way up to the next separator
	return path.substring(0, index + 1);
	}
	
/**
Returns the short format of the given path. All directory names longer than 8 
chars containing a space will turn into an upper case 6 char name followed by 
"~1".
<P>
Example:
<PRE>
IN:
c:/Program Files/Common Files/Java
OUT:
c:/PROGRA~1/COMMON~1/Java/
</PRE>
*/
public static String toShortPath(String path)
	{
	// The added trailing separator lets the loop also process the last name.
	path = withTrailingSeparator(path);
	char sepChar = getSeparator(path);
	StringBuffer sb = new StringBuffer();
	// Everything through the first separator, like "c:/" or "/", is copied unchanged.
	int prev = path.indexOf(sepChar);
	int index = path.indexOf(sepChar, prev + 1);
	//put the starting drive letter onto the stringbuffer
	sb.append(path.substring(0, prev + 1));
	while (prev != -1 && index != -1)
		{
		String file = path.substring(prev + 1, index);
		// Only names over 8 chars that contain a space are shortened, so "Java" stays.
		if (file.length() > 8 && file.indexOf(" ") != -1)
			{
			// The suffix is always "~1". "Program Files" becomes "PROGRA~1", and the six chars may
			// keep a space, so "My Documents" becomes "MY DOC~1".
			String shortname = file.substring(0, 6).toUpperCase();
			file = new String(shortname + "~1");
			}
		sb.append(file);
		sb.append(sepChar);
		//goto the next directory in the path
		prev = index;
		index = path.indexOf(sepChar, prev + 1);
		}
	return sb.toString();
	}
	
/**
Split a path up into an array of portions between the separators.
*/
public static String[] splitPath(String path)
	{
	String regexSep = String.valueOf(getSeparator(path));
	
	//a backslash must be escaped in the regex
	if (regexSep.equals("\\"))
		regexSep += "\\";
	// String.split drops trailing empty strings but keeps a leading one: "/a/b/" gives "", "a",
	// "b".
	return path.split(regexSep);
	}
	
/**
Return a new string that represents the current directory path that terminates 
with a file separator char.
*/
public static String withTrailingSeparator(String path)
	{
	char sepChar = getSeparator(path);
	// For an empty path, lastIndexOf and length-1 are both -1, so "" is returned unchanged.
	if (path.lastIndexOf(sepChar) != path.length() - 1)
		path += sepChar;
	return path;
	}
	
/**
Return a new string that represents the current directory path that does not 
terminate with a file separator character.
*/
public static String withoutTrailingSeparator(String path)
	{
	if (path.lastIndexOf(getSeparator(path)) != path.length() - 1)
		return path;
	return path.substring(0, path.length() - 1);
	}

/**
Test to see if a path contains the system separator character.
Returns true if the default path separator is present.
@sa File
*/
public static boolean containsSeparatorChar(String path)
	{
	// Only the platform separator counts, so a path using "/" gives false on Windows.
	if (path.indexOf(File.separatorChar) != -1)
		return true;
	return false;
	}
	
/**
Test to see if a filename has an extension.
Returns true if the filename has an extension.
*/
public static boolean hasExtension(String filename)
	{
	String name = getFileName(filename);
	// Any dot counts, including a leading one as in ".profile".
	if (name.indexOf(".") == -1)
		return false;
	return true;
	}

/**
Returns true if the given directory contains files.
@param path the path of the directory to start searching
@param recurse if true recursively checks all subpaths for files and returns
	true if there is even one subdir with a file
@return true if the directory contains files
*/
public static boolean containsFiles(String path, boolean recurse)
	{
	File parent = new File(path);
	File[] list = parent.listFiles();
		
	//base case, not a directory
	if (list == null)
		return false;
		
	for (int i = 0; i < list.length; i++)
		{
		File file = list[i];
		String childPath = file.getAbsolutePath();
		if (!file.isDirectory())
			return true;
		else if (recurse)
			{
			if (containsFiles(childPath, recurse))
				return true;
			}
		}
	return false;
	}

/**
Replaces the extension of the given filename with the given extension. If the 
filename has no extension it will just append the given extension. The new ext 
may include the "." or omit it.
<P>
Example:
<PRE>
OUT:
dog.jpg
replaceExtension("dog.txt", ".jpg");
OUT:
dog.lst
replaceExtension("dog.txt", "lst");
</PRE>
*/
public static String replaceExtension(String filename, String newExt)
	{
	//make sure new extension starts with a .
	if (newExt.lastIndexOf(".") == -1)
		newExt = "." + newExt;
	//add the new extension
	if (filename.indexOf('.') == -1)
		return new String(filename + newExt);
	// removeExtension cuts at the last dot, so "dog.test.cs" with "txt" becomes "dog.test.txt".
	return new String(removeExtension(filename) + newExt);
	}

/**
Returns the extension of the given filename. Does not prefix extensions with 
"." by default.
<P>
Example:
<PRE>OUT:
txt
getExtension("dog.txt");
OUT:
cs
getExtension("dog.test.cs");</PRE>
*/
public static String getExtension(String filename)
	{
	// The last dot wins: "dog.test.cs" gives "cs" and "dog." gives "".
	int lastDot = filename.lastIndexOf('.');
	if (lastDot == -1)
		return null;
	return filename.substring(lastDot + 1);
	}
	
/**
Remove the extension from a file name though. "dog.exe" would yield "dog".
*/
public static String removeExtension(String filename)
	{
	int lastDot = filename.lastIndexOf('.');
	if (lastDot == -1)
		return filename;
	return filename.substring(0, lastDot);
	}
	
/**
Generate the next numbered filename (with given path). If the name has no 
"(n)" number yet, "(1)" is inserted before the extension, otherwise the 
existing number is incremented.
<P>
Example:
<PRE>
dog.txt
dog(1).txt
dog(2).txt
</PRE>
For sequential attempts.
*/
public static String generateUniqueName(String filename)
	{
	// A null extension means no dot is appended to the result below.
	String extension = getExtension(filename);
	String namepath = removeExtension(filename);
	int leftPos = namepath.lastIndexOf("(");
	// rightPos is searched from the last "(", so only the final bracket pair is read.
	int rightPos = namepath.indexOf(")", leftPos);
	
	//name already numbered, find the number and increment
	if (leftPos != -1 && rightPos != -1)
		{
		String number = namepath.substring(leftPos + 1, rightPos);
		// A non-numeric group such as "dog(a)" falls through and becomes "dog(a)(1)".
		if (StringUtils.isNumeric(number))
			{
			int intnumber = StringUtils.parseInt(number);
			intnumber++;
			StringBuffer sb = new StringBuffer();
			// Text between ")" and the extension is dropped, so "dog(2)x.txt" gives "dog(3).txt".
			sb.append(namepath.substring(0, leftPos));
			sb.append("(");
			sb.append(intnumber);
			sb.append(")");
			if (extension != null)
				sb.append("." + extension);
			return sb.toString();
			}
		}
		
	//vanilla base path and first number name not found
	StringBuffer sb = new StringBuffer();
	sb.append(namepath);
	sb.append("(1)");
	if (extension != null)
		sb.append("." + extension);
	return sb.toString();
	}

/**
Return a text description of the size of the given file in a 
bytes/KB/MB/GB format.
*/
public static String formatFileSize(String filename)
	{
	// File.length gives 0 for a missing file, which is formatted as "0 bytes".
	long filesize = getFileSize(filename);
	return formatSize(filesize);
	}
	
/**
Return total size of all the files in the given filename array in a 
bytes/KB/MB/GB format.
*/
public static String formatTotalSize(String[] filenames)
	{
	long total = 0;
	for (int i = 0; i < filenames.length; i++)
		total += getFileSize(filenames[i]);
	return formatSize(total);
	}
	
/**
Return a text description of the given size in a bytes/KB/MB/GB format, 
rounded to one decimal place.
*/
public static String formatSize(long filesize)
	{
	String filesizestr;
	double bytesPerKB = 1024;		//Bytes per kilobyte
	double bytesPerMB = 1048576;	//Bytes per megabyte
	double bytesPerGB = 1073741824;	//Bytes per gigabyte
	double filelength = filesize;
	String unit = "bytes";
	// Thresholds are strict. 1024 stays "1024 bytes", 1536 becomes "1.5 KB", and 2048 gives "2.0",
	// trimmed to "2 KB".
	if (filelength > bytesPerGB)
		{
		filelength = filelength / bytesPerGB;
		unit = "GB";
		}
	else if (filelength > bytesPerMB)
		{
		filelength = filelength / bytesPerMB;
		unit = "MB";
		}
	else if (filelength > bytesPerKB)
		{
		filelength = filelength / bytesPerKB;
		unit = "KB";
		}
	filesizestr =
		String.valueOf(NumberFormatting.roundTo(filelength, 1));
	//if ends with .0 strip it
	if (filesizestr.endsWith(".0"))
		filesizestr = filesizestr.substring(0, filesizestr.length() - 2);
	return new String(filesizestr + " " + unit);
	}
	
/**
Quick function to convert bytes to kilobytes.
*/
public static int bytesToKilobytes(long bytes)
	{
	// Integer division truncates, so 1535 bytes gives 1.
	return (int) (bytes / 1024);
	}
	
/**
Convert a filesize (in bytes) to kilobytes.
*/
public static float toKilobytes(int bytes)
	{
	return NumberFormatting.roundFloatTo((float) bytes / 1024, 2);
	}
	
/**
Convert a filesize (in bytes) to megabytes.
*/
public static float toMegabytes(long bytes)
	{
	return NumberFormatting.roundFloatTo(((float) bytes / 1024) / 1024, 2);
	}
	
/**
Quick function to convert kilobytes to bytes.
*/
public static int kilobytesToBytes(int kilobytes)
	{
	// int arithmetic wraps above 2097151 kilobytes.
	return kilobytes * 1024;
	}
	
/**
Quick function to convert megabytes to bytes.
*/
public static int megabytesToBytes(int megabytes)
	{
	// int arithmetic wraps from 2048 megabytes on; 2048 gives Integer.MIN_VALUE.
	return megabytes * 1024 * 1024;
	}

/**
Return a long that represents the filesize of a file, use isFile to verify that 
it is actually a file first.
@return a long with the file size in bytes
*/
public static long getFileSize(String filename)
	{
	File file = new File(filename);
	// length is 0 when the file does not exist.
	return file.length();
	}
	
/**
Returns the date when the file was last modified.
@return date + time stamp
*/
public static Date getLastModified(String filename)
	{
	File file = new File(filename);
	// lastModified is 0 for a missing file, which gives Date(0).
	return new Date(file.lastModified());
	}
	
/**
Get the common mime type for the given extension.
Returns the common mime type for the given file extension - returns null if 
type not found.
*/
public static String getMimeType(String extension)
	{
	// Expects the extension without a dot. Case is ignored, so "JPG" matches but ".jpg" gives
	// null.
	String lc = extension.toLowerCase();
	if (lc.equals("jpg"))
		return "image/jpeg";
	else if (lc.equals("jpeg"))
		return "image/jpeg";
	else if (lc.equals("jpe"))
		return "image/jpeg";
	else if (lc.equals("gif"))
		return "image/gif";
	else if (lc.equals("png"))
		return "image/png";
	else if (lc.equals("tif"))
		return "image/tiff";
	else if (lc.equals("tiff"))
		return "image/tiff";
	else if (lc.equals("bmp"))
		return "image/bmp";
	else if (lc.equals("html"))
		return "text/html";
	else if (lc.equals("htm"))
		return "text/html";
	return null;
	}

/**
Filename filter algorithm. Used for finding files that match a certain name 
pattern.
@param dir the path to search
@param name the file name to test
@return true for filenames that fit our search parameters
*/
@Override
public boolean accept(File dir, String name)
	{
	// pattern was upper-cased by setPattern, so matching ignores case. dir is not used.
	if (name.toUpperCase().indexOf(pattern) != -1)
		return true;
	else
		return false;
	}

/**
Search for filenames within a directory matching the given search pattern.
@param dir the directory to search
@param pattern the filename pattern to search for
@param recurse if true searches sub-directories
@return all the paths found using the given pattern, returns empty on error or 
	not found
*/
public List<String> findFiles(String dir, String pattern, boolean recurse)
	{
	List<String> paths = new ArrayList<String>();
	File parent = new File(dir);
	File[] list = parent.listFiles();
	
	//base case, not a directory
	if (list == null)
		return paths;
	//see if the path itself is of the right format first
	if (recurse)
		{
		// With recurse set, each visited directory is reported too, tested against its full path
		// rather than its name.
		String path = parent.getAbsolutePath();
		if (pattern.equals("*"))
			paths.add(path);
		else if (pattern.equals("*.*"))
			paths.add(path);
		else if (path.toUpperCase().indexOf(pattern.toUpperCase()) != -1)
			paths.add(path);
		}
		
	// "*" and "*.*" are the only wildcards. Any other pattern must appear as a case-insensitive
	// substring of the name, so "*.txt" is searched literally.
	for (int i = 0; i < list.length; i++)
		{
		File file = list[i];
		String path = file.getAbsolutePath();
			
		//recursive case, directory
		if (file.isDirectory())
			paths.addAll(recurse ? findFiles(path, pattern, recurse) : new ArrayList<String>());
		else
			{
			//check path against pattern
			String name = file.getName();
			
			//get all files
			if (pattern.equals("*"))
				paths.add(path);
			else if (pattern.equals("*.*"))
				paths.add(path);
				//path contains pattern
			else if (name.toUpperCase().indexOf(
					pattern.toUpperCase()) != -1)
				paths.add(path);
			}
		}
	return paths;
	}

/**
Search for files in the directory whose names contain the given pattern 
(case-insensitive).
*/
public List<String> listMatchingFiles(String dir, String pattern)
	{
	List<String> paths = new ArrayList<String>();
	
	// The pattern lives in an instance field read by accept, so one instance must not run two
	// searches at once.
	setPattern(pattern);
	String[] files = new File(dir).list(this);
	
	//base case, not a directory
	if (files == null)
		return paths;

	for (int i = 0; i < files.length; i++)
		paths.add(withTrailingSeparator(dir) + files[i]);
	
	return paths;
	}

/**
Count the files within a directory matching the given search pattern.
@param dir the directory to search
@param pattern the filename pattern to search for
@param recurse if true searches sub-directories
@return number of files found using the given pattern, 0 on error or 
	not found
*/
public static int countFiles(String dir, String pattern, boolean recurse)
	{
	int number = 0;
	File parent = new File(dir);
	File[] list = parent.listFiles();
	
	//base case, not a directory
	if (list == null)
		return number;
	//see if the path itself is of the right format first
	if (recurse)
		{
		// Same matching rules as findFiles, counting instead of collecting.
		String path = parent.getAbsolutePath();
		if (pattern.equals("*"))
			number++;
		else if (pattern.equals("*.*"))
			number++;
		else if (path.toUpperCase().indexOf(pattern.toUpperCase()) != -1)
			number++;
		}
		
	for (int i = 0; i < list.length; i++)
		{
		File file = list[i];
		String path = file.getAbsolutePath();
			
		//recursive case, directory
		if (file.isDirectory())
			number += recurse ? countFiles(path, pattern, recurse) : 0;
		else
			{
			//check path against pattern
			String name = file.getName();
		
			//get all files
			if (pattern.equals("*"))
				number++;
			else if (pattern.equals("*.*"))
				number++;
			//path contains pattern
			else if (name.toUpperCase().indexOf(
					pattern.toUpperCase()) != -1)
				number++;
			}
		}
	return number;
	}

/**
Set the string that will be searched for during the next file name 
filter search.
@param pattern the string identifying criteria when searching for files
*/
private void setPattern(String pattern)
	{
	this.pattern = pattern.toUpperCase();
	}

/**
Rotate the given file name keeping a set number of backups.
<P>
Each existing backup ".BAKn" (n below backupCount) is moved to ".BAK(n+1)", 
overwriting the oldest, then the file is copied to ".BAK1".
*/
public static void rotateBackups(String fileName, int backupCount)
	throws IOException
	{
	int currentIndex = backupCount;
	// Moves run from the highest slot down, so no backup is overwritten before it has moved up.
	// With 3: BAK2 to BAK3, BAK1 to BAK2, then the file to BAK1. A count of 1 or less only makes
	// BAK1.
	while (currentIndex > 1)
		{
		//backup doesn't exist, look for next one
		if (!fileExists(fileName + ".BAK" + String.valueOf(currentIndex - 1)))
			;
		else
			//erase the old version and replace it with the newer one
			moveFile(fileName + ".BAK" + String.valueOf(currentIndex - 1), fileName + ".BAK" + currentIndex);
		currentIndex--;
		}
	//backup the first time
	copyFile(fileName, fileName + ".BAK1");
	}

/**
Restore the given backup index for the specified file name.
@return true if file was restored
*/
public static boolean restoreBackup(String fileName, int backupIndex)
	throws IOException
	{
	if (fileExists(fileName + ".BAK" + backupIndex))
		{
		// Copies rather than moves, so the backup stays available.
		copyFile(fileName + ".BAK" +  backupIndex, fileName);
		return true;
		}
	return false;
	}
	
/**
Check a given path or URL to see if it uses / or \ to separate out the 
different parts and returns the appropriate char.
@param path the path to check for all separator types
@return "/" or "\" if only that separator is present in the path, otherwise 
	the system separator char
*/
public static char getSeparator(String path)
	{
	//check for both if forward and back slashes are present
	if (path.indexOf('\\') != -1 && path.indexOf('/') != -1)
		return File.separatorChar;
	//no separator present, return the system separator char
	if (path.indexOf('\\') == -1 && path.indexOf('/') == -1)
		return File.separatorChar;
	// Reached only when exactly one kind of slash is present.
	if (path.indexOf('/') != -1)
		return '/';
	return '\\';
	}
	
/**
Convert back slashes to forward slashes if the given path uses back slash 
separators.
@return the new fixed path
*/
public static String normalizeSeparators(String path)
	{
	// Mixed or absent slashes return the platform separator, so such paths are converted only
	// where that separator is a backslash.
	char sep = getSeparator(path);
	//convert back slashes to forward
	if (sep == '\\')
		return path.replaceAll("\\\\", "/");
	return path;
	}
}
