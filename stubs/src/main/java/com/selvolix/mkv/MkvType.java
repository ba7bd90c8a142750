/* Stand-in for the MKV platform API (not the maker's code): a published type: a name and ordered typed fields. */
package com.selvolix.mkv;

import com.selvolix.mkv.enums.MkvFieldType;

import java.util.Arrays;

public final class MkvType {
    private final String name;
    private final String[] fieldNames;
    private final MkvFieldType[] fieldTypes;

    public MkvType(String name, String[] fieldNames, MkvFieldType[] fieldTypes) {
        if (fieldNames.length != fieldTypes.length) {
            throw new IllegalArgumentException("Type {" + name + "}: as many field names as field types needed");
        }
        if (Arrays.stream(fieldNames).distinct().count() != fieldNames.length) {
            throw new IllegalArgumentException("Type {" + name + "}: field names must be unique " + Arrays.toString(fieldNames));
        }
        this.name = name;
        this.fieldNames = fieldNames.clone();
        this.fieldTypes = fieldTypes.clone();
    }

    public String getName() {
        return name;
    }

    public int size() {
        return fieldNames.length;
    }

    public String getFieldName(int idx) {
        return fieldNames[idx];
    }

    public MkvFieldType getFieldType(int idx) {
        return fieldTypes[idx];
    }

    /** @return the index of the field, -1 when the type has no such field */
    public int getFieldIndex(String field) {
        for (int i = 0; i < fieldNames.length; i++) {
            if (fieldNames[i].equals(field)) {
                return i;
            }
        }
        return -1;
    }

    boolean sameAs(MkvType other) {
        return name.equals(other.name) && Arrays.equals(fieldNames, other.fieldNames)
                && Arrays.equals(fieldTypes, other.fieldTypes);
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder(name).append('{');
        for (int i = 0; i < fieldNames.length; i++) {
            sb.append(i == 0 ? "" : ", ").append(fieldNames[i]).append(':').append(fieldTypes[i]);
        }
        return sb.append('}').toString();
    }
}
