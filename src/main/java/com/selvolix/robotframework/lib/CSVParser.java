package com.selvolix.robotframework.lib;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.supercsv.prefs.CsvPreference;

public class CSVParser {

	private static CsvPreference FORMAT = new CsvPreference.Builder('"', '|', "%>").build();
	private static final String NULL_REPRESENTATION = "null" ;





	/**
	 * Returns a TextTable representation out of an input text with a key | value structure
	 * @param csvText
	 * text to be processed CSV
	 * @param numOfCols
	 * number of columns in output, including the default column
	 * @return
	 * a TextTable representation
	 */
	public static TextTable parse(String csvText,int numOfCols) {
		// Every row starts with an extra leading cell that is skipped, hence one more cell per row
		// than numOfCols.
		String[] values = csvText.split("\\|");
		return buildTextTable(values, numOfCols +1);
	}

	/**
	 * Returns a TextTable representation out of an input text with a key | value structure
	 * @param csvText
	 * text to be processed CSV
	 * @return
	 * a TextTable representation
	 */
	public static TextTable parse(String csvText) {
		String[] values = csvText.split("\\|");
		// The text must start with a separator so the first cell is blank; String.split also drops
		// trailing empty cells.
		if( StringUtils.isBlank(values[0])) {
			int numberOfColumns = guessColumnNumber(values) ;
			return buildTextTable(values, numberOfColumns);
		}
		else {throw new IllegalArgumentException( "can not parse data into TextTable "+csvText);}
	}
	

	private static TextTable buildTextTable(String[] values, int numberOfColumns) {

		// A cell count that does not fill whole rows yields an empty table, not an error.
		if(values.length % numberOfColumns == 0 ) {
			List<String[]> listOfRows = new ArrayList<>();
			int numberOfRow = values.length / numberOfColumns;
			for(int i =0; i< numberOfRow; i++) {
				int start = i * numberOfColumns;
				// the first cell of each row is skipped
				String[] row = new String[numberOfColumns -1];
				for (int j = 0; j < numberOfColumns -1 ; j++) {
					// Offset +1 skips the row's leading cell; line breaks are removed before
					// trimming.
					String currentValue = trimControlCharacters(removeEndOfLines(values[start+j+1])) ;

					currentValue = NULL_REPRESENTATION.equals(currentValue) ? null : currentValue;
					row[j] = currentValue;

				}
				listOfRows.add(row);
			}
			return new TextTable(listOfRows);
		} else {
			return new TextTable(new ArrayList<>());
		}
	}

	/**
	 * Guesses the number of cells per row: the smallest divisor of the cell count
	 * for which every row starts with a blank cell.
	 * @param values 
	 * @return the guessed number of cells per row, or the total cell count if none fits
	 */
	private static int guessColumnNumber(String[] values) {
		int lengthOfInput = values.length;

		// Example: "|a|b|\n|c|d|" splits into 6 cells; width 2 fails at "c", width 3 finds blank
		// starts at 3 and 0, giving rows [a,b] and [c,d].
		for (int i = 2; i <= lengthOfInput/2 +1 ; i++) {
			boolean  isModulo = lengthOfInput % i == 0;
			if (isModulo) {
				int currPosition = lengthOfInput - i;
				while (currPosition > 0  &&  StringUtils.isBlank(values[currPosition]  )) {
					currPosition = currPosition - i;
				}
				if (currPosition == 0) {
					return i;
				}
			}
		}
		return lengthOfInput;
	}
	



	private static boolean isEmpty(String value) {
		return !(value != null && trimControlCharacters(value).length() != 0);
	}





	private static String trimControlCharacters(String value) {
		return StringUtils.trim(value);
	}
	
	
	private static String removeEndOfLines(String value) {
		return value.replace("\n", "").replace("\r", "");
	}


}
