package com.selvolix.robotframework.base;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.Objects;

/**
 * A field and its value, with the operator and precision used to compare an actual value with it.
 * The operators are <code>== != &lt; &lt;= &gt; &gt;= ~ !~</code>; <code>~</code>, the default, means equal
 * with numbers compared at the precision of this (expected) value.
 */
public class Pair {
    private final String field;
    private final Object value;
    private final Operator operator;

    public Pair(String field, Object value) {
        // Precision 0 means numbers are compared after rounding to whole numbers: 2.4 matches 2,
        // but 2.5 rounds HALF_UP to 3 and does not.
        this(field, value, "~", 0);
    }

    public Pair(String field, Object value, String operator, int precision) {
        this.field = field;
        this.value = value;
        this.operator = new Operator(operator, precision);
    }

    public String getField() {
        return field;
    }

    public Object getValue() {
        return value;
    }

    public Operator getOperator() {
        return operator;
    }

    /**
     * @param actual the pair received
     * @return whether the actual value satisfies this pair's operator and value
     */
    public boolean matches(Pair actual) {
        // A null on either side never matches, whatever the operator, including "!=".
        if (actual == null || actual.getValue() == null || value == null) {
            return false;
        }
        final String op = operator.toString();
        final boolean numbers = value instanceof Number && actual.getValue() instanceof Number;
        final int cmp;
        if (!numbers) {
            // Non-numbers compare as strings, so "10" is less than "9".
            cmp = actual.getValue().toString().compareTo(value.toString());
        } else if (op.endsWith("~")) {
            // Only "~" and "!~" round both sides at this pair's precision; the other operators
            // compare exact values, where 1.0 equals 1 as compareTo ignores scale.
            cmp = round((Number) actual.getValue()).compareTo(round((Number) value));
        } else {
            cmp = new BigDecimal(actual.getValue().toString()).compareTo(new BigDecimal(value.toString()));
        }
        switch (op) {
        case "==":
        case "~":
            return cmp == 0;
        case "!=":
        case "!~":
            return cmp != 0;
        case "<":
            return cmp < 0;
        case "<=":
            return cmp <= 0;
        case ">":
            return cmp > 0;
        case ">=":
            return cmp >= 0;
        default:
            // An unknown operator is accepted by the constructor and only fails here, at match
            // time.
            throw new IllegalArgumentException("Unknown operator {" + op + "}");
        }
    }

    private BigDecimal round(Number number) {
        // With precision 2, 1.005 becomes 1.01; the decimal string is used, not the binary double.
        return new BigDecimal(number.toString()).setScale(operator.getPrecision(), RoundingMode.HALF_UP);
    }

    // equal on field and value, as the record and chain filters compare received pairs with theirs
    @Override
    public boolean equals(Object other) {
        return other instanceof Pair && Objects.equals(field, ((Pair) other).field)
                && Objects.equals(value, ((Pair) other).value);
    }

    @Override
    public int hashCode() {
        return Objects.hash(field, value);
    }

    @Override
    public String toString() {
        return field + " " + operator + " " + value;
    }

    /**
     * A comparison operator and the precision of the value it compares with.
     */
    public static final class Operator {
        private final String symbol;
        private final int precision;

        Operator(String symbol, int precision) {
            this.symbol = symbol;
            this.precision = precision;
        }

        public int getPrecision() {
            return precision;
        }

        @Override
        public String toString() {
            return symbol;
        }
    }
}
