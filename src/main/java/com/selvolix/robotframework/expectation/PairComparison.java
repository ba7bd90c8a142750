/*
 * Holds one expected field/value pair and the actual pair taken from a supply, and decides whether
 * they agree by applying the expected pair's matches to the actual pair. Each comparison is
 * logged, with an extra entry giving both values on a mismatch.
 */
package com.selvolix.robotframework.expectation;

import com.selvolix.jmix.logging.ILogger;
import com.selvolix.robotframework.base.MkvLibraryLogFactory;
import com.selvolix.robotframework.base.Pair;

public class PairComparison {

    private final String LOGGER_KEY = "PairComparison";
    private final ILogger logger;

    private final Pair expectedPair;
    private final Pair actualPair;

    /**
     * Creates its own logger through MkvLibraryLogFactory; the other constructor lets callers pass
     * one in.
     */
    public PairComparison(Pair expected, Pair actual) {
        this(new MkvLibraryLogFactory().createLogger(), expected, actual);
    }

    public PairComparison(ILogger logger, Pair expected, Pair actual){
        this.expectedPair = expected;
        this.actualPair = actual;
        this.logger = logger;
    }

    /**
     * Gets the expected pair for this pair comparison
     *
     * @return a Pair object
     */
    public Pair getExpectedPair() {
        return expectedPair;
    }

    /**
     * Gets the actual pair from supply
     *
     * @return a Pair object
     */
    public Pair getActualPair() {
        return actualPair;
    }

    public boolean passes() {
        logger.key(LOGGER_KEY)
              .action("Comparing")
              .token("Pair", expectedPair.toString())
              .token("SupplyPair", actualPair)
              .end();

        // How the actual pair compares, including a text value such as "Field not supplied", is
        // decided by the expected pair's matches.
        final boolean res = expectedPair != null && expectedPair.matches(actualPair);

        if (!res) {
            logger.key(LOGGER_KEY)
                    .action("Pair Mismatch")
                    .token("Expected", expectedPair.getValue())
                    .token("Actual", actualPair.getValue())
                    .end();
        }

        return res;
    }


    @Override
    public String toString() {
        return "Expected Values: " + expectedPair
                + "\n" + "Received Values: " + actualPair;
    }
}
