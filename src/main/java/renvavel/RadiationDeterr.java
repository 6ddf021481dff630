/*
 * Predicts flows between places with the radiation formula and then scales each prediction by a
 * deterrence factor. For each source vertex it ranks the others by distance to get Sij, the
 * population of vertices nearer than each target. It then combines Sij with both populations and
 * the source's observed outgoing total into a radiation value for every ordered pair. That full
 * matrix goes to DeterrenceFunction, and each pair's radiation is multiplied by the factor it
 * returns for the observed edges and for a complete list of pairs.
 */
package renvavel;

import java.util.ArrayList;
import java.util.Arrays;

import model.Edge;
import model.GeoVertex;
import model.Graph;
import model.SetOfEdges;

import utils.GeoUtilities;

public class RadiationDeterr extends MobilityModel{
	public RadiationDeterr(GeoVertex[] vertices, double totalPopulation){
		super(vertices, totalPopulation);
	}
	public void calculatePredictedValues(SetOfEdges setOfEdges, Graph graph){

		DeterrenceFunction detFunction = new DeterrenceFunction(vertices, setOfEdges);
		// Each source has one entry per other vertex, hence length minus one.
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
			Arrays.sort(distances[i]);

			//calculate the Sij (the population in the a circle centered on i and with a ray d(i,j))
			Sij = 0.0;
			// Sij is read before the current vertex's population is added, so it counts only
			// vertices ranked nearer: with ranked populations 100, 50 and 30, the Sij values are
			// 0, 100 and 150.
			for(int j = 0; j < distances[i].length; j++){
				distances[i][j].Sij = Sij;
				SijMatrix[i][distances[i][j].vIndex] = Sij;
				Sij += vertices[distances[i][j].vIndex].population;

			}
		}

		double[] transStartingFromV = new double[vertices.length];

		for(Edge edge : setOfEdges.getListOfEdges()){
			transStartingFromV[edge.getStartingVertex()] += edge.getNbTransactions();
		}

		double radiation = 0.0;
		double totalRadiation = 0.0;
		double[][] TiValues = new double[vertices.length][vertices.length];

		for(int i = 0; i < vertices.length; i++){
			for(int j = 0; j < vertices.length; j++){
				if(i != j){
					double ni = vertices[i].population;
					double nj = vertices[j].population;
					Sij = SijMatrix[i][j];
					double Ti = transStartingFromV[i]; 
					// With Ti 100, ni 10, nj 20, Sij 30 and total 100, the denominator is 0.9 x 40
					// x 60 = 2160 and the result is 20000/2160, about 9.26; a source holding the
					// whole population divides by zero.
					radiation = Ti*ni*nj/((1-(ni/totalPopulation))*(ni+Sij)*(ni+nj+Sij));
					TiValues[i][j] = radiation;
				}
			}
		}
		// The factor is derived from radiation for all pairs, including those with no observed
		// edge.
		detFunction.calculateDeterrenceFunction(TiValues);

		for(Edge edge : setOfEdges.getListOfEdges()){
			int i = edge.getStartingVertex();
			int j = edge.getEndingVertex();
			double Ti = TiValues[i][j];

			radiation = Ti*detFunction.getDeterrenceValue(edge);
			edge.setNbExpectedTransactions(radiation);
			totalRadiation += radiation;
		}
		
		// The total covers only observed edges; pairs added to the list below are not counted.
		setOfEdges.setTotalExpectedWeight(totalRadiation);
		saveStats(setOfEdges);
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
						double Ti = TiValues[i][j];

						radiation = Ti*detFunction.getDeterrenceValue(edge);
						edge.setNbExpectedTransactions(radiation);
					}
					edgePredicitonForSave.add(edge);
				}
			}
		}
	}
}
