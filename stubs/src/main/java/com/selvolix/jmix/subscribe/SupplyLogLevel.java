/* Stand-in for the jmix subscription API (not the maker's code): how much of the delivered supplies a subscription prints. */
package com.selvolix.jmix.subscribe;

public enum SupplyLogLevel {
    HIGH
}
