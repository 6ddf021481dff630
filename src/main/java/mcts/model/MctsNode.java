/*
 * Node of the search, holding its context, remaining candidates, running score and children.
 * Parents sit in a list, so a node can be linked under several, but the constructor links only the
 * given one.
 */
package mcts.model;

import java.util.ArrayList;

import model.GContext;

public class MctsNode {
	
	public long lastUpdate;
	
	public GContext context;	
	public MctsScore score;
	public GContextCands contextCandidates;
	public ArrayList<MctsNode> children;
	public ArrayList<MctsNode> linkedParents;
	public boolean selectable = true;
	
	public MctsNode(GContext context, GContextCands contextCandidates, MctsScore score, MctsNode parent) {
		
		this.context = context;
		this.contextCandidates = contextCandidates;
		this.score = score;
		this.linkedParents =  new ArrayList<MctsNode>();
		this.children = new ArrayList<MctsNode>();
		
		if(parent != null)
			linkedParents.add(parent);
	}

}
