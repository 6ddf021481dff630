/*
 * Baseline mobility model that predicts each observed edge's transactions as exactly its observed
 * count. The expected total therefore equals the observed total, and only observed edges are kept
 * for saving.
 */
package renvavel;

import java.util.ArrayList;

import model.Edge;
import model.GeoVertex;
import model.Graph;
import model.SetOfEdges;

public class ConfigModel extends MobilityModel {
	
	public ConfigModel(GeoVertex[] vertices, double totalPopulation) {
		super(vertices, totalPopulation);
	}

	@Override
	public void calculatePredictedValues(SetOfEdges setOfEdges, Graph graph) {
		double totalTransactions = 0;
		
		for (final Edge edge : setOfEdges.getListOfEdges()) {
			edge.setNbExpectedTransactions(edge.getNbTransactions());
			totalTransactions += edge.getNbTransactions();
		}
		
		// Save totalExpectedWeight into setOfEdges
		setOfEdges.setTotalExpectedWeight(totalTransactions);

		// Save predictions in edgePredicitonForSave
		edgePredicitonForSave = new ArrayList<Edge>(setOfEdges.getListOfEdges());
	}

}
