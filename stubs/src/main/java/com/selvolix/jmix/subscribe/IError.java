/* Stand-in for the jmix subscription API (not the maker's code): an error reported to a subscription's observers (its toString says what went wrong). */
package com.selvolix.jmix.subscribe;

public interface IError {
}
