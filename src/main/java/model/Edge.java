/*
 * Directed edge between two vertex indices, carrying an observed transaction count, the count a
 * mobility model expects, an index and a transaction list.
 */
package model;

import java.util.ArrayList;

public class Edge{
	private int startingVertex;
	private int endingVertex;
	private int index;
	/**
	 * Starts empty; nbTransactions is a separate counter that this class never derives from the
	 * list's size.
	 */
	private ArrayList<Integer> transactionsList;
	private int nbTransactions; 
	private double nbExpectedTransactions;
	
	public Edge(int startingVertex, int endingVertex){
		this.startingVertex = startingVertex;
		this.endingVertex = endingVertex;
		transactionsList = new ArrayList<Integer>();
		nbTransactions = 0;
	}
	public void setNbExpectedTransactions(double nbExpectedTransactions){
		this.nbExpectedTransactions = nbExpectedTransactions;
	}
	public double getNbExpectedTransactions(){
		return nbExpectedTransactions;
	}
	public int getNbTransactions(){
		return nbTransactions;
	}
	public void setNbTransactions(int nbTransactions){
		this.nbTransactions = nbTransactions;
	}
	public int getStartingVertex(){
		return startingVertex;
	}
	public int getEndingVertex(){
		return endingVertex;
	}
	public ArrayList<Integer> getTransactionsList(){
		return transactionsList;
	}
	public void setIndex(int index){
		this.index = index;
	}
	public int getIndex(){
		return index;
	}
	
}
