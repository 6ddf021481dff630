/*
 * Base for the mobility models: it holds the vertices and total population given at construction.
 * A subclass's calculatePredictedValues fills edgePredicitonForSave, which is null until that
 * call.
 */
package renvavel;

import java.util.ArrayList;

import model.Edge;
import model.GeoVertex;
import model.Graph;
import model.SetOfEdges;

public abstract class MobilityModel {
	
	protected GeoVertex[] vertices;
	protected double totalPopulation;

	protected ArrayList<Edge> edgePredicitonForSave;

	static class VDistance implements Comparable<VDistance> {
		int vIndex;

		double distance;
		double Sij;

		public VDistance(int vIndex, double distance) {
			this.vIndex = vIndex;
			this.distance = distance;
		}

		@Override
		public int compareTo(VDistance o) {
			if (distance > o.distance) {
				return 1;
			}
			if (distance < o.distance) {
				return -1;
			}

			return 0;
		}
	}
	
	public MobilityModel(GeoVertex[] vertices, double totalPopulation) {
		this.vertices = vertices;
		this.totalPopulation = totalPopulation;
	}
	
	public abstract void calculatePredictedValues(SetOfEdges setOfEdges, Graph graph);
	
	public ArrayList<Edge> getEdgePredicitonForSave() {
		return edgePredicitonForSave;
	}

	/**
	 * Hook called by subclasses once the expected total is set; this default does nothing.
	 */
	protected void saveStats(SetOfEdges setOfEdges) {
		// Nothing to do by default
	}
	
	/**
	 * Truncates the value to two decimals.
	 */
	protected double cutToDecimal(double nb) {
		// Multiplies by 100, drops the fraction through the int cast, then divides, so 3.14159
		// becomes 3.14 and -2.567 becomes -2.56.
		return (int) (nb * 100) / (double) 100;
	}

}
