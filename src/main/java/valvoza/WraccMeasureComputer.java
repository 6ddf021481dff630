package valvoza;

import interfaces.IMeasureComputer;

import model.Pattern;

public class WraccMeasureComputer implements IMeasureComputer {

	/*
	 * Determine an upper bound of a subgraph pattern (obtained by adding a certain edge to the current pattern) when they are connected.
	 * This is obtained by using a bound on the quality measure applied on the new edge.
	 */
	@Override
	public double getEdgeUpperBound(double Wc_e, double Wstar_E, double model_e, double model_E) {
		// Example: Wc_e=4, Wstar_E=100, model_e=10 gives 0.04*(1-0.1) = 0.036.
		return Wc_e/Wstar_E*(1-model_e/Wstar_E);
	}
	/*
	 * Retrieve the score of a pattern where p has an observed weight Wc_E, has an expected weight Wstar_E (under current context, i.e. cube),
	 * and has an edge with an observed weight Wc_e and an expected weight model_e (under current context).
	 * In the case of Wracc: Wc_E/Wstar_E * (Wc_e/Wc_E - model_e/Wstar_E)
	 */
	@Override
	public double getMeasureValue(double Wc_E, double Wstar_E, double Wc_e, double model_e, double model_E) {
		// Wc_E is a divisor below, so a zero observed weight returns 0.0; Wstar_E is not guarded.
		if(Wc_E == 0){
			return 0.0;
		}
		// Example: Wc_E=20, Wstar_E=100, Wc_e=4, model_e=10 gives 0.2*(0.2-0.1) = 0.02.
		return Wc_E/Wstar_E * (Wc_e/Wc_E - model_e/Wstar_E);
	}

	/*
	 * Determine the order between two different patterns.
	 */
	@Override
	public int compareTwoPatterns(Pattern p1, Pattern p2) {
		// Orders by WRAcc score first, then total weight, then hash codes; this is the reverse of
		// the lift ordering.
		if(p1.getWraccScore()>p2.getWraccScore()){
			return 1;
		}else if(p1.getWraccScore()<p2.getWraccScore()){
			return -1;
		}else if(p1.getTotalWeight()>p2.getTotalWeight()){
			return 1;
		}else if(p1.getTotalWeight()<p2.getTotalWeight()){
			return -1;
		}else{
			// tie-break on hash codes
			return p1.hashCode()-p2.hashCode();
		}
	}

}
