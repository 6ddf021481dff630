package interfaces;

import java.util.ArrayList;

import model.Graph;
import model.Pattern;
import model.Statistics;

import utils.DesignPoint;

/**
 * produces exceptional patterns and gives access to information relative to the
 * run.
 */
public interface IPatternSearcher {

	/**
	 * 
	 * @return the graph used for computation
	 */
	public Graph getGraph();

	/**
	 * 
	 * @return the found exceptional patterns
	 */
	public ArrayList<Pattern> getExceptionalPatterns();

	/**
	 * 
	 * @return the statistics about the run
	 */
	public Statistics getStatistics();

	/**
	 * 
	 * @return the design point used for computation
	 */
	public DesignPoint getDesignPoint();

	/**
	 * computes the patterns
	 */
	public void computePatterns();

}
