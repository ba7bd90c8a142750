/* Stand-in for the robot database keyword library API (not the maker's code): a failed check or query. */
package org.robot.database.keywords;

public class DatabaseLibraryException extends Exception {

    private static final long serialVersionUID = 1L;

    public DatabaseLibraryException(String message, Throwable cause) {
        super(message, cause);
    }
}
