/*
 * Public holder for a weight and two arrays of edge indices and edge weights.
 */
package model;

public class TransactionsWeight {

    public int weight;
    public int[] edgesIndices;
    public int[] edgesWeights;

}
