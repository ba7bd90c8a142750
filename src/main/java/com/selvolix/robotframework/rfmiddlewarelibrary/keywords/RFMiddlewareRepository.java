/*
 * Robot Framework keywords that check an AUDIT_EVENTS table through a database library: they open
 * and close a JDBC connection chosen by DBMS type, count or delete rows, and poll for matching
 * audit records. Unless a library is injected, setDBMSConnection must run first, because it
 * creates the library the other keywords use. The verify keywords turn alternating name/value
 * arguments into a condition map, run a SELECT, and retry once a second until a row matches every
 * condition or the timeout runs out. Matching rows come back as flat name/value lists.
 */
package com.selvolix.robotframework.rfmiddlewarelibrary.keywords;

import com.selvolix.jmix.logging.ILogger;
import com.selvolix.robotframework.ionbotlibrary.application.ITimeParser;
import com.selvolix.robotframework.ionbotlibrary.application.TimeParser;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

import org.robot.database.keywords.DatabaseLibrary;
import org.robot.database.keywords.DatabaseLibraryException;
import org.robot.database.keywords.IDatabaseLibrary;
import org.robotframework.javalib.annotation.RobotKeyword;
import org.robotframework.javalib.annotation.RobotKeywords;

@RobotKeywords
public class RFMiddlewareRepository {
	
	/**
	 * Null until setDBMSConnection creates one or the package-private constructor supplies one;
	 * then reused by every keyword.
	 */
	private IDatabaseLibrary dbLib = null;
    private final ILogger logger = new RFMiddlewareLibraryLogFactory().createLogger();
	private final static String LOGGER_KEY = "RFMiddlewareRepository";
	/**
	 * Turns the timeout text into the millisecond limit for the polling loop.
	 */
	private final ITimeParser timeParser = new TimeParser();
	
	
	@SuppressWarnings("unused")
	public RFMiddlewareRepository() {
	    this(null);
	}
	
	/**
	 * Package-private: a non-null library passed here is kept by setDBMSConnection instead of
	 * creating its own.
	 */
	RFMiddlewareRepository(final IDatabaseLibrary dbLib) {
        this.dbLib = dbLib;
    }
		
	
	@RobotKeyword
	public void setDBMSConnection(String dbType, String dbHost, int dbPort, String dbName, String dbUser, String dbPassword)
			throws SQLException, InstantiationException, IllegalAccessException, ClassNotFoundException {

		if (dbLib == null)
			dbLib = new DatabaseLibrary();
		
		// Both helpers accept the same four type names case-insensitively, so when the driver
		// lookup succeeds the URL lookup does too; a null dbType throws NullPointerException here.
		String driverClassName = getDBDriverName(dbType);
		if (driverClassName == null) 
		    throw new RuntimeException("Illegal dbType (" + dbType + "). Possible values are: SYBASE | ORACLE | MYSQL | SQLSERVER");
		String dbConn = getDBConnection(dbType, dbHost, dbPort, dbName);
		if (dbConn == null) 
            throw new RuntimeException("Illegal dbConn. Value passed: dbType:" + dbType + " dbHost:" + dbHost + " dbPort:" + dbPort + " dbName:" + dbName);
		
		dbLib.connectToDatabase(driverClassName, dbConn, dbUser, dbPassword);

	}

	@RobotKeyword
	public void closeDBMSConnection() throws SQLException {
		// Does nothing if no library was ever set up.
		if (dbLib != null)
		    dbLib.disconnectFromDatabase();
	}


	
	@RobotKeyword
	public List<Object> verifyAuditEventWithTimestamp(double timeStamp, String timeout, Object ... args) {
	    // args -> condition
	    if (args.length % 2 != 0)
	        throw new RuntimeException("Illegal condition. The number of elements in list has to be even. Elements in condition are " + args.length);
	    // Odd counts are rejected first because pairing reads args[i+1]; e.g.
	    // ("Entity","Order","Status","OK") gives {Entity=Order, Status=OK}.
	    Map<String, Object> condition = getMapFromNameValuePairs(args);
	    // SQL only limits rows by timestamp; the name/value condition is checked afterwards in
	    // getMatchingRecords.
	    String query = "SELECT * FROM AUDIT_EVENTS WHERE EventTimestamp >= " + timeStamp;
	    // Null means no row matched before the timeout ran out.
	    List<Object> res = doQueryVerify(timeout, condition, query, args);
	    if (res == null)
	        throw new RuntimeException("Verify Audit Event Failed. No records verify the condition. " + "timeStamp:" + timeStamp + " timeout:" + timeout + " Condition:" + Arrays.toString(args));
	    return res;
	}
	
	
	
	
	@RobotKeyword
	public List<Object> verifyAuditEvent(String category, String entity, String entityId, String transactionId, String timeout, Object ... args) {
	    // args -> condition
        if (args.length % 2 != 0)
            throw new RuntimeException("Illegal condition. The number of elements in list has to be even. Elements in condition are " + args.length);
        Map<String, Object> condition = getMapFromNameValuePairs(args);
        String query = "SELECT * FROM AUDIT_EVENTS WHERE Category = '" + escapeSqlLiteral(category) + "' AND Entity = " + "'" + escapeSqlLiteral(entity) + "' AND EntityId = '" + escapeSqlLiteral(entityId) + "' AND TransactionId = '" + escapeSqlLiteral(transactionId) + "'";
        List<Object> res = doQueryVerify(timeout, condition, query, args);
        if (res == null)
            throw new RuntimeException("Verify Audit Event Failed. No records verify the condition. " + "Category:" + category + " Entity: " + entity + " EntityId: " + entityId + " TransactionId: " + transactionId + " timeout:" + timeout + " Condition:" + Arrays.toString(args));
        return res;
	}
	
	// Doubles single quotes so the value cannot break out of a quoted SQL literal
	private static String escapeSqlLiteral(String value) {
	    // A null value stays null and is concatenated as the text null inside the quotes.
	    return value == null ? null : value.replace("'", "''");
	}
	
	
	@RobotKeyword
    public void verifyNumAuditEvents(String num) {
	    try {
            // Checked exceptions from the library are rethrown unchecked, keeping the original as
            // the cause.
            dbLib.tableMustContainNumberOfRows("AUDIT_EVENTS", num);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
	}
	
	
	
	
	@RobotKeyword
    public void deleteAllAuditEvents() {
	    try {
            // Any failure is ignored, so this keyword passes even if nothing was deleted.
            dbLib.executeQuery("DELETE FROM AUDIT_EVENTS");
        } catch (Exception e) {
            // NOP
        }
    }


	
	
	
    private List<Object> doQueryVerify(final String timeout, final Map<String, Object> condition, final String query, Object ... args) {
        // E.g. a timeout parsing to 5000 ms runs the query at elapsed 0, 1000, 2000, 3000 and
        // 4000, five attempts, then returns null; zero still gets one attempt.
        final long timeoutInMillis = timeParser.parse(timeout);			    
        List<Map<String, Object>> queryRes = null;
        // Counts only the one-second sleeps, not query time, so the real wait can exceed the
        // timeout.
        int elapsedTime = 0;
        do {
            try {
                // SQL and library errors are swallowed, so a failing query just leads to another
                // attempt.
                queryRes = dbLib.executeQuery(query);
                List<Object> res = getMatchingRecords(queryRes, condition);
                if (res.size() != 0) 
                    return res;
            } catch (SQLException e) {
            } catch (DatabaseLibraryException e) {
            }

            try {
                // An interruption is only logged; the loop still adds the full second and goes on.
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                logger.key(LOGGER_KEY).action("verifyAuditEvent").token("timeout", timeout).token("elapsedTime", elapsedTime).throwable(e).end();
            }
            elapsedTime += 1000;
        } while (elapsedTime < timeoutInMillis);
        return null;
    }
	
	
	
    /**
     * A record matches when every condition column is present, non-null and equal by equals(), so
     * types must agree: String "1" does not match Integer 1. An empty condition matches every row.
     */
    List<Object> getMatchingRecords(List<Map<String, Object>> queryRes, Map<String, Object> condition) {
        List<Object> result = new ArrayList<>();
        for (int i = 0; i < queryRes.size(); i++) {
            Map<String, Object> record = queryRes.get(i);
            boolean match = true;
            for (Entry<String, Object> entry : condition.entrySet()) {
                Object recVal = record.get(entry.getKey());
                match &= recVal != null && recVal.equals(entry.getValue());
                if (!match)
                    break;
            }
            if (match) {
                // Flattens the row into alternating column name and value, in the record map's
                // iteration order.
                List<Object> recordList = new ArrayList<>();
                for (Entry<String, Object> entry : record.entrySet()) {
                    recordList.add(entry.getKey());
                    recordList.add(entry.getValue());
                }
                result.add(recordList);
            }
        }
        return result;
    }
	
	/**
	 * Names are taken from even indexes via toString; a repeated name keeps its last value.
	 */
	private Map<String, Object> getMapFromNameValuePairs(Object[] args) {
        Map<String, Object> res = new HashMap<>();
        for (int i = 0; i < args.length; i += 2) {
            res.put(args[i].toString(), args[i+1]);
        }
        return res;
    }
	
	
	static String [] getFieldNamesFromNameValuePairs(Object[] args) {
	    // Size rounds up, so an odd-length list still yields its last name: 5 elements give 3
	    // names.
	    String [] res = new String[(args.length + 1) / 2];
        int j = 0;
        for (int i = 0; i < args.length; i += 2) {
            res[j++] = args[i].toString();
        }
        return res;
    }

	
	static String getDBConnection(String dbType, String dbHost, int dbPort, String dbName) {
		
		String result = null;
		
		if(dbType.equalsIgnoreCase("SYBASE")) {
			result = "jdbc:sybase:Tds:" + dbHost + ":" + dbPort + "/" + dbName;
		} else if(dbType.equalsIgnoreCase("ORACLE")) {
			result = "jdbc:oracle:thin:@" + dbHost + ":" + dbPort + ":" + dbName;		
		} else if(dbType.equalsIgnoreCase("MYSQL")) {
			result = "jdbc:mysql://" + dbHost + ":" + dbPort + "/" + dbName;		
		} else if(dbType.equalsIgnoreCase("SQLSERVER")) {
			result = "jdbc:sqlserver://" + dbHost + ":" + dbPort + ";DatabaseName=" + dbName + ";SelectMethod=cursor";		
		}
		return result;
	}
	
	/**
	 * Maps the same four type names to driver class names, null otherwise; setDBMSConnection
	 * checks this before building the URL.
	 */
	static String getDBDriverName(String dbType) {
		
		String result = null;
		
		if(dbType.equalsIgnoreCase("SYBASE")) {
			result = "com.sybase.jdbc3.jdbc.SybDriver";
		} else if(dbType.equalsIgnoreCase("ORACLE")) {
			result = "oracle.jdbc.driver.OracleDriver";		
		} else if(dbType.equalsIgnoreCase("MYSQL")) {
			result = "com.mysql.jdbc.Driver";		
		} else if(dbType.equalsIgnoreCase("SQLSERVER")) {
			result = "com.microsoft.sqlserver.jdbc.SQLServerDriver";		
		}
		
		return result;
	}
	
}
