package renvavel;

import model.Edge;
import model.GeoVertex;
import model.SetOfEdges;

import utils.DoublePair;
import utils.GeoUtilities;

public class DeterrenceFunction {

	/**
	 * The bin width belongs to each instance, so the width that calculateDeterrenceFunction sets
	 * for non-GPS vertices does not reach a later GPS instance.
	 */
	private static int nbBin = 30; // count of bins if not gps points
	private double deterrenceBinInKm = 1; // size of one bin
	private static int minimumCasesPerBin = 5; // minimum number of vertex pairs for a bin to be kept

	private DoublePair[] deterrenceFunction;

	private GeoVertex[] vertices;
	private SetOfEdges setOfEdges;

	public DeterrenceFunction(final GeoVertex[] vertices, final SetOfEdges setOfEdges) {
		this.vertices = vertices;
		this.setOfEdges = setOfEdges;
	}

	/**
	 * With null TiValues each bin's denominator sums population products, otherwise it sums
	 * TiValues[i][j]. Throws unless at least two bins hold minimumCasesPerBin pairs or more.
	 */
	public void calculateDeterrenceFunction(final double[][] TiValues) {
		// adjust bin size when coordinates are not gps points
		if (!vertices[0].latLong.gpsPoint) {
			// A max distance of 90 with 30 bins gives width 3, so there are 31 cells with keys 0,
			// 3, ..., 90.
			deterrenceBinInKm = getMaxDistances() / nbBin;
		}

		// calculate number of cells
		final int nbCells = 1 + (int) Math.round(getMaxDistances() / deterrenceBinInKm);
		// A single cell means the farthest pair rounds to bin 0.
		if (nbCells == 1) {
			throw new RuntimeException("there is only one cell for deterrenceFunction");
		}

		// creating array for deterrence function
		final DoublePair[] tempDet = new DoublePair[nbCells];

		// initialize each bin with its distance key
		for (int i = 0; i < nbCells; i++) {
			tempDet[i] = new DoublePair();
			tempDet[i].key = deterrenceBinInKm * i;
		}

		// for every couple of distinct vertices, the distance between them selects a bin,
		// into which the observed transactions and the expected denominator are accumulated
		for (int i = 0; i < vertices.length; i++) {
			for (int j = 0; j < vertices.length; j++) {
				if (i == j) {
					continue;
				}

				final double dist = GeoUtilities.getDistance(vertices[i].latLong, vertices[j].latLong);
				// Rounds to the nearest bin, so 4.4 with width 3 lands in bin 1 (key 3). It stays
				// below nbCells because no distance exceeds the maximum.
				final int cellIndex = (int) Math.round(dist / deterrenceBinInKm);
				final Edge edge = setOfEdges.getEdge(i, j);
				if (edge != null) {
					tempDet[cellIndex].numerator = tempDet[cellIndex].numerator + edge.getNbTransactions();
				}
				if (TiValues == null) { // classical deterrence function is used
					tempDet[cellIndex].denominator = tempDet[cellIndex].denominator + vertices[i].population * vertices[j].population;
				} else {
					// deterrence map is used
					tempDet[cellIndex].denominator = tempDet[cellIndex].denominator + TiValues[i][j];
				}
				// Both (i,j) and (j,i) are counted, so a bin of 3 unordered pairs holds 6 cases.
				tempDet[cellIndex].nbCases++;
			}
		}

		// calculates just for not-empty cells
		int nbGood = 0;
		for (int i = 0; i < nbCells; i++) {
			// Bins with fewer cases are dropped, and only kept bins get finalValue.
			if (tempDet[i].nbCases >= minimumCasesPerBin) {
				tempDet[i].finalValue = tempDet[i].numerator / tempDet[i].denominator;
				nbGood++;
			}
		}

		if (nbGood <= 1) {
			throw new RuntimeException("there is only one cell for deterrenceFunction");
		}

		// putting not-empty cells into array
		deterrenceFunction = new DoublePair[nbGood];
		nbGood = 0;
		// Kept bins stay in ascending key order, which the search in getDeterrenceValue relies on.
		for (int i = 0; i < nbCells; i++) {
			if (tempDet[i].nbCases >= minimumCasesPerBin) {
				deterrenceFunction[nbGood] = tempDet[i];
				nbGood++;
			}
		}
	}

	/**
	 * Returns a bin's value on an exact key match, otherwise interpolates between neighbouring
	 * kept bins. Past either end it extrapolates from the two outer bins, which needs the two-bin
	 * minimum. Keys 3 and 6 with values 0.2 and 0.1 at distance 4 give about 0.167.
	 */
	public double getDeterrenceValue(final Edge edge) {
		final double dist = GeoUtilities.getDistance(vertices[edge.getStartingVertex()].latLong, vertices[edge.getEndingVertex()].latLong);

		// get cell index
		int cellIndex = 0;

		while (cellIndex < deterrenceFunction.length && deterrenceFunction[cellIndex].key < dist) {
			cellIndex++;
		}

		if (cellIndex == deterrenceFunction.length) {
			cellIndex--;
		}

		if (deterrenceFunction[cellIndex].key == dist) {
			return deterrenceFunction[cellIndex].finalValue;
		} else {
			if (cellIndex > 0) {
				cellIndex--;
			}

			// linear interpolation between bins cellIndex and cellIndex+1
			final double x1 = deterrenceFunction[cellIndex].key;
			final double y1 = deterrenceFunction[cellIndex].finalValue;
			final double x2 = deterrenceFunction[cellIndex + 1].key;
			final double y2 = deterrenceFunction[cellIndex + 1].finalValue;

			// b makes the line pass through (x1, y1).
			final double a = (y2 - y1) / (x2 - x1);
			final double b = y1 - (x1 * (y2 - y1)) / (x2 - x1);

			return a * dist + b;
		}
	}

	private double getMaxDistances() {
		double maxDist = 0;

		for (int i = 0; i < vertices.length; i++) {
			for (int j = i + 1; j < vertices.length; j++) {
				final double curDist = GeoUtilities.getDistance(vertices[i].latLong, vertices[j].latLong);
				maxDist = curDist > maxDist ? curDist : maxDist;
			}
		}
		return maxDist;
	}

}
