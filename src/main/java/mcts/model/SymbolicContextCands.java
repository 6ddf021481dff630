/*
 * Stores the candidate values of one symbolic context for RandomChoice.
 */
package mcts.model;

import java.util.LinkedList;

public class SymbolicContextCands {
	public LinkedList<Integer> candValues = new LinkedList<>();
}
