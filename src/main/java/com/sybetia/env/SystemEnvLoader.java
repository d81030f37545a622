/*
 * Copies the process environment into Java system properties. It runs a shell command that prints
 * each variable as a key=value line and parses that command's standard output.
 * loadSystemEnvironment picks the command from the OS type reported by SystemUtils: command.com's
 * set on Win95, Win98 or WinMe, cmd.exe's set on other Windows, and env or sh -c set elsewhere. On
 * the cmd.exe path it also runs chcp through detectCodePage to choose the charset for reading the
 * output, with UTF-8 as the fallback. After a successful load, the static loaded flag makes later
 * calls return at once.
 */
package com.sybetia.env;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.Properties;

public class SystemEnvLoader {
    public static final int DEFAULT_OPTIONS = 0;

    /**
     * Set to true only after all output has been parsed, so a failed run leaves it false and a
     * later call runs the command again.
     */
    public static boolean loaded = false;

    /**
     * Try to detect the Windows code page by running chcp through
     * one of the known command interpreters and parsing its output.
     *
     * @return the code page string prefixed with "CP", otherwise null
     */
    private static String detectCodePage() {
        // Stays null unless some candidate prints a line that contains ": ".
        String codePage = null;
        // The bare name comes first and is resolved through the search path; the fixed paths on
        // drives c to f follow, with the cmd.exe paths tried before the command.com paths.
        List cmds = new ArrayList();
        cmds.add( "cmd.exe" );
        cmds.add( "c:\\windows\\system32\\cmd.exe" );
        cmds.add( "d:\\windows\\system32\\cmd.exe" );
        cmds.add( "e:\\windows\\system32\\cmd.exe" );
        cmds.add( "f:\\windows\\system32\\cmd.exe" );
        cmds.add( "c:\\winnt\\system32\\cmd.exe" );
        cmds.add( "d:\\winnt\\system32\\cmd.exe" );
        cmds.add( "e:\\winnt\\system32\\cmd.exe" );
        cmds.add( "f:\\winnt\\system32\\cmd.exe" );
        cmds.add( "c:\\windows\\system32\\command.com" );
        cmds.add( "d:\\windows\\system32\\command.com" );
        cmds.add( "e:\\windows\\system32\\command.com" );
        cmds.add( "f:\\windows\\system32\\command.com" );
        cmds.add( "c:\\winnt\\system32\\command.com" );
        cmds.add( "d:\\winnt\\system32\\command.com" );
        cmds.add( "e:\\winnt\\system32\\command.com" );
        cmds.add( "f:\\winnt\\system32\\command.com" );

        for( int i = 0; i < cmds.size(); i++) {

            String thisCmd = (String)cmds.get( i );
            Process process = null;
            BufferedReader rdr = null;

            // "/c" makes the interpreter run chcp and then exit, so the output stream ends.
            String[] cmdA =  {thisCmd, "/c", "chcp"};

            try {
                process = Runtime.getRuntime().exec( cmdA );

                // Read the first line of the standard output stream.
                rdr = new BufferedReader( new InputStreamReader( process.getInputStream() ) );
                // Only the first line is read. If the process prints nothing, readLine returns
                // null, indexOf then throws a NullPointerException, and the catch below moves on
                // to the next candidate.
                String tmpStr = rdr.readLine();

                // Nulling the reader after closing it stops the finally block from closing it a
                // second time.
                rdr.close();
                rdr = null;

                // An example of the output from chcp:
                // -----------
                // Active Code Page: 850
                // -----------
                int pos = tmpStr.indexOf( ": " );
                // A first line without ": " moves on to the next candidate, and the finally block
                // still destroys this process.
                if ( pos == -1 )
                    continue;

                // For "Active Code Page: 850", pos is the index of the colon, so pos + 2 skips ":
                // " and leaves "850", which gives "CP850".
                tmpStr = tmpStr.substring( pos + 2 );
                codePage = "CP" + tmpStr;
                break;

            }
            catch( Throwable e ) {
                continue;         // we want to try the next command string.
            }
            finally {
                // The finally block also runs on continue and break, so each started process is
                // destroyed whatever the outcome.
                if ( rdr != null ) {
                    try { rdr.close(); } catch ( IOException e ) { }
                }
                if ( process != null )
                    process.destroy();
            }
        }
        // Null when every candidate failed or printed no ": ".
        return codePage;
    }

    /**
     * Any Exception raised here, including one from the helpers, is rethrown as a SystemException,
     * and loaded then stays false.
     */
    public static void loadSystemEnvironment() throws SystemException {
        if(loaded) return;
        // UTF-8 is used unchanged on the command.com path and on non-Windows systems.
        String encoding = "UTF-8";
        try {
            Process process = null;
            BufferedReader rdr = null;

            OsType osType = SystemUtils.getOsType();

            if( OsType.isWindows( osType ) ) {
                if (OsType.isWin95( osType )
                        || OsType.isWin98( osType )
                        || OsType.isWinMe( osType) ) {
                    process = runCommandCom();
                } else {
                    process = runCmdExe();
                    // The set process is already running when chcp is started, and its output is
                    // only read after the encoding has been chosen.
                    encoding = detectCodePage();

                    if(encoding == null)
                    {
                        encoding = "UTF-8";
                    }
                    // A code page such as "CP850" gets its own reader here, while plain UTF-8 is
                    // left to the shared reader built below.
                    if(!encoding.equalsIgnoreCase( "UTF-8" ))
                    {
                        try {
                            rdr = new BufferedReader( new InputStreamReader( process.getInputStream(), encoding ) );
                        }
                        catch( UnsupportedEncodingException uee ) {
                            // always try something that will work
                            encoding = "UTF-8"; // default we know we have
                            // Clearing rdr sends control to the shared UTF-8 reader at the next
                            // check.
                            rdr = null;
                        }
                    }
                }
            } else {
                process = runEnvOrSh();
            }

            // rdr is non-null here only when a code-page reader was built successfully.
            if(rdr == null) {
                rdr = new BufferedReader( new InputStreamReader(process.getInputStream(), encoding) );
            }

            // Each "key=value" line becomes a system property.
            String line;
            while( (line=rdr.readLine()) != null ){
                // The line is split at the first '=', so "A=b=c" gives key "A" and value "b=c".
                // Lines without '=' are skipped, and a key that matches an existing property
                // replaces its value.
                int idx = line.indexOf( '=' );
                if( idx != -1 ) {
                    String key = line.substring( 0, idx );
                    String value = line.substring( idx+1 );
                    // A line that starts with '=' gives an empty key, and System.setProperty
                    // throws IllegalArgumentException for it, which fails the whole load.
                    System.setProperty( key, value );
                }
            }
            rdr.close();
            process.destroy();
            // The flag is set only after the reader is closed and the process destroyed.
            loaded = true;
        }
        catch( Exception e ) {
            throw new SystemException( "Failed to load system environment: " + e.getMessage(), e );
        }
    }

    /**
     * Start a process that prints the environment on non-Windows systems.
     *
     * @return the started process
     */
    private static Process runEnvOrSh() throws SystemException {
        // exec only starts the command. An IOException from starting "env" switches to "sh -c
        // set", but a command that starts and then fails is not detected here.
        Process process = null;
        try {
            String cmdA[] = {"env"};
            process = Runtime.getRuntime().exec( cmdA );
        }
        catch ( IOException e ) {
            try {
                String cmdA2[] = {"sh", "-c", "set"};
                process = Runtime.getRuntime().exec( cmdA2 );
            }
            catch ( IOException ioe ) {
                throw new SystemException( "Cannot run 'env' or 'sh -c set', please check your system path settings." );
            }
        }
        return process;
    }

    /**
     * Tries "command.com /c set" at each candidate path and returns the first process that starts.
     * Each start failure is ignored, and a SystemException is thrown if none starts.
     */
    private static Process runCommandCom() throws SystemException {
        Process process = null;

        List cmds = new ArrayList();
        cmds.add( "command.com" );
        cmds.add( "c:\\windows\\system32\\command.com" );
        cmds.add( "d:\\windows\\system32\\command.com" );
        cmds.add( "e:\\windows\\system32\\command.com" );
        cmds.add( "f:\\windows\\system32\\command.com" );
        boolean ok = false;
        for(int i=0; i < cmds.size(); i++) {
            String thisCmd = (String)cmds.get( i );
            String[] cmdA =  {thisCmd, "/c", "set"};

            try {
                process = Runtime.getRuntime().exec( cmdA );
                ok = true;                     // we found one
                break;
            }
            catch( Throwable e ) {
            }
        }
        if(!ok) {
            throw new SystemException("Cannot find command.com please check your system path settings.");
        }

        return process;

    }

    /**
     * Uses the same candidate list as detectCodePage, so the command.com paths act as a fallback
     * after every cmd.exe path. The first process that starts is returned, and a SystemException
     * is thrown if none does.
     */
    private static Process runCmdExe() throws SystemException {
        Process process = null;

        List cmds = new ArrayList();
        cmds.add( "cmd.exe" );
        cmds.add( "c:\\windows\\system32\\cmd.exe" );
        cmds.add( "d:\\windows\\system32\\cmd.exe" );
        cmds.add( "e:\\windows\\system32\\cmd.exe" );
        cmds.add( "f:\\windows\\system32\\cmd.exe" );
        cmds.add( "c:\\winnt\\system32\\cmd.exe" );
        cmds.add( "d:\\winnt\\system32\\cmd.exe" );
        cmds.add( "e:\\winnt\\system32\\cmd.exe" );
        cmds.add( "f:\\winnt\\system32\\cmd.exe" );
        cmds.add( "c:\\windows\\system32\\command.com" );
        cmds.add( "d:\\windows\\system32\\command.com" );
        cmds.add( "e:\\windows\\system32\\command.com" );
        cmds.add( "f:\\windows\\system32\\command.com" );
        cmds.add( "c:\\winnt\\system32\\command.com" );
        cmds.add( "d:\\winnt\\system32\\command.com" );
        cmds.add( "e:\\winnt\\system32\\command.com" );
        cmds.add( "f:\\winnt\\system32\\command.com" );

        boolean ok = false;
        for(int i=0; i < cmds.size(); i++) {
            String thisCmd = (String)cmds.get( i );
            String cmdA[] = { thisCmd, "/c" , "set" };
            try {
                process = Runtime.getRuntime().exec( cmdA );
                ok = true;                     // we found one
                break;
            }
            catch( Throwable e ) {
            }
        }
        
        if(!ok) {
            throw new SystemException("Cannot find cmd.exe please check your system path settings.");
        }
      
        return process;
    }

    /**
     * Prints each system property as "key : value", one per line, in the order the Properties
     * enumeration gives.
     */
    public static void printSystemProperties(){
        Properties props = System.getProperties();
        for ( Enumeration en = props.keys(); en.hasMoreElements(); ){
            String key = (String)en.nextElement();
            System.out.print(key);
            System.out.print(" : ");
            System.out.println( props.getProperty( key ) );
        }
    }

    /**
     * Builds the same "key : value" lines as printSystemProperties, with a newline after each, and
     * returns them as one string.
     */
    public static String getSystemPropertiesText(){
        StringBuffer sb = new StringBuffer();
        Properties props = System.getProperties();
        for ( Enumeration en = props.keys(); en.hasMoreElements(); ){
            String key = (String)en.nextElement();
            sb.append(key);
            sb.append(" : ");
            sb.append( props.getProperty( key ) );
            sb.append("\n");
        }
        return sb.toString();
    }
}
