/*
 * Wraps the database access and configuration lookups used for one transaction. It hands out read
 * and write JDBC connections and keeps the slowest time seen for each kind of connection. It
 * creates prepared statements and registers each one in a map with its SQL, creation time and,
 * optionally, a stack trace from where it was created. It times every query, execute and batch
 * call, logging calls that take more than one second as warnings, and adds the timings and batched
 * row counts to that statement's map entry. showPreparedStatmentMap turns the map into an aligned
 * report and also fills a class-wide set of distinct SQL texts, which is printed to standard
 * output on every hundredth report. The remaining methods pass calls through to the XDS and CDR
 * configuration objects, the handler or the database connection holder.
 */
package com.lanbelor.xds.utils.base;

import com.lanbelor.codesystem.access.CodeObject;
import com.lanbelor.codesystem.exception.CodeSystemException;
import com.lanbelor.config.interfaces.WSE;
import com.lanbelor.config.interfaces.domain.Domain;
import com.lanbelor.susi.core.service.SusiBaseService;
import com.lanbelor.susi.core.service.handler.SusiHandler;
import com.lanbelor.susi.core.service.transaction.SusiTransactionInstance;
import com.lanbelor.translog.log.msg.STL;
import com.lanbelor.xds.utils.config.CDRConfig;
import com.lanbelor.xds.utils.config.ConfigKeys;
import com.lanbelor.xds.utils.persitance.xdsDBConnection;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.reflect.Method;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.HashMap;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

public class IdentC {
	private SusiHandler handler = null;
	private xdsDBConnection db = null;
	private STL stl = null;
	private XDSConfig cfg = null;
	private CDRConfig cdrCfg = null;
	
	private SusiTransactionInstance trans = null;
	/**
	 * When true, closeStatement leaves entries in prepareStmtMap, so the report can still list
	 * statements that were closed, with their final totals. The value comes from configuration and
	 * defaults to true.
	 */
	private boolean dumpPrepareStatementStatistic = false;
	/**
	 * When true, every new statement gets a stack trace from where it was created, and the report
	 * prints that trace instead of the SQL. The value comes from configuration and defaults to
	 * false.
	 */
	private boolean dumpPrepareStatementStatisticException = false;

	public IdentC(SusiTransactionInstance trans, SusiHandler handler, xdsDBConnection db, STL stl) throws CodeSystemException {
		super();
		this.handler = handler;
		this.db = db;
		this.stl = stl;
		this.cfg = new XDSConfig();
		this.cdrCfg = new CDRConfig(handler, stl);
		this.trans = trans;

		// Both flags are read through getAttrValBool, which already logs any error and returns the
		// default. So each flag falls back to its default rather than making construction fail.
		try {
			dumpPrepareStatementStatistic = _isDumpStmtActive();
			stl.info("[" + ConfigKeys.dumpStmtStatistic + "] is set to [" + dumpPrepareStatementStatistic + "]");
			dumpPrepareStatementStatisticException = _isDumpStmtExceptionActive();
			stl.info("[" + ConfigKeys.dumpStmtStatisticException + "] is set to [" + dumpPrepareStatementStatisticException + "]");
		} catch (Exception e) {
			stl.info("error reading cfg value ["+ ConfigKeys.dumpStmtStatistic +"] [" + e.getMessage() + "]");
		}
	}
	
	protected boolean _isDumpStmtActive() {
		return this.getAttrValBool(ConfigKeys.dumpStmtStatistic, true);
	}
	
	protected boolean _isDumpStmtExceptionActive() {
		return this.getAttrValBool(ConfigKeys.dumpStmtStatisticException, false);
	}
	
	/**
	 * handling Prepare statement map
	 */
	private HashMap<PreparedStatement, StmtStatisticData> prepareStmtMap = new HashMap<PreparedStatement, StmtStatisticData>();
	
	/**
	 * Holds the statistics for one prepared statement. The entries sort by creation time, so the
	 * report lists statements in the order prepareStatement created them.
	 */
	private class StmtStatisticData implements Comparable<StmtStatisticData>{
		public String sql = "";
		public Exception ex = null;
		/**
		 * Set once to wall-clock milliseconds in the constructor. It is the only field compareTo
		 * uses.
		 */
		private long cTime = -1;
		public int underlyingStatementHash = -1;
		/**
		 * Total milliseconds over all timed executions. timeAddCnt counts how many executions were
		 * added, so time / timeAddCnt gives the average, for example 300 ms over 3 runs is 100 ms.
		 */
		private long time = 0;
		private int timeAddCnt = 0; 
		/**
		 * Sum of the array lengths returned by executeBatch. Non-batch executions add 0.
		 */
		private int batchCount = 0;

		public StmtStatisticData(String sql, int underlyingStatementHash, Exception ex) {
			super();
			this.sql = sql;
			this.ex = ex;
			this.cTime = System.currentTimeMillis();
			this.underlyingStatementHash = underlyingStatementHash;
		}
		
		public void addExecutionTime(long time) {
			this.time += time;
			this.timeAddCnt++;
		}
		
		public void addBatchCount(int batchCount) {
			this.batchCount += batchCount;
		}
		
		public int getBatchCount() {
			return batchCount;
		}

		public long getTime() {
			return time;
		}
		
		public int getTimeAddCnt() {
			return timeAddCnt;
		}
		
		public int getUnderlyingStatementHash() {
			return this.underlyingStatementHash;
		}
		
		public String getStatistic() {
			// The flag is read from the enclosing instance at report time, so the stack trace
			// replaces the SQL text completely whenever exception dumping is on.
			if (dumpPrepareStatementStatisticException) return _getStackTrace();  
			return sql;
		}
		
		private String _getStackTrace() {
			// A statement created while exception dumping was off has no stored exception, so this
			// placeholder text is printed for it.
			if (this.ex == null) return " Stacktrace is NULL.";
			StringWriter sw = new StringWriter();
		    PrintWriter pw = new PrintWriter(sw);
		    ex.printStackTrace(pw);
			return sw.toString();
		}

		@Override public String toString() {
			return this.getStatistic();
		}

		@Override public int compareTo(StmtStatisticData o) {
			return Long.compare(this.cTime, o.cTime);
		}
	}
	

	/**
	 * Closes any open ResultSet before the statement itself. A null statement only produces a
	 * warning that carries a stack trace, and nothing is thrown. Any failure while closing is
	 * logged and then rethrown to the caller.
	 */
	public void closeStatement(Statement stmt) throws SQLException {
	   try {
		  if (stmt == null) {
			  Exception e = new Exception("closeStatement: warning stmt  is null !!");  
			  this.getStl().warn(e);
			  return;
		  }
		  // With statistics dumping off, the entry is removed so the map only holds statements
		  // that are still open. With it on, the entry stays so the report can show the statement
		  // as closed along with its totals.
		  if (!dumpPrepareStatementStatistic) {
			  this.prepareStmtMap.remove(stmt);
		  }
		  
		  ResultSet rs = stmt.getResultSet();
		  if (rs != null) {
			  this.getStl().debug("close ResultSet for PrepareStatement [" + stmt.hashCode() + "]");
			  rs.close();
		  }
		  this.getStl().debug("close PrepareStatement [" + stmt.hashCode() + "]");
	      stmt.close();
	   } catch (Exception e) {
		   this.getStl().error(e);
		   throw e;
	   }
	}

	/**
	 * Both overloads register the new statement in prepareStmtMap. Only statements created here
	 * have their execution times recorded later, because _calculateStmtExecuteTime skips
	 * statements it cannot find in the map.
	 */
	public PreparedStatement prepareStatement(Connection dbConnecton, String sql, int resultSetType, int resultSetConcurrency) throws SQLException	{
		PreparedStatement pstmt = dbConnecton.prepareStatement(sql, resultSetType, resultSetConcurrency);
		Exception stacktrace = null;
		// The exception is only created so that its stack trace records where the statement was
		// prepared. Its message is the SQL text.
		if (this.dumpPrepareStatementStatisticException) stacktrace = new Exception(sql);
		int origHash = _getUnderlyingStmtHash(pstmt);
		this.prepareStmtMap.put(pstmt, new StmtStatisticData(sql, origHash, stacktrace));
		this.getStl().debug("create PrepareStmt [" + pstmt.hashCode() + "] UnderlyingStatement [" + origHash + "] " + sql);
		return pstmt;
	}
	
	public PreparedStatement prepareStatement(Connection dbConnecton, String sql) throws SQLException	{
		PreparedStatement pstmt = dbConnecton.prepareStatement(sql);
		Exception stacktrace = null;
		if (this.dumpPrepareStatementStatisticException) stacktrace = new Exception(sql);
		int origHash = _getUnderlyingStmtHash(pstmt);
		this.prepareStmtMap.put(pstmt, new StmtStatisticData(sql, origHash, stacktrace));
		this.getStl().debug("create PrepareStmt [" + pstmt.hashCode() + "] UnderlyingStatement [" + origHash + "] " + sql);
		return pstmt;
	}
	
	/**
	 * Returns the bytes of column 3 of the current row. The finally block logs the elapsed time
	 * even when the read throws: a warning above 1000 ms, otherwise a trace entry.
	 */
	public byte[] getCacheBufferFromDB(ResultSet rs) throws SQLException 
	{
		long startTime = System.currentTimeMillis();
		try {
			return rs.getBytes(3);
		} finally  {
			long stopTime = System.currentTimeMillis();
			if ((stopTime - startTime) > 1000) {
				stl.warn("4) period for getting the cache buffer:" + (stopTime - startTime) + " ms");
			} else {
		    	stl.trace("4) period for getting the cache buffer:" + (stopTime - startTime) + " ms");
		    }
	    }
	}
	
	/**
	 * Logs the SQL at info level before running it. A plain Statement is never a key in
	 * prepareStmtMap, so this time is only logged and never added to the statistics.
	 */
	public ResultSet executeQuery(Statement stmt, String sql) throws SQLException 
	{
		long startTime = System.currentTimeMillis();
		try {
			stl.info("SqlStmt [" + stmt.hashCode() + "] " + sql);
			return stmt.executeQuery(sql);
		} finally  {
			long stopTime = System.currentTimeMillis();
			if ((stopTime - startTime) > 1000) {
		    	stl.warn("SqlStmt [" + stmt.hashCode() + "] as query-sql executed in " + (stopTime - startTime) + " ms");
		    } else {
		    	stl.trace("SqlStmt [" + stmt.hashCode() + "] as query-sql executed in " + (stopTime - startTime) + " ms");
		    }
        }
	}

	public ResultSet executeQuery(PreparedStatement stmt) throws SQLException 
	{
		long startTime = System.currentTimeMillis();
		try {
			// The finally block times the call and adds it to the statement's statistics whether
			// or not the query throws.
			return stmt.executeQuery();
		} finally  {
			long stopTime = System.currentTimeMillis();
			if ((stopTime - startTime) > 1000) {
		    	stl.warn("SqlStmt [" + stmt.hashCode() + "] as query executed in " + (stopTime - startTime) + " ms");
		    } else {
		    	stl.trace("SqlStmt [" + stmt.hashCode() + "] as query executed in " + (stopTime - startTime) + " ms");
		    }
			_calculateStmtExecuteTime(stmt, stopTime, startTime);
        }
	}

	/**
	 * The elapsed time and row count are logged and recorded on both paths. When the batch throws,
	 * rows is still null, so it is replaced by an empty array and the failed batch is recorded as
	 * 0 elements before the Throwable is rethrown.
	 */
	public int[] executeBatch(PreparedStatement stmt) throws SQLException {
		long startTime = System.currentTimeMillis();
		int [] rows = null;
		int [] result;
		try {
			rows = stmt.executeBatch();
			// result keeps the driver's own array, or null. rows is swapped for an empty array
			// below only so that the length can be logged.
			result = rows;
		}  catch (Throwable e) {
			if (rows == null) {rows = new int[0];}
			long stopTime = System.currentTimeMillis();
			if ((stopTime - startTime) > 1000) {
		    	stl.warn("SqlStmt [" + stmt.hashCode() + "] as batch, with " + rows.length + " elements, executed in " + (stopTime - startTime) + " ms");
		    } else {
		    	stl.trace("SqlStmt [" + stmt.hashCode() + "] as batch, with " + rows.length + " elements, executed in " + (stopTime - startTime) + " ms");
		    }
			_calculateStmtExecuteTime(stmt, stopTime, startTime,rows.length);
			throw e;
        }
        if (rows == null) {rows = new int[0];}
        long stopTime = System.currentTimeMillis();
		if ((stopTime - startTime) > 1000) {
	    	stl.warn("SqlStmt [" + stmt.hashCode() + "] as batch, with " + rows.length + " elements, executed in " + (stopTime - startTime) + " ms");
	    } else {
	    	stl.trace("SqlStmt [" + stmt.hashCode() + "] as batch, with " + rows.length + " elements, executed in " + (stopTime - startTime) + " ms");
	    }
		_calculateStmtExecuteTime(stmt, stopTime, startTime,rows.length);
		return result;
	}
	
	public boolean execute(PreparedStatement stmt) throws SQLException {
		long startTime = System.currentTimeMillis();
		try {
			return stmt.execute();
		}  finally {
			long stopTime = System.currentTimeMillis();
			if ((stopTime - startTime) > 1000) {
		    	stl.warn("SqlStmt [" + stmt.hashCode() + "] executed in " + (stopTime - startTime) + " ms");
		    } else {
		    	stl.trace("SqlStmt [" + stmt.hashCode() + "] executed in " + (stopTime - startTime) + " ms");
		    }
			_calculateStmtExecuteTime(stmt, stopTime, startTime);
        }
	}
	
	private void _calculateStmtExecuteTime(PreparedStatement stmt, long stopTime, long startTime) {
		_calculateStmtExecuteTime(stmt,stopTime, startTime, 0);
	}
	
	/**
	 * Any exception is swallowed, so gathering statistics can never make a database call fail.
	 */
	private void _calculateStmtExecuteTime(PreparedStatement stmt, long stopTime, long startTime, int batchRows) {
		try {
			long time = (stopTime - startTime);
			StmtStatisticData data = this.prepareStmtMap.get(stmt);
			// Statements that were not created through prepareStatement, or that were already
			// removed by closeStatement, are ignored.
			if (data == null) return;
			data.addExecutionTime(time);
			data.addBatchCount(batchRows);
		} catch (Exception e) {
			// we did not want to abort because of this calculating exception
		}
	}

	public int getCDRCacheFormat() {
		return cfg.getCacheFormat(handler, stl);
	}
	
	public int getDBType() {
		return cfg.getDBType(handler, stl);
	}

	public WSE getCdrWSE( ) throws Exception {
		return cdrCfg.getCdrWSE();
	}

	/**
	 * Returns the read DataSource identifier.
	 * 
	 * @return the id
	 */
	public String getIdent() {
		return this.db.getReadID();
	}

	public SusiTransactionInstance getTransaction() {
		return this.trans;
	}

	public String buildCfgHierarchyInfo() {
		return this.handler.buildCfgHierarchyInfo();
	}

	public xdsDBConnection getDb() {
		return db;
	}

	/**
	 * returns the database product type 
	 * @return MS SQL Server, Oracle, ...
	 * @throws Exception 
	 */
	public String getWriteConnectionDatabaseProductName() throws Exception {
		return db.getWriteConnectionDatabaseProductName();
	}

	/**
	 * Works in two passes over prepareStmtMap. The first pass finds the widest decimal text of
	 * each numeric column, for example hashes 123 and 45678 give a width of 5 and a format of
	 * "%-5d". The second pass sorts the entries by creation time and writes one padded line for
	 * each statement.
	 */
	public StringBuffer showPreparedStatmentMap() {
		try {
		if (this.prepareStmtMap != null) {
				StringBuffer sb = new StringBuffer();
				// search the longest string
				int maxStmtHash = 0;
				int maxUStmtHash = 0;
				int maxTime = 0;
				int maxTimeAdd = 0;
				int len = 0;
				int maxBatch = 0;
				for(Map.Entry<PreparedStatement, StmtStatisticData> entry : this.prepareStmtMap.entrySet()) {
					StmtStatisticData data = entry.getValue();
					PreparedStatement stmt = entry.getKey();
					// Measures the number of characters in the decimal form of each value.
					// Negative values such as -1 count their minus sign.
					len = (new String(""+stmt.hashCode()).length());
					if (len > maxStmtHash) maxStmtHash = len;
					len = (new String(""+data.underlyingStatementHash).length());
					if (len > maxUStmtHash) maxUStmtHash = len;
					len = (new String(""+data.getTime()).length());
					if (len > maxTime) maxTime = len;
					len = (new String(""+data.getTimeAddCnt()).length());
					if (len > maxTimeAdd) maxTimeAdd = len;
					len = (new String(""+data.getBatchCount()).length());
					if (len > maxBatch) maxBatch = len;
				}
				final int maxSLen=maxStmtHash;
				final int maxUSLen=maxUStmtHash;
				final int maxTLen=maxTime;
				final int maxTCLen=maxTimeAdd;
				final int maxBLen=maxBatch;
				this.prepareStmtMap.entrySet().stream()
				  .sorted(Map.Entry.comparingByValue())
				  .forEach(entry -> {
					    boolean stmtClosed = true;
					    StmtStatisticData data = entry.getValue();
						PreparedStatement stmt = entry.getKey();
						// If isClosed fails, stmtClosed stays true, so the report shows the
						// statement as closed.
						try {stmtClosed = stmt.isClosed();} catch (Exception e) {e.printStackTrace();}
						String txt = "SqlStmt [%-"+maxSLen+"d] Cached-SqlStmt [%-"+maxUSLen+"d], closed [%s], execution: time [%"+maxTLen+"d] ms. cnt [%"+maxTCLen+"d], batched rows [%"+maxBLen+"d] %6s\n";
						String debug = String.format(txt, stmt.hashCode(), data.underlyingStatementHash, stmtClosed, data.getTime(), data.getTimeAddCnt(), data.getBatchCount(), data.getStatistic());
						sb.append(debug);
						// Each printed SQL text is also offered to the class-wide set of distinct
						// SQL, which _printSqlMap dumps at the end.
						_putSqlMap(data.sql);
				  });
				sb.append("\n");
				// A maximum of -1 means that kind of connection was never fetched. In that case
				// the registry figure is shown instead of the repository figure. If neither was
				// ever fetched, the report prints -1.
				sb.append("Create Select-DBConnection Time:" + ((this.maxRepositorySelectDBConnectionTime > -1) ? this.maxRepositorySelectDBConnectionTime : this.maxRegistrySelectDBConnectionTime) + " ms.\n");
				sb.append("Create Modify-DBConnection Time:" + ((this.maxRepositoryModifyDBConnectionTime > -1) ? this.maxRepositoryModifyDBConnectionTime : this.maxRegistryModifyDBConnectionTime) + " ms.\n");
				sb.append(" \n");
				sb.append("SqlStmt        [xxxx]: shows the hash of the java stmt object.\n");
				sb.append("Cached-SqlStmt [xxxx]: shows the hash of the underlying java prepare stmt object (getUnderlyingStatement). Usefull when prepare stmt's are cached.\n");
				sb.append("closed         [xxxx]: shows the statement status.\n");
				sb.append("execution time [xxxx]: time used for executing the statement.\n");
				sb.append("execution cnt  [xxxx]: shows how many times the statement have been executed.\n");
				sb.append("batched rows   [xxxx]: shows the amount of batched rows.\n");
				sb.append(" \n");
				_printSqlMap();
				return sb;
			}
		} catch (Exception e) {
			e.printStackTrace();
			return new StringBuffer(e.getMessage());
		}
		return new StringBuffer("No prepareStmtMap");
	}
	
	/**
	 * Shared by all instances and only changed inside blocks synchronized on IdentC.class. It
	 * counts calls to _printSqlMap between two printouts.
	 */
	private static int sqlPrintMapCnt=0;
	/**
	 * Class-wide collection of distinct SQL texts, keyed by String.hashCode. It starts out null
	 * and is created by the first call to _putSqlMap.
	 */
	private static HashMap<Integer, String> sqlMap = null;
	
	private void _printSqlMap() {
		synchronized (IdentC.class) {
		if (this.sqlMap == null) {return;}
		try {
			this.sqlPrintMapCnt++;
			// Only every hundredth call prints anything. Calls 1 to 99 only increase the counter,
			// and the hundredth call resets it to 0 and prints.
			if (this.sqlPrintMapCnt < 100) {return;}
			this.sqlPrintMapCnt=0;
			StringBuffer sb = new StringBuffer("cnt:" + this.sqlMap.size() + " \n");
			this.sqlMap.forEach((key,value) -> {
				sb.append(value + "\n");
			});
			
			// Once the map holds more than 10000 entries, it is replaced by an empty one after
			// being dumped, which keeps its size bounded.
			if (this.sqlMap.size() > 10000) {
				this.sqlMap = new HashMap<Integer, String>();
			}
			System.out.println(sb.toString());
		} catch (Exception e) {
			e.printStackTrace();
			this.getStl().warn(e);
		}
		}
	}
	
	private void _putSqlMap(String sql) {
		synchronized (IdentC.class) {
		if (sql == null) {return;}
		// put unique sql entries
		if (this.sqlMap == null) {
			this.sqlMap = new HashMap<Integer, String>();
			return;
		}
		try {
			int hash = sql.hashCode();
			// Entries are keyed by hash, so a different SQL string with the same hashCode as an
			// entry already stored is not added.
			if (this.sqlMap.containsKey(hash)) {return;} // allready present
			this.sqlMap.put(hash, sql);
		} catch (Exception e) {
			this.getStl().warn(e);
		}
		}
	}
	
	/**
	 * Uses reflection to call a public no-argument getUnderlyingStatement method if the
	 * statement's class has one, and returns the hashCode of the object it returns. That lets the
	 * report show when several wrapper statements share one cached driver statement. On any
	 * failure, including a missing method, it logs warnings and returns -1.
	 */
	private int _getUnderlyingStmtHash(PreparedStatement st) {
		
		try {
			long startTime = System.currentTimeMillis();
			Method metodoUnwrap = st.getClass().getMethod("getUnderlyingStatement", (Class[])null);
			Object val = metodoUnwrap.invoke(st);
		    return val.hashCode();
        } catch (Exception e) {
        	try {
        		// For a failed invoke, the real error is the cause of the
        		// InvocationTargetException, so its message is logged as well as the outer one.
        		if (e.getCause() != null)
        		this.getStl().warn("cause:" + e.getCause().getMessage());
        	} catch (Exception _e) {
        		this.getStl().warn("cause:" + _e.getMessage());
        	}
        	this.getStl().warn("cause:" + e.getMessage());
        	return -1;
        }
	}
	
	
	/**
	 * will commit and close all connections
	 * @throws Exception
	 */
	public void commitAndClose() throws Exception
	{
		db.commitAndClose(stl);
	}
	
	/**
	 * will rollback and close all connections
	 * @throws Exception
	 */
	public void rollbackAndClose() throws Exception
	{
		db.rollbackAndClose(stl);
	}
	
	/**
	 * sets the handledClose flag of the read connection.
	 */
	public void setRepositorySelectDBConnectionHandledClose() {
		db.setReadConnectionHandledClose();
	}
	
	/**
	 * Longest time, in milliseconds, that getRepositorySelectDBConnection has taken so far. It
	 * starts at -1, so the first call always replaces it, even when that call takes 0 ms.
	 */
	private long maxRepositorySelectDBConnectionTime = -1;
	/**
	 * get the repository db-readConnection
	 * @return
	 * @throws Exception 
	 */
	public Connection getRepositorySelectDBConnection() throws Exception
	{
		long startTime = System.currentTimeMillis();
		// Repository reads and registry reads both come from the read connection of db. The
		// separate maxima only record which getter was called.
		Connection con = db.getReadConnection().getConnection(); 
		long stopTime = System.currentTimeMillis();
		if ((stopTime - startTime) > this.maxRepositorySelectDBConnectionTime) {this.maxRepositorySelectDBConnectionTime = (stopTime - startTime);}
		return con;
	}
	
	private long maxRepositoryModifyDBConnectionTime = -1;
	/**
	 * get the repository db-writeConnection
	 * @return
	 * @throws Exception 
	 */
	public Connection getRepositoryModifyDBConnection() throws Exception
	{
		long startTime = System.currentTimeMillis();
		Connection con = db.getWriteConnection().getConnection(); 
		long stopTime = System.currentTimeMillis();
		if ((stopTime - startTime) > this.maxRepositoryModifyDBConnectionTime) {this.maxRepositoryModifyDBConnectionTime = (stopTime - startTime);}
		return con;
	}
	
	private long maxRegistrySelectDBConnectionTime = -1;
	/**
	 * get the registry db-readConnection
	 * @return
	 * @throws Exception 
	 */
	public Connection getRegistrySelectDBConnection() throws Exception
	{
		long startTime = System.currentTimeMillis();
		Connection con = db.getReadConnection().getConnection(); 
		long stopTime = System.currentTimeMillis();
		if ((stopTime - startTime) > this.maxRegistrySelectDBConnectionTime) {this.maxRegistrySelectDBConnectionTime = (stopTime - startTime);}
		return con;
	}
	
	/**
	 * Longest time, in milliseconds, that getRegistryModifyDBConnection has taken so far. It is -1
	 * until the first call. The report uses it only when the repository write maximum is still -1.
	 */
	private long maxRegistryModifyDBConnectionTime = -1;
	/**
	 * get the registry db-writeConnection
	 * @return
	 * @throws Exception 
	 */
	public Connection getRegistryModifyDBConnection() throws Exception
	{
		long startTime = System.currentTimeMillis();
		Connection con = db.getWriteConnection().getConnection(); 
		long stopTime = System.currentTimeMillis();
		if ((stopTime - startTime) > this.maxRegistryModifyDBConnectionTime) {this.maxRegistryModifyDBConnectionTime = (stopTime - startTime);}
		return con;
	}
	
	private DocumentBuilder builder;

	/**
	 * Built lazily on the first call, and the same builder is then returned on every later call
	 * for this instance. The factory is namespace aware, and external entities, external DTD
	 * loading and XInclude are switched off before the builder is created.
	 */
	public DocumentBuilder getDocumentBuilder() throws Exception {
		if (this.builder == null) {
			DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
			dbFactory.setNamespaceAware(true);
			// do not resolve external entities or DTDs
			dbFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			dbFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			dbFactory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			dbFactory.setXIncludeAware(false);
			this.builder = dbFactory.newDocumentBuilder();
		} 
		return this.builder;
	}

	/**
	 * returns the repositorys/IDENT stl instance
	 * @return
	 */
	public STL getStl() {
		return stl;
	}

	/**
	 * Gets a Susi base service config by its name.
	 * @return 
	 * @throws CodeSystemException 
	 */
	public SusiBaseService serviceBase(String name) throws CodeSystemException {
		return handler.filter().serviceBase(name);
	}

	/**
	 * @param key
	 * @return
	 * @throws CodeSystemException 
	 */
	public String[] getAttrValStrgA(String key) throws CodeSystemException {
		return cfg.getAttrValStrgA(handler, key);
	}

	/**
	 * @param key
	 * @return the configured value, or defVal on error
	 */
	public int getAttrValInt(String key, int defVal) {
		try {
			return cfg.getAttrValInt(handler, key, defVal);
		} catch (Exception e) {
			this.stl.warn(e);
			return defVal;
		}
	}

	/**
	 * Returns the remove repositories receiving webserive endpoint.
	 * 
	 * 
	 * @param repoUID - the repository unique Id
	 * @return
	 * @throws CodeSystemException 
	 */
	public WSE getXDSRemoveRepositoryWSEForUniqueID(String repoUID) throws CodeSystemException {
		return cfg.getXDSRemoveRepositoryWSEForUniqueID(handler, repoUID);
	}

	public String getXDSRepositoryUniqueID() throws CodeSystemException {
		return cfg.getXDSRepositoryUniqueID(handler);
	}

	public String getXDSRegistryHomeCommunityID() throws CodeSystemException {
		return cfg.getXDSRegistryHomeCommunityID(handler);
	}

	public Domain getXDSDomain() throws CodeSystemException, Exception {
		return cfg.getXDSDomain(this.handler);
	}

	/**
	 * @param key
	 * @return
	 */
	public String getAttrVal(String key, String defVal) {
		try {
			return cfg.getAttrVal(handler, key, defVal);
		} catch (Exception e) {
			this.stl.warn(e);
			return defVal;
		}
	}

	/**
	 * @param key
	 * @return
	 */
	public boolean getAttrValBool(String key, boolean defVal) {
		// The constructor reads both statistics flags through this method. A lookup failure
		// therefore gives the default passed in: true for the statement dump, false for the
		// exception dump.
		try {
			return cfg.getAttrValBool(handler, key, defVal);
		} catch (Exception e) {
			this.stl.warn(e);
			return defVal;
		}
	}

	/**
	 * @return
	 * @throws CodeSystemException 
	 */
	public CodeObject getMPQDefinition() throws CodeSystemException {
		return cfg.getMPQDefinition(this.handler);
	}
}
