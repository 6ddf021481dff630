package mcts.model;

/**
 * the candidate class representing the numeric elements in the context
 *  It contains :
 *      -isMinLeftChangeCand : can we add the value of the leftmost interval starting from the lower bound
 *      -isMinRightChangeCand : can we add the value of the rightmost interval ending to the upper bound
 */
public class NumericContextCands {
	public boolean isMinLeftChangeCand, isMinRightChangeCand;
	
	/**
	 * Both directions start enabled or disabled together.
	 */
	public NumericContextCands(boolean initValue){
		this.isMinLeftChangeCand=initValue;
		this.isMinRightChangeCand=initValue;
	}
}
