/* Stand-in for the robot database keyword library (not the maker's code): hands each call on to the served
   com.github.hi-fi:robotframework-dblibrary keywords, whose connection is held statically by DatabaseConnection
   (the default alias), so the Query and Assert instances here use the connection opened here. */
package org.robot.database.keywords;

import com.github.hi_fi.dblibrary.keywords.Assert;
import com.github.hi_fi.dblibrary.keywords.DatabaseConnection;
import com.github.hi_fi.dblibrary.keywords.Query;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class DatabaseLibrary implements IDatabaseLibrary {

    private final DatabaseConnection connection = new DatabaseConnection();
    private final Query query = new Query();
    private final Assert check = new Assert();

    @Override
    public void connectToDatabase(String driverClassName, String url, String user, String password)
            throws SQLException, InstantiationException, IllegalAccessException, ClassNotFoundException {
        connection.connectToDatabase(driverClassName, url, user, password);
    }

    @Override
    public void disconnectFromDatabase() throws SQLException {
        connection.disconnectFromDatabase();
    }

    @Override
    public void tableMustContainNumberOfRows(String tableName, String rowNum)
            throws SQLException, DatabaseLibraryException {
        try {
            check.tableMustContainNumberOfRows(tableName, rowNum);
        } catch (com.github.hi_fi.dblibrary.keywords.DatabaseLibraryException e) {
            throw new DatabaseLibraryException(e.getMessage(), e);
        }
    }

    /** hi-fi's executeSql runs any statement and gives no rows when it produced no result set (INSERT, DELETE ...);
        without a connection it throws IllegalStateException ("Did you forget to run 'Connect To Database'"). */
    @Override
    public List<Map<String, Object>> executeQuery(String sql) throws SQLException, DatabaseLibraryException {
        return new ArrayList<>(query.executeSql(sql));
    }
}
