/*
 * Public counters and millisecond timings, all starting at zero, that callers update directly.
 */
package model;

public class Statistics {

    public long loadingTimeInMS = 0;
    public long miningTimeInMS = 0;
    public long postProcessingTimeInMS = 0;
    public int nbExploredContexts = 0;
    public int nbGoodContexts = 0;
    public int nbExceptionalSubgraphs = 0;
    public int nbPatternsAfterPostProcessing = 0;
}
