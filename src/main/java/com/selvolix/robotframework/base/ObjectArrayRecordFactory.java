/*
 * Converts a flat Robot Framework argument array into a Record of Pair conditions for assertions.
 * Arguments are read as groups of field, optional operator and value. Each completed group has its
 * value typed by the shared parser list and becomes one Pair. The static block fills that parser
 * list once.
 */
package com.selvolix.robotframework.base;

import com.selvolix.robotframework.exception.FailureException;
import com.selvolix.robotframework.parser.DoubleTypeParser2;
import com.selvolix.robotframework.parser.IParsingResult;
import com.selvolix.robotframework.parser.ITypeParser2;
import com.selvolix.robotframework.parser.IntegerTypeParser2;
import com.selvolix.robotframework.parser.StringTypeParser2;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public final class ObjectArrayRecordFactory implements IRecordFactory<Object[]> {
	
	
	private static ITypeParser2<Integer> INTEGER_PARSER = new IntegerTypeParser2();
	private static ITypeParser2<Double> DOUBLE_PARSER = new DoubleTypeParser2();
	private static ITypeParser2<String> STRING_PARSER = new StringTypeParser2();

	// Order matters: the first parser giving a valid result is used
	private final static List<ITypeParser2> PARSERS =new ArrayList<ITypeParser2>();
	
	
	static{
		PARSERS.add(INTEGER_PARSER);
		PARSERS.add(DOUBLE_PARSER);
		PARSERS.add(STRING_PARSER);
	}

	/**
	 * Only these eight exact tokens count as operators. Any other second token in a group is taken
	 * as the value of an implied '~' condition.
	 */
	private boolean isOperator(String operator) {
		return operator.equals("==") 
			|| operator.equals("!=") 
			|| operator.equals("<") 
			|| operator.equals("<=") 
			|| operator.equals(">") 
			|| operator.equals(">=")
			|| operator.equals("~") 
			|| operator.equals("!~");
	}

	/**
	 * 
	 * This methode is called by Robotframework to make conversion from
	 * [field1,value,field2,operator,value] to Record[Pair(field1,value,'~'),Pair
	 * (field2,value,operator)] The goal is to return a valid Record to be used in
	 * an assertion
	 */
	@Override
	public Record create(Object[] args) {
		String curField = null;
		String curOperator = null;
		Object curValue = null;
		boolean isDone = false;
		Record record = new Record();
		
		IParsingResult result = null ;

		for (int i = 0; i < args.length; i++) {
			// Example: [price, >, 1.5, name, abc] adds Pair(price, >) at index 2 and Pair(name, ~)
			// at index 4, because abc is not an operator.
			if (curField == null) {
				curField = args[i].toString();
			} else if (curOperator == null) {
				if (this.isOperator(args[i].toString())) {
					curOperator = args[i].toString();
				} else {
					curOperator = "~";
					curValue = args[i].toString();
					isDone = true;
				}
			} else if (curValue == null) {
				curValue = args[i].toString();
				isDone = true;
			}

			if (isDone){
				final int len = curValue.toString().length();
				// An empty value yields '\0', so it skips the suffix check and goes through the
				// parser list.
				final char last_car =(len>0) ? curValue.toString().charAt(len - 1) : '\0';
				//if the value ends with one of these characters, it is kept as a string
				if(last_car== 'D' ||last_car== 'd' ||last_car== 'F' ||last_car== 'f'){
					result = STRING_PARSER.apply(curValue);
				}else{
					// Integer is tried before double, so 3 becomes an integer and 3.5 a double. A
					// group whose last parser result is not valid adds no Pair.
					for(ITypeParser2 parser : PARSERS){
						result = parser.apply(curValue);
						if(result.isValid()){
							break;
						}
					}
				}
				if(result.isValid()){
					if (curOperator == null) {
						throw new FailureException("curOperator==null");
					}
					final Pair pair = new Pair(curField, result.getValue(), curOperator,result.getPrecision());
					record.add(pair);
				}
			
				curField = null;
				curOperator = null;
				curValue = null;
				// On the last argument isDone stays true so the check after the loop passes; after
				// any earlier group it is cleared.
				if (i < args.length - 1) {
					isDone = false;
				}
			}
		}

		// A trailing field or operator without a value, as in [price, >], throws. An empty array
		// returns an empty Record.
		if (!isDone && (args.length != 0)) {
			throw new FailureException("Wrong condition syntax:"
					+ Arrays.toString(args));
		}

		return record;
	}

}
