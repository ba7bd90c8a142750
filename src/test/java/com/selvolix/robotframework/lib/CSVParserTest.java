/*
 * Tests parsing pipe-delimited text into a table whose row 0 holds the column names. Cells are
 * trimmed and the word null becomes Java null. The column count is inferred unless it is given.
 * Text that cannot be split into rows throws, and reading rows, data or columns that a table lacks
 * throws with a message saying the table is empty.
 */
package com.selvolix.robotframework.lib;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import org.junit.Test;

public class CSVParserTest {

    static final String DATA = "| buyer | seller | qty |\n| s | s | i |\n| B1 | S1 | 10 |\n|  B2 | null | 20 |";

    @Test
    public void parseGuessesColumnsTrimsCellsAndMapsNull() {
        TextTable table = CSVParser.parse(DATA);
        // All four lines become rows, the header and the second line included.
        assertEquals(4, table.getNumberOfRows());
        assertArrayEquals(new String[] {"buyer", "seller", "qty"}, table.getColumnNames());
        assertArrayEquals(new String[] {"B1", "S1", "10"}, table.getRowData(2));
        // The extra leading space before B2 is trimmed, and null becomes a Java null.
        assertArrayEquals(new String[] {"B2", null, "20"}, table.getRowData(3));

        // a blank data cell is kept as an empty string
        assertArrayEquals(new String[] {"a", ""}, CSVParser.parse(" |a| | |1|2").getRowData(0));
        // no divisor fits: the whole text is one row
        assertArrayEquals(new String[] {"a", "b"}, CSVParser.parse(" |a|b").getColumnNames());
    }

    @Test
    public void parseWithColumnCount() {
        // With the column count given as 2, the six cells split into a name row and one data row.
        TextTable table = CSVParser.parse(" |a|b| |1|2", 2);
        assertEquals(2, table.getNumberOfRows());
        assertArrayEquals(new String[] {"1", "2"}, table.getRowData(1));
        // A count of 3 does not fit this text, so the table has no rows at all.
        assertEquals(0, CSVParser.parse(" |a|b| |1|2", 3).getNumberOfRows());
    }

    @Test
    public void parseErrorsAndEmptyTable() {
        IllegalArgumentException e = assertThrows(IllegalArgumentException.class, () -> CSVParser.parse("x|a|b"));
        // Text that cannot be parsed throws, and the message ends with the input itself.
        assertEquals("can not parse data into TextTable x|a|b", e.getMessage());

        TextTable one = CSVParser.parse(" |a|b");
        // A one-row table holds only column names, so row 1 and its data are both unavailable.
        assertEquals("No row available - empty text table",
                assertThrows(IllegalArgumentException.class, () -> one.getRowData(1)).getMessage());
        assertEquals("No data available - empty text table",
                assertThrows(IllegalArgumentException.class, one::getData).getMessage());
        assertEquals("No columns available - empty text table", assertThrows(IllegalArgumentException.class,
                () -> CSVParser.parse(" |a|b", 5).getColumnNames()).getMessage());
    }
}
