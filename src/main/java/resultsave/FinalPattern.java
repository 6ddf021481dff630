package resultsave;

import java.util.HashMap;

/** 
 * Class FinalPattern: stores a found pattern in the output file.
 */

public class FinalPattern {
	/**
	 * Starts empty and is filled through getContext(): attribute name mapped to a value, "*", or
	 * an interval such as "[min,max]".
	 */
	private HashMap<String,String> context;
	private double wRAccSum;
	private int observedSupport;
	private int expectedSupport;
	private FinalEdge subgraph[];
	
	// ================================================================================================================
    // CONSTRUCTOR
    // ================================================================================================================
	/**
	 * Set up the subgraph array and hashmap to contain the context of the pattern.
	 * @param wRAccSum
	 * @param nbEdges
	 */
	public FinalPattern(double wRAccSum, int nbEdges, int observedSupport, int expectedSupport) {
		this.context = new HashMap<String,String>();
		this.wRAccSum = wRAccSum;
		// Every slot starts null and the caller must fill all nbEdges of them before sorting, or
		// Arrays.sort throws NullPointerException.
		this.subgraph = new FinalEdge[nbEdges];
		this.observedSupport = observedSupport;
		this.expectedSupport = expectedSupport;
	}
	
	// ================================================================================================================
    // ACCESSORS AND MUTATORS
    // ================================================================================================================
	public HashMap<String, String> getContext() {
		// Returns the map itself, so puts by the caller change this pattern.
		return context;
	}

	public double getwRAccSum() {
		return wRAccSum;
	}

	public FinalEdge[] getSubgraph() {
		// Returns the array itself, so sorting it reorders this pattern's edges in place.
		return subgraph;
	}
	
	public int getObservedSupport() {
		return observedSupport;
	}

	public int getExpectedSupport() {
		return expectedSupport;
	}
}
