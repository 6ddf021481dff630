/*
 * Predicts flows between places with the radiation formula alone. For each source vertex it ranks
 * the others by distance and sums Sij, the population of vertices nearer than each target. For
 * each observed edge it then combines Sij, both populations and the source's observed outgoing
 * total into an expected count. The same formula fills a complete list of ordered pairs, reusing
 * stored values for observed edges.
 */
package renvavel;

import java.util.ArrayList;
import java.util.Arrays;

import model.Edge;
import model.GeoVertex;
import model.Graph;
import model.SetOfEdges;

import utils.GeoUtilities;

public class RadiationModel extends MobilityModel{
	public RadiationModel(GeoVertex[] vertices, double totalPopulation){
		super(vertices, totalPopulation);
	}
	
	public void calculatePredictedValues(SetOfEdges setOfEdges, Graph graph){

		VDistance[][] distances = new VDistance[vertices.length][vertices.length-1];                
		double Sij = 0.0;
		double[][] SijMatrix = new double[vertices.length][vertices.length];

		//urban structure metric (for each couple : radiation)
		for(int i = 0; i < vertices.length; i++){

			//calculate distances and sort them
			int cpt = 0;
			for(int j = 0; j < vertices.length; j++){
				if(j != i){
					distances[i][cpt] = new VDistance(j,GeoUtilities.getDistance(vertices[i].latLong, vertices[j].latLong));
					cpt++;
				}
			}
			// The Sij loop below relies on VDistance's ordering putting nearer vertices first.
			Arrays.sort(distances[i]);

			//calculate the Sij (the population in the a circle centered on i and with a ray d(i,j))
			Sij = 0.0;
			for(int j = 0; j < distances[i].length; j++){
				distances[i][j].Sij = Sij;
				SijMatrix[i][distances[i][j].vIndex] = Sij;
				Sij += vertices[distances[i][j].vIndex].population;

			}
		}

		// Ti for each source is the sum of observed transactions over its outgoing edges; a vertex
		// with no outgoing edge gets 0 and so has zero predicted flow.
		double[] transStartingFromV = new double[vertices.length];

		for(Edge edge : setOfEdges.getListOfEdges()){
			transStartingFromV[edge.getStartingVertex()] += edge.getNbTransactions();
		}

		double radiation = 0.0;
		double totalRadiation = 0.0;
		for(Edge edge : setOfEdges.getListOfEdges()){
			int i = edge.getStartingVertex();
			int j = edge.getEndingVertex();

			double ni = vertices[i].population;
			double nj = vertices[j].population;
			Sij = SijMatrix[i][j];
			double Ti = transStartingFromV[i]; 
			// No deterrence factor is applied, and only pairs with an observed edge are computed
			// here.
			radiation = Ti*ni*nj/((1-(ni/totalPopulation))*(ni+Sij)*(ni+nj+Sij));


			edge.setNbExpectedTransactions(radiation);
			totalRadiation += radiation;
		}
		setOfEdges.setTotalExpectedWeight(totalRadiation);
		
		saveStats(setOfEdges);
		// Loops over the graph's vertex indices, which must match the vertices array because
		// missing pairs use them to index SijMatrix and vertices.
		edgePredicitonForSave = new ArrayList<Edge>();
		for(int startIndex = 0; startIndex < graph.getVertices().length; startIndex++){
			for(int endIndex = 0; endIndex < graph.getVertices().length; endIndex++){
				if(startIndex != endIndex){
					Edge edge = new Edge(startIndex,endIndex);
					Edge existEdge = setOfEdges.getEdge(startIndex, endIndex);
					if(existEdge != null){
						edge.setNbTransactions(existEdge.getNbTransactions());
						edge.setNbExpectedTransactions(existEdge.getNbExpectedTransactions());
					}else{
						edge.setNbTransactions(0);
						int i = edge.getStartingVertex();
						int j = edge.getEndingVertex();
						double ni = vertices[i].population;
						double nj = vertices[j].population;
						Sij = SijMatrix[i][j];
						double Ti = transStartingFromV[i];
						radiation = Ti*ni*nj/((1-(ni/totalPopulation))*(ni+Sij)*(ni+nj+Sij));
						edge.setNbExpectedTransactions(radiation);
					}
					edgePredicitonForSave.add(edge);
				}
			}
		}
	}
}
