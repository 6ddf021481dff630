/*
 * Draws a random position below nbRemainedCands and maps it onto one flat sequence: all symbolic
 * candidate values come first, then each numeric context's one or two min-change candidates. The
 * returned RandomChoice names the context reached and the candidate chosen inside it.
 */
package mcts.model;

import utils.RandomManager;

public class RandomChoice {
	public int sIndex = 0;		
	public int nIndex = 0;
	/**
	 * Stays -1 unless a symbolic value is chosen; then it is the position inside candValues of
	 * symbolic context sIndex.
	 */
	public int chosenIndexValue = -1;
	public boolean minLeftChange = false;
	public boolean minRightChange = false;
	
	public static RandomChoice drawRandomChoice(GContextCands gContextCand) {
		double totalWeight = gContextCand.nbRemainedCands;
		boolean continu = true;
		int currentIndex = 0;
		RandomChoice choice = new RandomChoice();
		
		// With symbolic contexts of 3 and 2 values and a draw of 4, the first loop skips 3 values
		// and stops at sIndex 1 with chosenIndexValue 1.
		int chosenExpansion = (int)Math.floor(RandomManager.randDouble(0, totalWeight));
		
		while(continu && choice.sIndex < gContextCand.symbolicContextCands.size()) {
			if(currentIndex + gContextCand.symbolicContextCands.get(choice.sIndex).candValues.size() > chosenExpansion) {
				continu = false;
				choice.chosenIndexValue = chosenExpansion-currentIndex;
			} else {
				currentIndex += gContextCand.symbolicContextCands.get(choice.sIndex).candValues.size();
				choice.sIndex++;
			}
		}
		
		// Runs only when no symbolic value was chosen, so currentIndex already counts every
		// symbolic value.
		while(continu && choice.nIndex < gContextCand.numericContextCands.size()) {
			int nbCandHere = 0;
			if(gContextCand.numericContextCands.get(choice.nIndex).isMinLeftChangeCand) {
				nbCandHere++;
			}
			if(gContextCand.numericContextCands.get(choice.nIndex).isMinRightChangeCand) {
				nbCandHere++;
			}
			if(currentIndex + nbCandHere > chosenExpansion) {
				continu = false;
				
				if(nbCandHere == 2) {
					// When both flags are set, the first of the two positions means the left
					// change and the second means the right change.
					if(currentIndex == chosenExpansion) {
						choice.minLeftChange = true;
					} else {
						choice.minRightChange = true;
					}
				} else {
					if(gContextCand.numericContextCands.get(choice.nIndex).isMinLeftChangeCand) {
						choice.minLeftChange = true;
					} else {
						choice.minRightChange = true;
					}
				}
			} else {
				currentIndex += nbCandHere;
				choice.nIndex++;
			}
		}
		
		return choice;
	}
}
