package renvavel;

import java.util.ArrayList;

import model.Edge;
import model.GeoVertex;
import model.Graph;
import model.SetOfEdges;

import org.apache.commons.math3.stat.regression.OLSMultipleLinearRegression;

/**
 * This subclass represents the regression variant of the gravity model.
 * A=Constant; alpha=travel propensity at the origin; beta=exertion power at the destination, gamma = deterrence power
 *
 */
public class GravityDeterr1 extends MobilityModel {
	
	public GravityDeterr1(GeoVertex[] vertices, double totalPopulation) {
		super(vertices, totalPopulation);
	}
	
	/**
	 * Fits ln Tij = ln A + alpha ln Pi + beta ln Pj + gamma ln f(dij) by ordinary least squares,
	 * where f is the empirical deterrence function.
	 */
	@Override
	public void calculatePredictedValues(SetOfEdges setOfEdges, Graph graph) {
				
		// calculate the empirical deterrence function
		final DeterrenceFunction detFunction = new DeterrenceFunction(vertices, setOfEdges);
		detFunction.calculateDeterrenceFunction(null);

		// declare y variable (for regression)
		// y=ln(Tij), Tij represents number of transactions between vertex i and vertex j
		ArrayList<Double> yList = new ArrayList<>();

		// declare x variable (for regression)
		// x= (ln(Pi), ln(Pj), ln(f(d)))
		// Pi is the population of vertex i, Pj is the population of vertex j, f(d) is the deterrence value for their distance
		ArrayList<double[]> xList = new ArrayList<>();

		// calculate the y and x variables (for regression)
		for (final Edge edge : setOfEdges.getListOfEdges()) {
			
			// ln 0 is negative infinity, so zero populations or transactions are left out of the
			// fit. Those edges are still predicted below.
			if (vertices[edge.getStartingVertex()].population == 0
					|| vertices[edge.getEndingVertex()].population == 0
					|| edge.getNbTransactions() == 0) {
				continue;
			}
			
			final double deterrenceValue = detFunction.getDeterrenceValue(edge);
			// A zero or negative deterrence value has no logarithm, so fitting stops here.
			if (deterrenceValue > 0) {
				yList.add(Math.log(edge.getNbTransactions()));
				double[] d = new double[3];
				d[0] = Math.log(vertices[edge.getStartingVertex()].population);
				d[1] = Math.log(vertices[edge.getEndingVertex()].population);
				d[2] = Math.log(deterrenceValue);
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
		// An intercept is added by default, so bParams holds the intercept then three slopes. Too
		// few kept edges makes the regression throw.
		regression.newSampleData(y, x);
		double[] bParams = regression.estimateRegressionParameters();
		
		// An intercept of -2 gives A of about 0.135.
		final double A = Math.exp(bParams[0]);
		final double alpha = bParams[1];
		final double beta = bParams[2];
		final double gamma = bParams[3];
		
		double totalGravity = 0;
		double currentGravity = 0;
		
		// calculate the expected number of transactions for each edge
		for (final Edge edge : setOfEdges.getListOfEdges()) {
			// Unlike GravityModel, gamma keeps its fitted sign and multiplies via f(d)^gamma.
			currentGravity = A * 
					Math.pow(vertices[edge.getStartingVertex()].population, alpha) * 
					Math.pow(vertices[edge.getEndingVertex()].population, beta) *
					Math.pow(detFunction.getDeterrenceValue(edge), gamma);
			
			edge.setNbExpectedTransactions(currentGravity);
			totalGravity += currentGravity;
		}

		setOfEdges.setTotalExpectedWeight(totalGravity);
		
		saveStats(setOfEdges);
		
		// Save predictions for every ordered pair of vertices in edgePredicitonForSave
		edgePredicitonForSave = new ArrayList<Edge>();
		
		// Same output layout as GravityDeterr0: every ordered pair, with absent edges predicted
		// but not added to the total.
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
								Math.pow(vertices[edge.getEndingVertex()].population, beta) *
								Math.pow(detFunction.getDeterrenceValue(edge), gamma);
						edge.setNbExpectedTransactions(currentGravity);
					}
					edgePredicitonForSave.add(edge);
				}
			}
		}
	}
}
