package com.selvolix.robotframework.base;

/**
 * defines the monitoring behavior.
 */
public class MonitoringType {

	/**
	 * Codes are distinct, 0 to 3, and are what intValue returns.
	 */
	public static final int UNORDERED_code = 0;
	public static final int ORDERED_code = 1;
	public static final int STRICT_UNORDERED_code = 2;
	public static final int STRICT_ORDERED_code = 3;

        /**
         * 
         * Between 2 Check Expectations, Then blindness supported, record can contains more additional rows that upTo check
         */
	public static final MonitoringType UNORDERED = new MonitoringType(UNORDERED_code,"UNORDERED");
        /**
         * 
         * Between 2 Check Expectations, Then blindness supported, ( and respecting the order defined by expectations
         */
	public static final MonitoringType ORDERED = new MonitoringType(ORDERED_code,"ORDERED");
	/**
	 * 
	 * Between 2 Check Expectations, Then no blindness , record switch should be prepared to throw an exception  when rows mismatch
	 */
	
	public static final MonitoringType STRICT_UNORDERED = new MonitoringType(STRICT_UNORDERED_code, "STRICT_UNORDERED");
	/**
	 * Between 2 Check Expectations, Then no blindness , record switch should be prepared to throw an exception when rows mismatch
	 * + ordering should respect the definition order
	 */
	public static final MonitoringType STRICT_ORDERED = new MonitoringType(STRICT_ORDERED_code, "STRICT_ORDERED");
	
	/**
	 * The constructor is private, so the four constants are the only instances and can be compared
	 * by identity.
	 */
	private final int value;
	private final String name;

	/**
	 * 
	 * @return the constant value
	 */
	public final int intValue() {
		return value;
	}

	/**
	 * 
	 * @return a string representation of this constant
	 */
	@Override
	public final String toString() {
		return name;
	}
	
	/**
	 * 
	 * @return the constant whose string representation is the given string
	 */
	public final static MonitoringType getFromString(String typeStr) {
		// The match is exact and case-sensitive against the constant names. For example, "ORDERED"
		// gives ORDERED, while "ordered", null or any other string throws
		// IllegalArgumentException.
		MonitoringType type = null;
		
		if(UNORDERED.toString().equals(typeStr)){
			type=UNORDERED;
		}else if(ORDERED.toString().equals(typeStr)){
			type=ORDERED;
		}else if(STRICT_UNORDERED.toString().equals(typeStr)){
			type=STRICT_UNORDERED;
		}else if(STRICT_ORDERED.toString().equals(typeStr)){
			type=STRICT_ORDERED;
		}else{
			throw new IllegalArgumentException("Unknown MonitoringType {"+typeStr+"}");
		}
		
		return type;
	}
	
	
	private MonitoringType(int value, String name) {
		this.value=value;
		this.name=name;
	}

}
