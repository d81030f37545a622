package com.sybetia.codec;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.io.PipedInputStream;
import java.io.PipedOutputStream;
import java.io.Reader;
import java.io.Writer;

/**
 *
 * Utility class to convert Reader to InputStream. A background thread pumps
 * the characters of the reader through a pipe.
 *
 */

public class ReaderInputStream extends InputStream {
        private final Reader source;
        private final Writer sink;
        private final PipedInputStream pipe;
        private volatile IOException error;

        public ReaderInputStream(Reader source) throws IOException {
 
            this(source, null);
        }

        public ReaderInputStream(Reader source, String encoding) throws IOException {
 
            super();
            PipedOutputStream pipeOut;

            // Fields are set under the same lock the pump thread takes, so the thread sees them
            // once started.
            synchronized (this) {
                this.source = source;
                this.pipe = new PipedInputStream();
                pipeOut = new PipedOutputStream(this.pipe);
                // A null encoding falls back to the platform default charset.
                this.sink = encoding == null ? new OutputStreamWriter(pipeOut) : new OutputStreamWriter(pipeOut, encoding);
            }

            // The pump runs from construction on. Its writes block while the pipe is full, until
            // this stream is read.
            new Thread(new Pump()).start();
        }

        public int read() throws IOException {
            return checked(this.pipe.read());
        }

        public int read(byte[] buff) throws IOException {
            return checked(this.pipe.read(buff));
        }

        public int read(byte[] buff, int off, int len) throws IOException {
            return checked(this.pipe.read(buff, off, len));
        }

        /**
         * End of stream after the source failed is that failure, so cut-off data is not taken as whole.
         */
        private int checked(int n) throws IOException {
            if (n == -1 && this.error != null)
                throw this.error;
            return n;
        }

        public long skip(long l) throws IOException {
            return this.pipe.skip(l);
        }

        public int available() throws IOException {
            return this.pipe.available();
        }

        /**
         * Closes the pipe first, which makes a pump blocked on a full pipe fail and let go of the
         * lock. The rest takes the same lock as the pump, so it never runs in the middle of a pump
         * read or write.
         */
        public void close() throws IOException {
            closeQuietly(pipe);
            synchronized (this) {
                closeQuietly(source);
                closeQuietly(sink);
            }
        }
        
        /**
         * Close failures are printed, not thrown, so all three resources are still closed.
         */
        private static void closeQuietly(Closeable closeable) {
        	try {
        		closeable.close();
        	} 
        	catch (IOException e) {
        		e.printStackTrace();
        	}
        }

        private class Pump implements Runnable {
            private Pump() {
            }

            public void run() {
                char[] buf = new char[8192];

                try {
                    while (true) {
                        int charsRead;
                        // Reading and writing use separate locked blocks, so the lock is free
                        // between the two steps.
                        synchronized (ReaderInputStream.this) {
                            charsRead = ReaderInputStream.this.source.read(buf);
                        }
                        if (charsRead == -1) {
                            return;
                        }

                        synchronized (ReaderInputStream.this) {
                            ReaderInputStream.this.sink.write(buf, 0, charsRead);
                            ReaderInputStream.this.sink.flush();
                        }
                    }
                } catch (IOException e) {
                	// The error is kept before the finally block closes the sink, so the consumer
                	// gets it instead of end of stream after the bytes already piped.
                	ReaderInputStream.this.error = e;
                	e.printStackTrace();
                } finally {
                	closeQuietly(ReaderInputStream.this.source);
                	closeQuietly(ReaderInputStream.this.sink);
                }

            }
        }
    
}
