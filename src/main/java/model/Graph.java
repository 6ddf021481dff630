/*
 * Container for graph data: attribute arrays sized at construction and filled by the caller,
 * vertex names and edge set, plus a public vertex-index map and transaction weights that callers
 * set directly.
 */
package model;

import java.util.HashMap;

public class Graph{
	private NumericAttribute[] numericAttributes;
	private SymbolicAttribute[] symbolicAttributes;
	private SetOfEdges setOfEdges;
	private String[] vertices;
	public HashMap<String, Integer> verticesIndices;
	public TransactionsWeight[] transWeights;
	
	public Graph(int numberOfNumericAtt, int numberOfSymbolicAtt){
		numericAttributes = new NumericAttribute[numberOfNumericAtt];
		symbolicAttributes = new SymbolicAttribute[numberOfSymbolicAtt];		
	}
	public NumericAttribute[] getNumericAttributes() {
		return numericAttributes;
	}
	public SymbolicAttribute[] getSymbolicAttributes() {
		return symbolicAttributes;
	}
	public void setVertices(String[] vertices){
		this.vertices = vertices;
	}
	public String[] getVertices(){
		return vertices;
	}
	public SetOfEdges getSetOfEdges(){
		return setOfEdges;
	}
	public void setSetOfEdges(SetOfEdges setOfEdges){
		this.setOfEdges = setOfEdges;
	}
	/**
	 * All attributes are assumed to cover the same transactions, so the first numeric attribute's
	 * bit-set size is used, else the first symbolic one; with no attributes the count is 0.
	 */
	public int getNbTransactions(){
		if(numericAttributes.length > 0){
			return numericAttributes[0].getAttributeBitSet().getNumberOfTransactions();
		}else if(symbolicAttributes.length > 0){
			return symbolicAttributes[0].getAttributeBitSet().getNumberOfTransactions();
		}
		return 0;
	}
}
