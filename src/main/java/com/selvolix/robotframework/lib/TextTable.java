/*
 * Holds a table as a list of string-array rows, with row 0 used as the column names and the rest
 * as data. Views such as truncate and removeLines build new tables from a fresh list that still
 * shares the same row arrays.
 */
package com.selvolix.robotframework.lib;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class TextTable implements Iterable<String[]>, Serializable {

	private static final long serialVersionUID = 2487125627694336729L;
	private final List<String[]> rows;
	
	public TextTable (List<String[]> listOfRows) {
		// The list is kept as given, not copied, so the caller's later changes show through.
		this.rows = listOfRows;
	}
	
	public int getNumberOfRows() {
		return rows.size();
	}
	
	public Iterator<String[]> rowsIterator() {
		return rows.listIterator();
	}

	@Override
	public Iterator<String[]> iterator() {
		return rows.listIterator();
	}
	
	public String[] getColumnNames() {
		if (getNumberOfRows() < 1) {
			throw new IllegalArgumentException( "No columns available - empty text table" );
		}
		// truncate(0, 0) yields a one-row table, so next() returns row 0.
		return truncate(0, 0).rowsIterator().next();
	}
	
	public String[] getRowData(int index) {
		// A negative index passes this check and then fails in subList.
		if (getNumberOfRows() <= index) {
			throw new IllegalArgumentException( "No row available - empty text table" );
		}
		return truncate(index, index).rowsIterator().next();
	}

	public Iterator<String[]> getData() {
		if (getNumberOfRows() <= 1) {
			throw new IllegalArgumentException( "No data available - empty text table" );
		}
		return removeLines(0, 0).iterator();
	}



	public String toString(char fieldDelimiter, String lineDelimiter) {
		StringBuilder returnVal = new StringBuilder();
		for (int i = 0; i < rows.size(); i++) {
			String[] row = rows.get(i);
			for (int j = 0; j < row.length; j++) {
				returnVal.append(row[j]);
				if(j < row.length - 1) {
					returnVal.append(fieldDelimiter);
				}
			}
			if (i < rows.size() - 1) {
				returnVal.append(lineDelimiter);
			}
		}
		return returnVal.toString();
	}
	
	@Override
	public String toString() {
		return toString(',', "\n");
	}
	
	
	public TextTable truncate(int fromLine, int toLine) {
		List<String[]> copy = new ArrayList<String[]>();
		// toLine is inclusive: truncate(2, 3) keeps rows 2 and 3.
		copy.addAll(rows.subList(fromLine, toLine + 1));
		return new TextTable(copy);
	}
	

	public TextTable removeLines(int fromLine, int toLine) {
		List<String[]> copy = shallowCopy();
		// Removing from the highest index down keeps lower indices valid: removeLines(0, 1) on
		// rows a, b, c removes b, then a, leaving c.
		for (int i = toLine; i >= fromLine; i--) {
			copy.remove(i);
		}
		return new TextTable(copy);
	}
	
	private List<String[]> shallowCopy() {
		List<String[]> copy = new ArrayList<String[]>();
		copy.addAll(rows);
		return copy;
	}
}
