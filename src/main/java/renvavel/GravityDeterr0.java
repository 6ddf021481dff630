/*
 * Predicts flows with a gravity model: a pair's expected transactions are the product of the two
 * populations and the empirical deterrence value at their distance. The deterrence function is
 * fitted first. It is then applied to each observed edge, and the sum becomes the expected weight.
 * Last, it is applied to every ordered pair of distinct vertices for the saved predictions.
 */
package renvavel;

import java.util.ArrayList;

import model.Edge;
import model.GeoVertex;
import model.Graph;
import model.SetOfEdges;

/**
 * Gravity model where the expected flow is the product of both populations
 * weighted by the empirical deterrence function.
 */
public class GravityDeterr0 extends MobilityModel {
	public GravityDeterr0(GeoVertex[] vertices, double totalPopulation) {
		super(vertices, totalPopulation);
	}
	
	@Override
	public void calculatePredictedValues(SetOfEdges setOfEdges, Graph graph) {
		
		// calculate the empirical deterrence function
		final DeterrenceFunction detFunction = new DeterrenceFunction(vertices, setOfEdges);
		// Passing null makes each bin's denominator the population product, the same product used
		// below.
		detFunction.calculateDeterrenceFunction(null);
		
		double totalExpectedWeight = 0;
		// gi: gravity index
		double currentGravity = 0;
		
		for(final Edge edge : setOfEdges.getListOfEdges()) {
			currentGravity = vertices[edge.getStartingVertex()].population * 
					vertices[edge.getEndingVertex()].population *
					detFunction.getDeterrenceValue(edge);
			edge.setNbExpectedTransactions(currentGravity);
			totalExpectedWeight += currentGravity;
		}
		
		setOfEdges.setTotalExpectedWeight(totalExpectedWeight);
		
		saveStats(setOfEdges);
		
		// Save predictions for every ordered pair of vertices in edgePredicitonForSave
		edgePredicitonForSave = new ArrayList<Edge>();
		
		for (int i = 0; i < graph.getVertices().length; i++) {
			for (int j = 0; j < graph.getVertices().length; j++) {
				if (i != j) {
					Edge edge = new Edge(i, j);
					final Edge existEdge = setOfEdges.getEdge(i, j);
					// Observed edges reuse the value computed above. Other pairs get zero observed
					// transactions and a fresh prediction, which is not added to the expected
					// total.
					if (existEdge != null) {
						edge.setNbTransactions(existEdge.getNbTransactions());
						edge.setNbExpectedTransactions(existEdge.getNbExpectedTransactions());
					} else {
						edge.setNbTransactions(0);
						currentGravity = vertices[edge.getStartingVertex()].population * 
								vertices[edge.getEndingVertex()].population *
								detFunction.getDeterrenceValue(edge);
						edge.setNbExpectedTransactions(currentGravity);
					}
					edgePredicitonForSave.add(edge);
				}
			}
		}
	}
}
