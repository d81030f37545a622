package com.sybetia.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FilterInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

/**
 * Extracted paths are checked against the target directory before anything is written.
 */
public class ZipUtils {
  
   /**
    * Extracts the specified entry to the specified destination file.
    */
   
   public static void extractEntry(String zipFile, String entryName, String destFile) throws IOException {
      // The entry stream comes from getEntryStream, so an absent entry fails with IOException
      // before any destination file is written.
      FileUtil.writeStreamToFile(destFile, getEntryStream(zipFile,entryName));
   }
   
   /**
    * Returns an input stream containing the specified entry. 
    */
   
   public static InputStream getEntryStream(String zipFile, String entryName) throws IOException {
      ZipFile mainZipFile = new ZipFile(zipFile);
      ZipEntry zipEntry = mainZipFile.getEntry(entryName);
      // getEntry returns null for an unknown name; this closes the zip and turns that into an
      // IOException naming the entry.
      if (zipEntry == null) {
         mainZipFile.close();
         throw new IOException("Entry not found in zip: " + entryName);
      }
      // Closing the returned stream closes the zip file too.
      return new FilterInputStream(mainZipFile.getInputStream(zipEntry)) {
         public void close() throws IOException { mainZipFile.close(); }
      };
   }
   
   /**
    * Exracts all files from a zip file to the specified directory. 
    */
   
   public static void extractAll(String zipFile, String targetDir, boolean includeFolders) throws IOException {
      try (ZipFile mainZipFile = new ZipFile(zipFile)) {
         Enumeration<? extends ZipEntry> entries = mainZipFile.entries();
         while (entries.hasMoreElements()) {
            ZipEntry zipEntry = entries.nextElement();
            // Directory entries produce no file of their own.
            if (!zipEntry.isDirectory()) {
               String destFile = null;
               String entryName = zipEntry.getName();
               if (includeFolders) {
                  destFile = FileUtil.resolvePath(targetDir,entryName);
               } else {
                  // Flattened to the bare file name, so entries with the same name in different
                  // folders map to one destination.
                  destFile = FileUtil.resolvePath(targetDir,FileUtil.getFileName(entryName));
               }
               // Checked before writing, so an entry name with ".." or an absolute path cannot
               // place a file outside targetDir.
               ensureWithinDir(targetDir, destFile, entryName);
               new File(destFile).getParentFile().mkdirs();
               FileUtil.writeStreamToFile(destFile, mainZipFile.getInputStream(zipEntry));
            }
         }
      }      
   }
   
   private static void ensureWithinDir(String baseDir, String path, String entryName) throws IOException {
      String base = new File(baseDir).getCanonicalPath();
      String target = new File(path).getCanonicalPath();
      // Canonical paths resolve ".." and symbolic links first. The trailing separator keeps a
      // sibling such as "/out2" from passing as inside "/out".
      String prefix = base.endsWith(File.separator) ? base : base + File.separator;
      if (!target.equals(base) && !target.startsWith(prefix)) {
         throw new IOException("Entry is outside of the target directory: " + entryName);
      }
   }
   
   /**
    * Creates a zipped file at the destFile containing all the files specified in the source array.
    */
   
   public static void zipFiles(String destFile, String[] sourceFiles) throws IOException {
      try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(destFile))) {
         byte[] buf = new byte[1024];
         for (int i=0; i<sourceFiles.length; i++) {
            try (FileInputStream in = new FileInputStream(sourceFiles[i])) {
               // The entry name is the source path exactly as passed, so any directory part stays
               // in the archive.
               out.putNextEntry(new ZipEntry(sourceFiles[i]));
               int len;
               while ((len = in.read(buf)) > 0) out.write(buf, 0, len);
               out.closeEntry();
            }
         }
      }
   }
}
