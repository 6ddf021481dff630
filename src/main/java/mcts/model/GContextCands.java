/*
 * Builds the pool of refinements still open for a context: a list of candidate values for each
 * symbolic attribute and a pair of flags for each numeric one. nbRemainedCands keeps their total.
 * copy resets the pool from another pool built for the same graph.
 */
package mcts.model;

import java.util.LinkedList;

import model.GContext;
import model.Graph;

public class GContextCands {

	public LinkedList<SymbolicContextCands> symbolicContextCands = new LinkedList<SymbolicContextCands>();
	public LinkedList<NumericContextCands> numericContextCands = new LinkedList<NumericContextCands>();
	
	public int nbRemainedCands = 0;
	
	public GContextCands(Graph graph, GContext gContext){
		
		for(int i = 0; i < graph.getSymbolicAttributes().length; i++){
		
			SymbolicContextCands sContext = new SymbolicContextCands();
			
			// An unrestricted symbolic attribute gets every value from 0 to the bitset's max. For
			// example, a max of 3 adds 0 to 3 and raises the count by 4. A restricted attribute
			// keeps an empty list, which is still added so that indexes match the attributes.
			if(gContext == null || gContext.getSymbolicContexts()[i] == null || gContext.getSymbolicContexts()[i].isAll()){
			
				for(int j = 0; j <= graph.getSymbolicAttributes()[i].getAttributeBitSet().getMetaData().getMaxValue(); j++) {
					sContext.candValues.add(j);
					nbRemainedCands++;
				}
			}
			
			symbolicContextCands.add(sContext);
		}
		
		for(int i = 0; i < graph.getNumericAttributes().length; i++){
						
			// A range whose min is not below its max gets the false flags and adds nothing to the
			// count. Any other range counts as two candidates.
			if(gContext != null && gContext.getNumericContexts()[i] != null && gContext.getNumericContexts()[i].getMinValue() >= gContext.getNumericContexts()[i].getMaxValue()){
			
				numericContextCands.add(new NumericContextCands(false));
			
			} else {
				
				numericContextCands.add(new NumericContextCands(true));
				nbRemainedCands += 2;
			}
		}
	}
	
	/**
	 * List sizes must match candToCopy's, and values are copied into this object's own lists.
	 */
	public void copy(GContextCands candToCopy) {
		
		this.nbRemainedCands = candToCopy.nbRemainedCands;
		
		for(int i = 0; i < this.symbolicContextCands.size(); i++) {
			
			LinkedList<Integer> cands = this.symbolicContextCands.get(i).candValues;
			cands.clear();
			cands.addAll(candToCopy.symbolicContextCands.get(i).candValues);
			
		}
		
		for(int i = 0; i < this.numericContextCands.size(); i++) {
			
			this.numericContextCands.get(i).isMinLeftChangeCand = candToCopy.numericContextCands.get(i).isMinLeftChangeCand;
			this.numericContextCands.get(i).isMinRightChangeCand = candToCopy.numericContextCands.get(i).isMinRightChangeCand;
			
		}
		
	}
	
}
