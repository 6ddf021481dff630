package interfaces;

import model.Pattern;

/**
 * computes the value of the measure being optimized by the patterns extraction.
 * This interface contains methods to :
 * <ul>
 * <li>Compute the value of the measure being optimized</li>
 * <li>Compare two patterns depending on their values on the measure</li>
 * <li>Compute the upper bound for the measure</li>
 * </ul>
 */
public interface IMeasureComputer {
	
	
	
	/**
	 * computes the upper bound the measure can reach
	 * @param p positive size of the current pattern
	 * @param n negative size of the current pattern
	 * @param totalPos total positive size
	 * @param totalNeg total negative size
	 * @return the computed upper bound
	 */
	public  double getEdgeUpperBound(double p, double n,
			double totalPos, double totalNeg);
	
	/**
	 * computes the measure for this pattern
	 * 
	 * @param p positive size of the current pattern
	 * @param n negative size of the current pattern
	 * @param totalPos total positive size
	 * @param totalNeg total negative size
	 * @param totalSize
	 *            the size of the quality function
	 * @return the computed measure value
	 */
	public double getMeasureValue(double p, double n,
			double totalPos, double totalNeg, double totalSize);

	/**
	 * compares two patterns, return : 0 when equal, <0 when pattern1 <
	 * pattern2, >0 when pattern1>pattern2
	 * 
	 * @param pattern1 the first pattern
	 * @param pattern2 the second pattern
	 * @return the result of the comparison
	 */
	public int compareTwoPatterns(Pattern pattern1, Pattern pattern2);

}
