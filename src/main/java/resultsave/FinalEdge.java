package resultsave;

/** 
 * Class FinalEdge: stores an edge of a found pattern with the starting and ending vertices, value of WRAcc and weight.
 */

public class FinalEdge implements Comparable<FinalEdge>{
	/**
	 * Vertex labels as they appear in the graph; compareTo dereferences both labels, so they must
	 * not be null.
	 */
	private String startingV;
	private String endingV;
	/**
	 * WRAcc of this single edge within its pattern, not the pattern total.
	 */
	private double WRAcc;
	private long weight;
	
	// ================================================================================================================
    // CONSTRUCTOR
    // ================================================================================================================
	/**
	 * Constructor of the FinalEdge class. Different from the standard Edge as vertices aren't stored as integers
	 * but in the string form contained in the graph.
	 * @param startingV
	 * @param endingV
	 * @param wRAcc
	 * @param weight
	 */
	public FinalEdge(String startingV, String endingV, double wRAcc, long weight) {
		this.startingV = startingV;
		this.endingV = endingV;
		// No "this." is needed here because the field name differs in case from the parameter.
		WRAcc = wRAcc;
		this.weight = weight;
	}

	// ================================================================================================================
    // ACCESSORS AND MUTATORS
    // ================================================================================================================
	public String getStartingV() {
		return startingV;
	}

	public String getEndingV() {
		return endingV;
	}

	public double getWRAcc() {
		return WRAcc;
	}

	public long getWeight() {
		return weight;
	}
	
    // ================================================================================================================
    // OVERRIDE
    // ================================================================================================================
	/**
	 * This compareTo is used to perform the sort of the edges in a pattern.
	 * It compares first the starting vertex (alphabetically) of two edges, then the ending vertex in case of equality between the first vertex.
	 * Used in Arrays.sort() function
	 */
	@Override
	public int compareTo(FinalEdge o) {
		// Orders by starting label, then ending label, so ("a","z") sorts before ("b","a"); WRAcc
		// and weight are ignored, and edges with the same two labels compare as 0.
		if(this.startingV.compareTo(o.startingV) != 0){
			return this.startingV.compareTo(o.startingV);
		}else{
			return this.endingV.compareTo(o.endingV);
		}
	}
}
