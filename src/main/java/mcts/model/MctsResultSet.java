/*
 * Collects recorded patterns in order, and the contexts already added in a hash set, which keeps
 * equal contexts once.
 */
package mcts.model;

import java.util.ArrayList;
import java.util.HashSet;

import model.GContext;
import model.Pattern;

public class MctsResultSet {

	public ArrayList<Pattern> recordedPatterns = new ArrayList<Pattern>();
	public HashSet<GContext> addedContexts = new HashSet<GContext>();
		
	public MctsResultSet() {
		
	}
}
