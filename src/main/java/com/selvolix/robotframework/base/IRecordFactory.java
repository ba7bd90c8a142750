/*
 * Builds a Record from a container of the generic type T.
 */
package com.selvolix.robotframework.base;

public interface IRecordFactory<T> {

    Record create(T mkvContainer);

}
