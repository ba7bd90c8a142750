/*
 * Tests the input-data keywords on a pipe-delimited text table. Its first line names the columns,
 * its second line is not counted as data, and the later lines are data rows indexed from 0. The
 * tests cover looking up a single value, reading a whole row as alternating name and value
 * entries, counting the rows, and zipping two delimited lists into pairs.
 */
package com.selvolix.robotframework.keywords.CSVParser;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;

import org.junit.Test;

public class InputDataKeywordsTest {

    private static final String DATA = "| buyer | seller | qty |\n| s | s | i |\n| B1 | S1 | 10 |\n| B2 | null | 20 |";
    private final InputDataKeywords keywords = new InputDataKeywords();

    @Test
    public void getValueFromInputData() {
        assertEquals("S1", keywords.getValueFromInputData(DATA, 0, "seller"));
        assertEquals("20", keywords.getValueFromInputData(DATA, 1, "qty"));
        // The literal word null in a cell comes back as Java null, not as the string.
        assertNull(keywords.getValueFromInputData(DATA, 1, "seller"));
        // An unknown column name is rejected, and the message names the field.
        assertEquals("Field price is not present in your input data", assertThrows(IllegalArgumentException.class,
                () -> keywords.getValueFromInputData(DATA, 0, "price")).getMessage());
        // There are only two data rows, so index 2 is out of range, and the message repeats the
        // whole input text.
        assertEquals("Unable to return value for row 2, and field buyer from " + DATA,
                assertThrows(IllegalArgumentException.class,
                        () -> keywords.getValueFromInputData(DATA, 2, "buyer")).getMessage());
    }

    @Test
    public void rowValuesAndRowCount() {
        // Column names and cell values alternate, so row 1 gives buyer B2, seller null, qty 20.
        assertArrayEquals(new String[] {"buyer", "B2", "seller", null, "qty", "20"},
                keywords.getRowValueForTransFromInputData(DATA, 1));
        assertEquals("No row available - empty text table", assertThrows(IllegalArgumentException.class,
                () -> keywords.getRowValueForTransFromInputData(DATA, 2)).getMessage());
        // The count leaves out the header and the second line, so four lines give 2.
        assertEquals(2, keywords.getRowsCountFromInputData(DATA));
    }

    @Test
    public void dataForTransInputList() {
        // Names and values are split on the given delimiter and interleaved: a;b with 1;2 gives a,
        // 1, b, 2.
        assertArrayEquals(new String[] {"a", "1", "b", "2"}, keywords.getDataForTransInputList("a;b", "1;2", ";"));
        assertEquals("Column and Row does not have same number of entries.",
                assertThrows(IllegalArgumentException.class,
                        () -> keywords.getDataForTransInputList("a;b", "1", ";")).getMessage());
    }
}
