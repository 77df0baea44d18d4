/*
 * Keeps the state of one database session: where its connections come from, the named RowSet
 * objects opened on it, string properties and attributes, and query and paging settings.
 * Connections come either from a ConnectionProvider or from a primary and backup Connection passed
 * to the constructor, and getConnection and getBackupConnection prefer the provider when one is
 * set. Several getters stamp lastAccess with the current time, so reading the buffer, an
 * attribute, a statement, the count or a connection marks the session as in use. The transient
 * maps are recreated lazily because they are null after deserialization, and close() unregisters
 * the session before releasing statements and connections.
 */
package com.quaratra.dbcruiser;

import java.io.Serializable;
import java.sql.Connection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.LinkedList;

import org.apache.log4j.Logger;

/**
 * Holds the connections, row sets and settings that belong to one database session.
 */
class DbSession implements Serializable, User
{
	/**
	 * The logger is transient, so it is null after deserialization; removeAllStatements fetches it
	 * again, and close falls back to standard output.
	 */
	private transient Logger logger = Logger.getLogger(lookupStrings[0]);
	private int index;
	private StringBuffer buffer;
	/**
	 * These transient maps are set here for new objects but are null after deserialization, which
	 * is why every accessor checks for null and the put methods recreate them.
	 */
	private transient HashMap properties = new HashMap();
	private transient HashMap attributes = new HashMap();
	private String tag;
	private transient Hashtable statements = new Hashtable();
	private String database;
	private String query;
	private String[] columns;
	private String[] values;
	private int offset;
	private int limit;
	private ResourceHandle resourceHandle;
	private String url;
	private String host;
	private String[] tableNames;
	private transient LinkedList queue;
	private String name;
	private int size;
	private int count;
	private transient ArrayList pending = null;
	/**
	 * Starts at construction time and is refreshed by each getter that calls setLastAccess, so it
	 * records the most recent use of the session.
	 */
	private long lastAccess = System.currentTimeMillis();
	private boolean closed;
	private boolean forward;
	private int maxRows;
	private int timeout;
	/**
	 * Used only when the session was built without a ConnectionProvider; otherwise getConnection
	 * returns the provider's connection instead.
	 */
	private transient Connection connection = null;
	private transient Connection backupConnection = null;
	private String label = null;
	private String driver;
	private String catalog;
	private String schema;
	private String user;
	private String password;
	private boolean cached;
	private boolean pooled;
	private boolean batch;
	private boolean readOnly;
	private String key = null;
	private transient ArrayList history = null;
	/**
	 * When non-null, it supplies both the primary and the backup connection and receives
	 * setConnection calls.
	 */
	private transient ConnectionProvider connectionProvider = null;
	private String description;
	private String comment;
    private LinkedList listeners;
	
	int getIndex()
	{
		return index;
	}
	
	void setIndex(int index)
	{
		this.index = index;
	}
	
	/**
	 * Reading the buffer counts as activity and refreshes lastAccess.
	 */
	StringBuffer getBuffer()
	{
		setLastAccess(System.currentTimeMillis());
		return buffer;
	}
	
	void setBuffer(StringBuffer buffer)
	{
		this.buffer = buffer;
	}
	
	String getProperty(String key)
	{
		if (properties == null)
		{
			return null;
		}
		
		return (String)properties.get(key);
	}
	
	void putProperty(String key, String data)
	{
		if (properties == null)
		{
			properties = new HashMap();
		}
		
		properties.put(key, data);
	}
	
	void removeProperty(String key)
	{
		if (properties != null)
		{
			properties.remove(key);
		}
	}
	
	/**
	 * Returns a new array rather than the live key set, and null rather than an empty array when
	 * the map is absent.
	 */
	String[] getPropertyNames()
	{
		if (properties == null)
		{
			return null;
		}
		
		return (String[])properties.keySet().toArray(new String[properties.size()]);
	}
	
	String getAttribute(String key)
	{
		setLastAccess(System.currentTimeMillis());
		
		if (attributes == null)
		{
			return null;
		}
		
		return (String)attributes.get(key);
	}
	
	void setAttribute(String key, String item)
	{
		if (attributes == null)
		{
			attributes = new HashMap();
		}
		
		attributes.put(key, item);
	}
	
	ResourceHandle getResourceHandle()
	{
		return resourceHandle;
	}
	
	void setResourceHandle(ResourceHandle resourceHandle)
	{
		this.resourceHandle = resourceHandle;
	}
	
	/**
	 * A lookup counts as activity; the result is null both for an unknown id and when the table is
	 * absent after deserialization or close().
	 */
	RowSet getStatement(String id)
	{
		setLastAccess(System.currentTimeMillis());
		
		if (statements == null)
		{
			return null;
		}
		
		return (RowSet)statements.get(id);
	}
	
	/**
	 * Recreates the table if close() or deserialization left it null.
	 */
	void putStatement(String id, RowSet rowSet)
	{
		if (statements == null)
		{
			statements = new Hashtable();
		}
		
		statements.put(id, rowSet);
	}
	
	/**
	 * Removing a statement also closes its underlying resource through ResourceCloser; unknown
	 * keys are ignored.
	 */
	void removeStatement(String key)
	{
		if (statements != null)
		{
			RowSet statement = (RowSet)statements.remove(key);
			
			if (statement != null)
			{
				ResourceCloser.close(statement.getResource());
				statement = null;
			}
		}
	}
	
	String[] getStatementNames()
	{
		if (statements == null)
		{
			return null;
		}
		
		return (String[])statements.keySet().toArray(new String[statements.size()]);
	}
	
	/**
	 * Loops over the name array from getStatementNames rather than the live key set, because
	 * removeStatement changes the table during the loop.
	 */
	void removeAllStatements()
	{
		
		if (statements == null)
		{
			return;
		}
		
		String[] statementNames = getStatementNames();
		
		if (statementNames != null)
		{
			for (int i = 0; i < statementNames.length; i++)
			{
				if (logger == null)
				{
					logger = Logger.getLogger(lookupStrings[0]);
				}
				
				logger.debug(lookupStrings[1] + statementNames[i]);
				
				removeStatement(statementNames[i]);
			}
		}
	}
	
	int getSize()
	{
		return size;
	}
	
	void setSize(int size)
	{
		this.size = size;
	}
	
	int getCount()
	{
		setLastAccess(System.currentTimeMillis());
		return count;
	}
	
	void setCount(int count)
	{
		this.count = count;
	}
	
	String getTag()
	{
		return tag;
	}
	
	void setTag(String tag)
	{
		this.tag = tag;
	}
	
	ArrayList getPending()
	{
		return pending;
	}
	
	void setPending(ArrayList pending)
	{
		this.pending = pending;
	}
	
	/**
	 * Provider-backed session: the connection fields stay null and each connection request goes to
	 * the provider.
	 */
	DbSession(ConnectionProvider connectionProvider, String label, String key)
	{
		this.connectionProvider = connectionProvider;
		this.label = label;
		this.key = key;
	}
	
	/**
	 * Direct session: the caller hands over both connections, which close() later rolls back if
	 * needed and closes.
	 */
	DbSession(Connection connection, Connection backupConnection, String label, String key)
	{
		this.connection = connection;
		this.backupConnection = backupConnection;
		this.label = label;
		this.key = key;
	}
	
	Connection getConnection()
	{
		setLastAccess(System.currentTimeMillis());

		if (connectionProvider != null)
		{
			return connectionProvider.getConnection();
		}
		
		return connection;
	}
	
	/**
	 * With a provider this returns the same kind of provider connection as getConnection, but
	 * unlike getConnection it does not refresh lastAccess.
	 */
	Connection getBackupConnection()
	{
		if (connectionProvider != null)
		{
			return connectionProvider.getConnection();
		}
		
		return backupConnection;
	}
	
	/**
	 * Has an effect only for provider-backed sessions; a direct session keeps the connections
	 * given to its constructor.
	 */
	void setConnection(Connection connection)
	{
		if (connectionProvider != null)
		{
			connectionProvider.setConnection(connection);
		}
	}
	
	void unregister()
	{
		UserRegistry.getInstance().removeUser(key);
	}
	
	/**
	 * Order of steps: the session is removed from UserRegistry under its key, each statement is
	 * closed and the table dropped, each connection is rolled back if it is not in auto-commit
	 * mode and then closed, and finally the provider is closed.
	 */
	void close()
	{
		if (logger != null)
		{
			logger.debug(lookupStrings[5] + getKey() + lookupStrings[4]);
		}
		else
		{
			System.out.println(lookupStrings[5] + getKey() + lookupStrings[4]);
		}
		
		unregister();
		
		String[] statementNames = getStatementNames();
		
		if (statementNames != null)
		{
			for (int i = 0; i < statementNames.length; i++)
			{
				removeStatement(statementNames[i]);
			}
		}
		
		if (statements != null)
		{
			statements.clear();
		}
		statements = null;
		
		if (connection != null)
		{
			// A failing getAutoCommit or rollback is printed, and the finally block still closes
			// the connection, so one failure does not keep it open.
			try
			{
				if (!connection.getAutoCommit())
				{
					connection.rollback();
				}
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
			finally
			{
				ResourceCloser.close(connection);
			}
		}
		
		if (backupConnection != null)
		{
			try
			{
				if (!backupConnection.getAutoCommit())
				{
					backupConnection.rollback();
				}
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
			finally
			{
				ResourceCloser.close(backupConnection);
			}
		}

		if (connectionProvider != null)
		{
			// Throwable is caught so that a provider failure is logged and the closing debug
			// message still runs.
			try
			{
				connectionProvider.close();
			}
			catch (Throwable t)
			{
				if (logger != null)
				{
					logger.error(t.getMessage(), t);
				}
				else
				{
					t.printStackTrace();
				}
			}
		}
		
		if (logger != null)
		{
			logger.debug(lookupStrings[2] + getKey() + lookupStrings[3]);
		}
		else
		{
			System.out.println(lookupStrings[2] + getKey() + lookupStrings[3]);
		}
	}
	
	/**
	 * Public alias for close().
	 */
	public void killConnection()
	{
		close();
	}
	
	long getLastAccess()
	{
		return lastAccess;
	}
	
	void setLastAccess(long lastAccess)
	{
		this.lastAccess = lastAccess;
	}
	
	boolean isClosed()
	{
		return closed;
	}
	
	void setClosed(boolean closed)
	{
		this.closed = closed;
	}
	
	int getMaxRows()
	{
		return this.maxRows;
	}
	
	void setMaxRows(int maxRows)
	{
		this.maxRows = maxRows;
	}

	int getTimeout()
	{
		return this.timeout;
	}
	
	void setTimeout(int timeout)
	{
		this.timeout = timeout;
	}
	
	/**
	 * Joins the two numbers as decimal text, for example maxRows 100 and timeout 30 give "10030".
	 */
	String getCacheKey()
	{
		return String.valueOf(getMaxRows()) + "" + getTimeout();
	}
	
	boolean isForward()
	{
		return this.forward;
	}
	
	void setForward(boolean forward)
	{
		this.forward = forward;
	}
	
	String getDriver()
	{
		return this.driver;
	}
	
	void setDriver(String driver)
	{
		this.driver = driver;
	}
	
	String getUser()
	{
		return this.user;
	}
	
	void setUser(String user)
	{
		this.user = user;
	}
	
	String getCatalog()
	{
		return this.catalog;
	}
	
	void setCatalog(String catalog)
	{
		this.catalog = catalog;
	}
	
	String getLabel()
	{
		return label;
	}
	
	boolean isBatch()
	{
		return this.batch;
	}
	
	void setBatch(boolean batch)
	{
		this.batch = batch;
	}
	
	String getPassword()
	{
		return this.password;
	}
	
	void setPassword(String password)
	{
		this.password = password;
	}
	
	boolean isPooled()
	{
		return this.pooled;
	}
	
	void setPooled(boolean pooled)
	{
		this.pooled = pooled;
	}
	
	boolean isCached()
	{
		return this.cached;
	}
	
	void setCached(boolean cached)
	{
		this.cached = cached;
	}
	
	String getSchema()
	{
		return this.schema;
	}
	
	void setSchema(String schema)
	{
		this.schema = schema;
	}
	
	boolean isReadOnly()
	{
		return this.readOnly;
	}
	
	void setReadOnly(boolean readOnly)
	{
		this.readOnly = readOnly;
	}
	
	String getKey()
	{
		return key;
	}
	
	LinkedList getQueue()
	{
		return this.queue;
	}
	
	void setQueue(LinkedList queue)
	{
		this.queue = queue;
	}
	
	String[] getColumns()
	{
		return this.columns;
	}
	
	void setColumns(String[] columns)
	{
		this.columns = columns;
	}
	
	String getHost()
	{
		return host;
	}
	
	void setHost(String host)
	{
		this.host = host;
	}
	
	String getUrl()
	{
		return url;
	}
	
	void setUrl(String url)
	{
		this.url = url;
	}
	
	String[] getTableNames()
	{
		return tableNames;
	}
	
	void setTableNames(String[] tableNames)
	{
		this.tableNames = tableNames;
	}
	
	String getDatabase()
	{
		return database;
	}
	
	void setDatabase(String database)
	{
		this.database = database;
	}
	
	String[] getValues()
	{
		return this.values;
	}
	
	void setValues(String[] values)
	{
		this.values = values;
	}
	
	String getName()
	{
		return name;
	}
	
	void setName(String name)
	{
		this.name = name;
	}
	
	String getQuery()
	{
		return query;
	}
	
	void setQuery(String query)
	{
		this.query = query;
	}
	
	ArrayList getHistory()
	{
		return history;
	}
	
	void setHistory(ArrayList history)
	{
		this.history = history;
	}
	
	int getOffset()
	{
		return offset;
	}
	
	void setOffset(int offset)
	{
		this.offset = offset;
	}
	
	int getLimit()
	{
		return limit;
	}
	
	void setLimit(int limit)
	{
		this.limit = limit;
	}
	
    LinkedList getListeners()
    {
        return listeners;
    }
    
    void setListeners(LinkedList listeners)
    {
        this.listeners = listeners;
    }
  
	  /**
	   * Filled once in the static initializer; entry 0 names the logger and entries 1 to 5 are
	   * message fragments for the debug output.
	   */
	  private final static String[] lookupStrings;
	
	  static
	  {
		  String[] masked = {"", "", "", "", "", ""};
		  lookupStrings = new String[masked.length];
		
		  // Each entry passes through unmask at class load, before any constructor runs the
		  // instance initializer that creates the logger.
		  for (int i = 0; i < masked.length; i++)
		  {
			  lookupStrings[i] = unmask(masked[i]);
		  }
	  }
	
	  /**
	   * Reverses the XOR masking applied to the entries of the string table.
	   */
	  private static String unmask(String masked)
	  {
		  char[] chars = masked.toCharArray();
		
		  for (int i = 0; i < chars.length; i++)
		  {
			  int mask;
			
			  // The XOR value depends on the character position modulo five, so characters 0 and 5
			  // use the same value; since XOR is its own inverse, applying the same cycle twice
			  // restores the input.
			  switch (i % 5)
			  {
				  case 0:
					  mask = 84;
					  break;
				  case 1:
					  mask = 100;
					  break;
				  case 2:
					  mask = 23;
					  break;
				  case 3:
					  mask = 17;
					  break;
				  default:
					  mask = 102;
					  break;
			  }
			
			  chars[i] = (char)(chars[i] ^ mask);
		  }
		
		  // Interning returns the pooled instance for equal text, so repeated equal entries share
		  // one String.
		  return new String(chars).intern();
	  }
	
}
