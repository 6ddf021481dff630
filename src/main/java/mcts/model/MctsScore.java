package mcts.model;

public class MctsScore {
		
	public static final double C = 0.5;
	public static final double D = 10000;
		
	public double E_s = 0;
	public double E_s_2 = 0;
	public double N_s = 0;
	
	
	public MctsScore() {}
	
	
	// Updates the running mean of the quality and of its square with a new sample
	public void updateQuality(double quality) {
		
		// Both means use the old N_s, so the counter must increase last; e.g. mean 2 over one
		// sample, then 4, gives 3.
		this.E_s = (this.E_s * this.N_s + quality) / (this.N_s + 1);
		this.E_s_2 = (this.E_s_2 * this.N_s + quality*quality) / (this.N_s + 1);
		this.N_s++;
		
	}

}
