package com.selvolix.robotframework.keywords.CSVParser;

import com.selvolix.robotframework.lib.CSVParser;
import com.selvolix.robotframework.lib.TextTable;

import java.util.regex.Pattern;

import org.robotframework.javalib.annotation.RobotKeyword;
import org.robotframework.javalib.annotation.RobotKeywords;

@RobotKeywords
public class InputDataKeywords {
	
	/**
	 * Looks for a value in the input data and returns the one for the specified field and row.  
	 * @example |Get value from input data | buyerColumn|buyerRow|buyer|  
	 * 
	 * @param inputData
	 * @param rowIndex the scenario row index (0 = first data row, 1 = second data row etc.)
	 * @param field the name of the field 
	 * @return the corresponding value
	 */
	@RobotKeyword
	public String getValueFromInputData(String inputData, int rowIndex, String field) {
		// Field names match exactly and case-sensitively. The first matching column wins.
		TextTable table = CSVParser.parse(inputData);
		// locate the index for the field
		String[] fields = table.getColumnNames();
		int fieldIndex = -1;
		for (int i = 0; i < fields.length; i++) {
			if (field.equals(fields[i])) {fieldIndex = i; break;}
		}
		if (fieldIndex == -1) {throw new IllegalArgumentException(  "Field "+ field +  " is not present in your input data" ) ;}
		//skip the first two lines
		int rowCount = 0;
		for (String[] currLine: table.removeLines(0, 1)) {
			if (rowCount == rowIndex) {
				return currLine[fieldIndex];
			}
			rowCount = rowCount + 1;
		}
		// Reached when rowIndex is negative or past the last data row.
		throw new IllegalArgumentException ("Unable to return value for row " +rowIndex + ", and field " + field +" from "+ inputData   );
	}
	
	@RobotKeyword
	public String[] getRowValueForTransFromInputData(String inputData, int rowCount) {
		TextTable table = CSVParser.parse(inputData);
		// Data rows start after the two leading lines, so rowCount 0 reads row 2.
		int rowindex = rowCount + 2;
		String[] fields = table.getColumnNames();
		String[] row = table.getRowData(rowindex);
		if(fields.length != row.length)
		{
			throw new IllegalArgumentException(  "Column and Row does not have same number of entries." ) ;
		}
		// interleave column names and row values
		String[] returnArray = new String[fields.length*2];

				
		// j advances twice per column, so the output alternates name and value, e.g. columns a,b
		// with values 1,2 give [a,1,b,2].
		for(int i=0,j=0; i<fields.length;i++,j++){
			returnArray[j] = fields[i];
			returnArray[++j] = row[i];

		}
		
		return returnArray;
		
	}
	
	@RobotKeyword
	public int getRowsCountFromInputData(String inputData) {
		TextTable table = CSVParser.parse(inputData);
		// Excludes the two leading lines. A table with fewer lines gives a negative count.
		return table.getNumberOfRows() - 2;
	}
	
	@RobotKeyword
	public String[] getDataForTransInputList(String col, String row, String separator) {
		// The separator is quoted, so characters like "|" or "." split literally. split drops
		// trailing empty strings, so "x,y," yields two entries and can trigger the mismatch below.
		String[] fields = col.split(Pattern.quote(separator));
		String[] values = row.split(Pattern.quote(separator));
		if(fields.length != values.length)
		{
			throw new IllegalArgumentException(  "Column and Row does not have same number of entries." ) ;
		}
		String[] returnArray = new String[fields.length*2];

				
		for(int i=0,j=0; i<fields.length;i++,j++){
			returnArray[j] = fields[i];
			returnArray[++j] = values[i];

		}
		
		return returnArray;
		
	}
}
