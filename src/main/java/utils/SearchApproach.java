package utils;

//This enum contains all the available way to find subgroup explaining trajectories
public enum SearchApproach {
	/**
	 * Names are matched exactly against the searchApproach value in the parameter file.
	 */
	exhaustive,
	mcts,
}
