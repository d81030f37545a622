/*
 * Keeps up to maxConnections NntpClient connections to one server and lends them out.
 * allConnections holds every client the pool owns and idleConnections those free to lend; each
 * list is guarded by its own monitor. Borrowers wait on idleConnections until a release, a recycle
 * or the background fill calls notify. The first borrow fills the pool: one client is opened at
 * once and the rest on a background thread. A borrowed client must come back through
 * releaseConnection, or through recycleConnection to replace it.
 */
package com.sybetia.nntp;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.log4j.Logger;

public class NntpConnectionPool implements ConnectionPool {

	private static Logger logger = Logger.getLogger(ConnectionPool.class);

	/**
	 * Every client the pool has created and still owns; its size is the connection count.
	 */
	private List<NntpClient> allConnections = new ArrayList<NntpClient>();
	/**
	 * Clients ready to lend, drawn from allConnections; borrowers block on this list's monitor.
	 */
	private List<NntpClient> idleConnections = new ArrayList<NntpClient>();

	private int maxConnections = 10;
	/**
	 * defaultTimeout is set before connecting and soTimeout after login, both in milliseconds.
	 */
	private int defaultTimeout = 30000;
	private int soTimeout = 30000;
	private String host;
    private String username;
    private String password;
	private int port;	

	public NntpConnectionPool(String host, int port) {
		this.host = host;
		this.port = port;
	}

	public NntpConnectionPool(String host, int port, int maxConnections) {
		this.host = host;
		this.port = port;
		this.maxConnections = maxConnections;
	}

	public NntpConnectionPool(String host, int port, int maxConnections, int defaultTimeout, int soTimeout) {
		this.host = host;
		this.port = port;
		this.maxConnections = maxConnections;
		this.defaultTimeout = defaultTimeout;
		this.soTimeout = soTimeout;
	}

	public NntpConnectionPool(String host, int port, String username, String password, int maxConnections, int defaultTimeout, int soTimeout) {
		this.host = host;
		this.port = port;
		this.username = username;
		this.password = password;
		this.maxConnections = maxConnections;
		this.defaultTimeout = defaultTimeout;
		this.soTimeout = soTimeout;
	}

	@Override
	protected void finalize() throws Throwable {
		close();
	}

	/**
	 * Waits without a timeout until a connection is available.
	 */
	@Override
	public NntpClient getConnection() throws PoolException {
		// A timeout of 0 makes Object.wait block until notified, so this never returns null for a
		// timeout.
		return borrowConnection(0);
	}
	
	@Override
	public NntpClient borrowConnection(long timeout) throws PoolException {
		// An empty allConnections marks a pool not yet filled or already closed. The first
		// borrower fills it while holding the lock, and concurrent borrowers wait here and then
		// find it filled rather than filling it twice.
		synchronized(allConnections) {
			if(allConnections.size() == 0) {
                try {
                    fillPool(host, port);
                } catch (IOException e) {
                    throw new PoolException("Unable to connect to NNTP server", e);
                }				
			}
		}

		synchronized(idleConnections) {
			if(idleConnections.size() > 0) {
				// Takes the oldest idle client, so clients are lent in the order they became idle.
				NntpClient out = idleConnections.get(0);
                idleConnections.remove(out);

                // A client whose connection dropped while it sat idle is reopened, and logged in
                // again if a username is set, before it is lent.
                if(!out.isConnected()) {
                    try {
                        configureClient(out);
                    } catch (IOException e) {
                        // kept idle so a later borrow reopens it and the pool keeps its size
                        idleConnections.add(out);
                        idleConnections.notify();
                        throw new PoolException("Unable to connect to NNTP server", e);
                    }
                }

				if(logger.isDebugEnabled()) {
					StringBuffer sb = new StringBuffer();
					sb.append("Getting connection from pool [");
					sb.append(idleConnections.size());
					sb.append(" / ");
					sb.append(allConnections.size());
					sb.append("]");
					logger.debug(sb.toString());				
				}

				return out;
			} else {
				if(idleConnections.size() == 0) {
					if(logger.isDebugEnabled()) {
						logger.debug("No connections available, waiting...");				
					}
				
					try {
						// wait can also return on a spurious wake-up, or after a notify whose
						// client another thread took first; both cases reach the retry below.
						idleConnections.wait(timeout);
					} catch (InterruptedException e) {
						throw new PoolException("Thread interrupted while waiting for connection", e);
					}
	
					// With a positive timeout and still no idle client, the caller gets null. With
					// timeout 0 the code goes on to retry instead, and each retry waits the full
					// timeout again.
					if(timeout > 0 && idleConnections.size() == 0) {
						if(logger.isDebugEnabled()) {
							logger.debug("Timeout waiting for connection, returning null.");				
						}
						return null;
					}
				}
			}
		}
		
		// Retried outside the monitor, so the whole check repeats, including the fill of an empty
		// pool.
		return borrowConnection(timeout);
	}
	
	@Override
	public void releaseConnection(NntpClient connection) {
		if(logger.isDebugEnabled()) {
			StringBuffer sb = new StringBuffer();
			sb.append("Releasing connection to pool [");
			sb.append(idleConnections.size());
			sb.append(" / ");
			sb.append(allConnections.size());
			sb.append("]");
			logger.debug(sb.toString());
		}
		synchronized(idleConnections) {
			// Appending to the idle list wakes one waiting borrower; the client is not checked
			// against allConnections.
			idleConnections.add(connection);
			idleConnections.notify();
		}
	}
	
	@Override
	public void recycleConnection(NntpClient connection) throws PoolException {
		if(logger.isDebugEnabled()) {
			StringBuffer sb = new StringBuffer();
			sb.append("Recycling connection in pool [");
			sb.append(idleConnections.size());
			sb.append(" / ");
			sb.append(allConnections.size());
			sb.append("]");
			logger.debug(sb.toString());
		}
		try {
			NntpClient newConn;
			// The old client is disconnected without logout and replaced under the allConnections
			// lock, so the count stays the same. If the replacement cannot be opened, the old
			// client has already been removed and the pool is one client smaller; the failure
			// surfaces as PoolException.
			connection.disconnect();
			synchronized(allConnections) {
				allConnections.remove(connection);
				newConn = createClient();
				allConnections.add(newConn);
			}
			synchronized(idleConnections) {
				idleConnections.add(newConn);
				idleConnections.notify();
			}
		} catch(Exception e) {
			throw new PoolException("Error recycling NNTP client", e);
		}		
	}

	@Override
	public void close() throws PoolException {
		if(logger.isDebugEnabled()) {
			logger.debug("Closing connection pool");				
		}
		try {
			synchronized(allConnections) {
				for(NntpClient conn : allConnections) {
					try {
						conn.logout();
					} catch(Exception e) {
						// a dropped client cannot log out; it is disconnected all the same
					}
					conn.disconnect();
				}
				// With both lists cleared, a later borrow finds allConnections empty and fills the
				// pool again.
				allConnections.clear();
			}
			synchronized(idleConnections) {
				idleConnections.clear();
			}			
		} catch(Exception e) {
			throw new PoolException("Error closing NNTP client", e);
		}
	}
	
	private void fillPool(String host, int port) throws IOException {

		if(logger.isDebugEnabled()) {
			logger.debug("Filling connection pool (max " + maxConnections + ") for host: " + host + " port: " + port);
		}

		// The first client is opened on the caller's thread, so a connect or login failure reaches
		// the borrower as an IOException and an idle client exists as soon as this returns.
		NntpClient first = createClient();
		synchronized(allConnections) {
			allConnections.add(first);
		}
		synchronized(idleConnections) {
			idleConnections.add(first);
		}
		
		// open the remaining connections in the background
		ExecutorService filler = Executors.newSingleThreadExecutor();
		// The filler opens one client at a time until the pool holds maxConnections, the first
		// included. The first failure stops it with a warning, so with maxConnections 10 and a
		// server that accepts 4, the pool keeps 4. With maxConnections 1 or less it adds nothing.
		filler.submit(new Runnable() {
			@Override
			public void run() {
				int added = 1;
				while(added < maxConnections) {
					try {
						NntpClient conn = createClient();
						synchronized(allConnections) {
							allConnections.add(conn);
						}
						synchronized(idleConnections) {
							idleConnections.add(conn);
							idleConnections.notify();
							// Counted only after the client is in both lists and a waiter has been
							// notified.
							added++;
						}
					} catch (Exception e) {
						logger.warn("NNTP server allowed " + allConnections.size() + " of " + maxConnections + " connections.");
						return;
					}
				}

				if(logger.isDebugEnabled()) {
					logger.debug("NNTP server created " + allConnections.size() + " of " + maxConnections + " connections.");							
				}	
			}
		});
		// shutdown lets the submitted task run to the end and then ends the executor's thread;
		// fillPool does not wait for it.
		filler.shutdown();
	}

	private NntpClient createClient() throws IOException {
		NntpClient client = null;
		// Credentials are passed to the client only when a username is configured.
		if(username == null) {
            client = new NntpClient(host, port);
        } else {
            client = new NntpClient(host, port, username, password);
        }
		configureClient(client);
		return client;
	}

	private void configureClient(NntpClient client) throws IOException {
		if(logger.isDebugEnabled()) {
			logger.debug("Opening connection: " + client.getHost() + " port: " + client.getPort());				
		}		
		client.setDefaultTimeout(defaultTimeout);
		// Uses the host and port the client was given in createClient.
		client.openConnection();
        if (username != null) {
            // Login is attempted without the NEWGROUPS probe that connectAndLogin uses. A refused
            // login closes the connection, so no unauthenticated client is handed out.
            if (!client.loginWithCredentials()) {
                client.disconnect();
                throw new IOException("Invalid username or password.");
            }
        }
		// The socket timeout applies to the open socket, so it is set after connect and login.
		client.setSoTimeout(soTimeout);
	}

	@Override
	public String getHost() {
		return host;
	}

	@Override
	public int getPort() {
		return port;
	}

	@Override
	public String getUsername() {
		return username;
	}

	@Override
	public String getPassword() {
		return password;
	}

	@Override
	public int getMaxConnections() {
		return maxConnections;
	}	
	
	@Override
	public int getConnectionCount() {
		return this.allConnections.size();
	}
	
	@Override
	public int getAvailableCount() {
		return this.idleConnections.size();
	}

}
