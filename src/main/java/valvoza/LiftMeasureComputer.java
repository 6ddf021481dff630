package valvoza;

import interfaces.IMeasureComputer;

import model.Pattern;

public class LiftMeasureComputer implements IMeasureComputer {

	/*
	 * Determine an upper bound of a pattern (obtained by adding a certain edge to the current pattern) when they are connected.
	 * This is obtained by using a bound method on the quality measure applied on the new edge.
	 */
	@Override
	public double getEdgeUpperBound(double Wc_e, double Wstar_E, double model_e, double model_E) {
		return Wstar_E/model_e;
	}

	/*
	 * Retrieve the score of a pattern where p has an observed weight Wc_E, has an expected weight Wstar_E (under current context, i.e. cube),
	 * and has an edge with an observed weight Wc_e and an expected weight model_e (under current context).
	 * In the case of LIFT: Wc_e*Wstar_E/(Wc_E*model_e)
	 */
	@Override
	public double getMeasureValue(double Wc_E, double Wstar_E, double Wc_e, double model_e, double model_E) {
		// A zero observed pattern weight returns 0 instead of dividing by zero; model_e is not
		// guarded, so a zero model_e still divides by zero.
		if(Wc_E == 0){
			return 0;
		}
		// Example: Wc_e=4, Wstar_E=100, Wc_E=20, model_e=10 gives 4*100/(20*10) = 2.0.
		return Wc_e*Wstar_E/(Wc_E*model_e);
	}

	/*
	 * Determine the order between two different patterns.
	 */
	@Override
	public int compareTwoPatterns(Pattern p1, Pattern p2) {
		// Orders by total weight first and uses the WRAcc score only to break ties; equal on both
		// gives 0.
		if(p1.getTotalWeight()>p2.getTotalWeight()){
			return 1;
		}else if(p1.getTotalWeight()<p2.getTotalWeight()){
			return -1;
		}else{
			if(p1.getWraccScore()>p2.getWraccScore()){
				return 1;
			}else if(p1.getWraccScore()<p2.getWraccScore()){
				return -1;
			}else{
				return 0;
			}
		}
	}
}
