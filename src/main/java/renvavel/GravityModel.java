package renvavel;

import java.util.ArrayList;

import model.Edge;
import model.GeoVertex;
import model.Graph;
import model.SetOfEdges;

import org.apache.commons.math3.stat.regression.OLSMultipleLinearRegression;

import utils.GeoUtilities;

/**
 * This subclass represents the regression variant of the gravity model.
 * A=Constant; alpha=travel propensity from i; beta=propensity to travel to j; gamma=gravitational decay
 *
 */
public class GravityModel extends MobilityModel {
	
	public GravityModel(GeoVertex[] vertices, double totalPopulation) {
		super(vertices, totalPopulation);
	}

	/**
	 * Fits ln Tij = ln A + alpha ln Pi + beta ln Pj - gamma ln dij by ordinary least squares on
	 * observed edges.
	 */
	@Override
	public void calculatePredictedValues(SetOfEdges setOfEdges, Graph graph) {
		// declare y variable (for regression)
		// y=ln(Tij), Tij represents number of transactions between vertex i and vertex j
		ArrayList<Double> yList = new ArrayList<>();

		// declare x variable (for regression)
		// x= (ln(Pi), ln(Pj), ln(d))
		// Pi is the population of vertex i, Pj is the population of vertex j, d is the distance between vertex i and vertex j
		ArrayList<double[]> xList = new ArrayList<>();

		// calculate the y and x variables (for regression)
		for (final Edge edge : setOfEdges.getListOfEdges()) {
			// Zero populations or transactions have no logarithm and are skipped. Their edges are
			// still predicted below.
			if (vertices[edge.getStartingVertex()].population == 0
					|| vertices[edge.getEndingVertex()].population == 0
					|| edge.getNbTransactions() == 0) {
				continue;
			}
			final double distance = GeoUtilities.getDistance(vertices[edge.getStartingVertex()].latLong, vertices[edge.getEndingVertex()].latLong);

			// Coincident vertices would put ln 0 into the fit, so they abort it.
			if (distance > 0) {
				yList.add(Math.log(edge.getNbTransactions()));
				double[] d = new double[3];
				d[0] = Math.log(vertices[edge.getStartingVertex()].population);
				d[1] = Math.log(vertices[edge.getEndingVertex()].population);
				d[2] = Math.log(distance);
				xList.add(d);
			} else {
				throw new RuntimeException("error : distance is null between " + edge.getStartingVertex() + " and " + edge.getEndingVertex());
			}
		}

		// convert the lists into arrays for the regression
		double[] y = new double[yList.size()];
		double[][] x = new double[xList.size()][];

		for (int i = 0; i < yList.size(); i++) {
			y[i] = yList.get(i);
			x[i] = xList.get(i);
		}

		// create and use OLS-regression
		final OLSMultipleLinearRegression regression = new OLSMultipleLinearRegression();
		regression.newSampleData(y, x);
		// Intercept first, then slopes for ln Pi, ln Pj and ln d.
		double[] bParams = regression.estimateRegressionParameters();
		
		final double A = Math.exp(bParams[0]);
		final double alpha = bParams[1];
		final double beta = bParams[2];
		// Negated so that dividing by d^gamma matches the fitted term: a slope of -2 gives gamma
		// 2, meaning flow falls as 1/d^2.
		final double gamma = -bParams[3];
		
		double totalGravity = 0;
		double currentGravity = 0;
		
		// calculate the expected number of transactions for each edge
		for (final Edge edge : setOfEdges.getListOfEdges()) {
			// With A=1, alpha=beta=1, gamma=2, Pi=100, Pj=50 and d=10, the prediction is 5000/100
			// = 50.
			currentGravity = A * 
					Math.pow(vertices[edge.getStartingVertex()].population, alpha) * 
					Math.pow(vertices[edge.getEndingVertex()].population, beta) / 
					Math.pow(GeoUtilities.getDistance(vertices[edge.getStartingVertex()].latLong, vertices[edge.getEndingVertex()].latLong), gamma);
			
			edge.setNbExpectedTransactions(currentGravity);
			totalGravity += currentGravity;
		}

		setOfEdges.setTotalExpectedWeight(totalGravity);
		
		saveStats(setOfEdges);
		
		// Save predictions for every ordered pair of vertices in edgePredicitonForSave
		edgePredicitonForSave = new ArrayList<Edge>();
		
		// Every ordered pair is written, and pairs without an edge are predicted but not added to
		// the total.
		for (int i = 0; i < graph.getVertices().length; i++) {
			for (int j = 0; j < graph.getVertices().length; j++) {
				if (i != j) {
					Edge edge = new Edge(i, j);
					final Edge existEdge = setOfEdges.getEdge(i, j);
					if (existEdge != null) {
						edge.setNbTransactions(existEdge.getNbTransactions());
						edge.setNbExpectedTransactions(existEdge.getNbExpectedTransactions());
					} else {
						edge.setNbTransactions(0);
						currentGravity = A * 
								Math.pow(vertices[edge.getStartingVertex()].population, alpha) * 
								Math.pow(vertices[edge.getEndingVertex()].population, beta) / 
								Math.pow(GeoUtilities.getDistance(vertices[edge.getStartingVertex()].latLong, vertices[edge.getEndingVertex()].latLong), gamma);
						edge.setNbExpectedTransactions(currentGravity);
					}
					edgePredicitonForSave.add(edge);
				}
			}
		}
	}
}
