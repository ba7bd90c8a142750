/*
 * Models a record as a name plus an ordered list of field/value pairs, used to compare and print
 * record images. Type information is fetched from the publish manager returned by IonBotRepository
 * unless setType has supplied one, and a failed lookup raises FailureException. Equality means
 * containment: every field of the record with fewer pairs must have an equal value in the other
 * record.
 */
package com.selvolix.robotframework.base;

import com.selvolix.jmix.logging.JmixToStringStyle;
import com.selvolix.mkv_wrappers.IMkvRecord;
import com.selvolix.mkv_wrappers.IMkvType;
import com.selvolix.robotframework.exception.FailureException;
import com.selvolix.robotframework.ionbotlibrary.keywords.IonBotRepository;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;

import org.apache.commons.lang.builder.ToStringBuilder;

public class Record implements IReadableRecord {
    private final String recordName;
    private IMkvType type;
    /**
     * Insertion order is kept and duplicate field names are allowed; getFieldValue returns the
     * first match.
     */
    private final Collection<Pair> fieldValuePairs = new ArrayList<Pair>();

    public Record() {
        this("");
    }

    public Record(String recordName) {
        // Rejecting null here guarantees that the lookups and error messages below always have a
        // name.
        if (recordName == null) {
            throw new IllegalArgumentException("Record name cannot be null");
        }
        
        this.recordName = recordName;
        this.type = null;
    }

    public void add(String field, Object value) {
        add(new Pair(field, value));
    }

    public void add(Pair fieldValue) {
        fieldValuePairs.add(fieldValue);
    }

    public Collection<Pair> get() {
        // Callers get a read-only view, so pairs can be added only through add.
        return Collections.unmodifiableCollection(fieldValuePairs);
    }

    @Override
    public String getRecordName() {
        return recordName;
    }

    @Override
    public String getRecordTypeName() {
        final IMkvRecord record = IonBotRepository.getIMkv().getPublishManager()
                .getMkvRecord(recordName);
        if (record == null) {
            throw new FailureException("Record {" + recordName + "} not found in Data Dictionary");
        }
        return record.getType();
    }
    
    @Override
    public IMkvType getRecordType() {
        IMkvType recordType = null;
        
        // A type set through setType takes precedence; without one, every call repeats the lookup,
        // because the type found is not stored.
        if (this.type == null) {
            final IMkvRecord record = IonBotRepository.getIMkv().getPublishManager()
                    .getMkvRecord(recordName);
            if (record == null) {
                throw new FailureException("Record {" + recordName + "} not found in Data Dictionary");
            }
            recordType = record.getMkvType();
            if (recordType == null) {
                throw new FailureException("Type of record {" + recordName + "} not found in Data Dictionary");
            }
        } else {
            recordType = this.type;
        }
        return recordType;
    }

    @Override
    public Object getFieldValue(String field) {
        for (Pair pair : get()) {
            // Exact-name linear scan; null is returned both for an absent field and for a field
            // stored with a null value.
            if (pair.getField().equals(field)) {
                return pair.getValue();
            }
        }
        return null;
    }

    @Override
    public String toString() {
        final ToStringBuilder builder = new ToStringBuilder(this,
                JmixToStringStyle.JMIX_DEFAULT);
        for (final Pair pair : get()) {
            // A nonzero operator precision adds an extra entry after the value, e.g. precision 2
            // appends "Prec= 2 decimal digits".
            final int precision = pair.getOperator().getPrecision();
            final String precisionStr = precision != 0 ? "Prec= " + precision + " decimal digits" : null;
            builder.append(pair.getField() + " " + pair.getOperator(),
                    pair.getValue());
            if (precisionStr != null) {
                builder.append(precisionStr);
            }
        }
        return builder.toString();
    }

    /**
     * Verifies whether the record with fewer pairs is contained in the other one.
     * @param obj the record to compare with
     * @return true if each field of the smaller record is present in the other record with the same value; false otherwise
     */
    @Override
    public boolean equals(Object obj) {
        if(obj == null) {        
            return false;
        } else if (obj == this) {
            return true;
        } else if(!(obj instanceof Record)) {
            return false;
        }
        
        final Record record =  (Record)obj;
        // With equal sizes, left is this and right is the argument, so this record's pairs are
        // checked against the argument's.
        final Record left = record.get().size() < this.get().size() ? record : this;
        final Record right = record.get().size() >= this.get().size() ? record : this;
                
        boolean isSubset = true;
        for(final Pair pair : left.get()) {
            final String field = pair.getField();
            final Object value = pair.getValue();
            final Object otherValue = right.getFieldValue(field);
            
            // Only the smaller record's fields are checked, e.g. {A=1} equals {A=1, B=2}; a field
            // missing from the larger record yields otherValue null and ends the loop as a
            // mismatch.
            if(!value.equals(otherValue)) {
                isSubset = false;
                break;
            }
        }
        return isSubset;
    }
    
    public void setType(IMkvType type) {
        this.type = type;
    }
}
