/*
 * Turns a text listing of Maven coordinates into shell commands that upload each matching jar from
 * a local repository directory to a remote repository. generateDeployCommands reads the file and
 * prints one command per usable line to standard output. main only supplies fixed arguments.
 */
package com.sybetia.util;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;

/**
 * Prints one "mvn deploy:deploy-file" command for each input line that contains " artifact"
 * followed by at least four colon-separated parts; all other lines are ignored.
 */
public class MavenDeployCommands {

    public static void generateDeployCommands(String missingFilePath, String repositoryRoot, String url, String repositoryId) throws Exception {
        
        // The root is normalized once here, before any line is read, so every jar path below
        // starts from the same directory.
        repositoryRoot = FileUtil.withTrailingSeparator(repositoryRoot);
        try (BufferedReader br = new BufferedReader(new FileReader(missingFilePath))) {
            for (String line = br.readLine(); line != null; line = br.readLine()) {

                int idx = line.indexOf(" artifact");
                if (idx != -1) {
            
                    // idx+9 skips the nine characters of " artifact". The rest splits on colons,
                    // and only segments 0, 1 and 3 are used. For example, org.foo:bar:jar:1.2
                    // gives the file org\foo, bar, 1.2, bar-1.2.jar under the root, joined by
                    // separatorChar.
                    line = line.substring(idx+9).trim();
                    String[] segments = line.split(":");
                    if (segments.length < 4) continue;

                    StringBuffer buf = new StringBuffer();
                    buf.append("mvn deploy:deploy-file");
                    buf.append(" -Durl="); buf.append(url);
                    buf.append(" -DrepositoryId="); buf.append(repositoryId);
                    // The file path is quoted so that spaces in the repository root survive the
                    // shell.
                    buf.append(" -Dfile=\""); 
                    buf.append(repositoryRoot);
                    // Dots in the group id become backslashes; the backslash is doubled in the
                    // replacement because replaceAll treats it as an escape there.
                    buf.append(segments[0].replaceAll("\\.","\\\\")); buf.append(File.separatorChar);
                    buf.append(segments[1]); buf.append(File.separatorChar);
                    buf.append(segments[3]); buf.append(File.separatorChar);
                    buf.append(segments[1]); buf.append("-"); buf.append(segments[3]); buf.append(".jar\"");
                    buf.append(" -Dpackaging=jar");
                    buf.append(" -DgroupId=");
                    buf.append(segments[0]);
                    buf.append(" -DartifactId=");
                    buf.append(segments[1]);
                    buf.append(" -Dversion=");
                    buf.append(segments[3]);
                    
                    System.out.println(buf.toString());   
                }        
            }        
        }
    }
    
    public static void main(String[] args) {
        try {
            String missingFilePath = "C:\\Documents and Settings\\builduser\\.m2\\missing.txt";
            String repositoryRoot = "C:\\Documents and Settings\\builduser\\.m2\\repository\\";
            String internalUrl = "http://scm-build.example:8080/archiva/repository/internal/";
            
            // Any failure, such as an unreadable input file, is only printed, and main returns
            // normally.
            generateDeployCommands(missingFilePath,repositoryRoot,internalUrl,"archiva.internal");
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        
    }
        
}
