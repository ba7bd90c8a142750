/* Stand-in for the robot database keyword library API (not the maker's code): the calls RFMiddlewareRepository makes. */
package org.robot.database.keywords;

import java.sql.SQLException;
import java.util.List;
import java.util.Map;

public interface IDatabaseLibrary {

    void connectToDatabase(String driverClassName, String url, String user, String password)
            throws SQLException, InstantiationException, IllegalAccessException, ClassNotFoundException;

    void disconnectFromDatabase() throws SQLException;

    void tableMustContainNumberOfRows(String tableName, String rowNum) throws SQLException, DatabaseLibraryException;

    /** Runs any statement; a query gives its rows (column name to value), anything else an empty list. */
    List<Map<String, Object>> executeQuery(String sql) throws SQLException, DatabaseLibraryException;
}
