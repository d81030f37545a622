/*
 * Contract for a pool of NntpClient connections to one server: callers borrow a client, hand it
 * back with releaseConnection or swap it for a fresh one with recycleConnection, and close the
 * pool when finished.
 */
package com.sybetia.nntp;

public interface ConnectionPool {

	public String getHost();
	public int getPort();
	public String getUsername();
	public String getPassword();
	public int getMaxConnections();
	public int getConnectionCount();
	public int getAvailableCount();
	
	public NntpClient getConnection() throws PoolException;
	public NntpClient borrowConnection(long timeout) throws PoolException;
	public void releaseConnection(NntpClient connection);
	public void recycleConnection(NntpClient connection) throws PoolException;
	public void close() throws PoolException;
}
