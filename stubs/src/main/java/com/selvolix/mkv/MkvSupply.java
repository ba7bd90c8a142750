/* Stand-in for the MKV platform API (not the maker's code): an immutable set of values of a type's fields.
   Only some fields may hold a value; firstIndex()/nextIndex() walk those and give -1 (= lastIndex()) after the last. */
package com.selvolix.mkv;

import com.selvolix.mkv.enums.MkvFieldType;
import com.selvolix.mkv.exceptions.MkvException;

import java.util.Arrays;

public final class MkvSupply {
    final MkvType type;
    final Object[] values;

    /** @param values one per field of the type, already of the field's Java type (String, Double, Integer); null = no value */
    public MkvSupply(MkvType type, Object[] values) {
        this.type = type;
        this.values = Arrays.copyOf(values, type.size());
    }

    public String getString(int idx) throws MkvException {
        return (String) value(idx, MkvFieldType.STR);
    }

    public double getDouble(int idx) throws MkvException {
        return (Double) value(idx, MkvFieldType.REAL);
    }

    public int getInt(int idx) throws MkvException {
        return (Integer) value(idx, null);
    }

    public Object getObject(int idx) throws MkvException {
        return value(idx, type.getFieldType(checked(idx)));
    }

    public int firstIndex() {
        return nextIndex(-1);
    }

    public int nextIndex(int idx) {
        for (int i = Math.max(idx + 1, 0); i < values.length; i++) {
            if (values[i] != null) {
                return i;
            }
        }
        return -1;
    }

    public int lastIndex() {
        return -1;
    }

    private int checked(int idx) throws MkvException {
        if (idx < 0 || idx >= values.length) {
            throw new MkvException("Type {" + type.getName() + "} has no field at index " + idx);
        }
        return idx;
    }

    /** @param wanted the field type asked for; null for the integer kinds (INT, DATE, TIME) */
    private Object value(int idx, MkvFieldType wanted) throws MkvException {
        MkvFieldType actual = type.getFieldType(checked(idx));
        boolean integer = actual == MkvFieldType.INT || actual == MkvFieldType.DATE || actual == MkvFieldType.TIME;
        if (wanted == null ? !integer : wanted != actual) {
            throw new MkvException("Field {" + type.getFieldName(idx) + "} is of type " + actual);
        }
        if (values[idx] == null) {
            throw new MkvException("Field {" + type.getFieldName(idx) + "} holds no value");
        }
        return values[idx];
    }

    /** A copy of this supply with the values that the other supply holds, matched by field name. */
    MkvSupply with(MkvSupply changes) throws MkvException {
        Object[] merged = values.clone();
        for (int i = changes.firstIndex(); i != -1; i = changes.nextIndex(i)) {
            String field = changes.type.getFieldName(i);
            int idx = type.getFieldIndex(field);
            if (idx < 0) {
                throw new MkvException("Field {" + field + "} not in type {" + type.getName() + "}");
            }
            merged[idx] = convert(type.getFieldType(idx), field, changes.values[i]);
        }
        return new MkvSupply(type, merged);
    }

    /** Converts a value (a number or its string) to the Java type of a field type. */
    public static Object convert(MkvFieldType fieldType, String field, Object value) throws MkvException {
        if (value == null) {
            throw new MkvException("Field {" + field + "}: null value");
        }
        try {
            switch (fieldType) {
                case STR:
                    return value.toString();
                case REAL:
                    return value instanceof Number ? ((Number) value).doubleValue() : Double.parseDouble(value.toString().trim());
                default:
                    if (value instanceof Number) {
                        double d = ((Number) value).doubleValue();
                        if (d == Math.rint(d) && d >= Integer.MIN_VALUE && d <= Integer.MAX_VALUE) {
                            return (int) d;
                        }
                        throw new NumberFormatException();
                    }
                    return Integer.parseInt(value.toString().trim());
            }
        } catch (NumberFormatException e) {
            throw new MkvException("Field {" + field + "}: value {" + value + "} does not convert to " + fieldType);
        }
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder("{");
        for (int i = firstIndex(); i != -1; i = nextIndex(i)) {
            sb.append(sb.length() == 1 ? "" : ", ").append(type.getFieldName(i)).append('=').append(values[i]);
        }
        return sb.append('}').toString();
    }
}
