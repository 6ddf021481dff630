/*
 * Shrinks an IPatternSearcher's pattern list in place by dropping patterns that overlap a
 * better-ranked one, judged on transaction sets weighted by MainClass.graph.transWeights. Patterns
 * are sorted in reverse natural order, and one survives only if no earlier survivor is similar to
 * it (weighted Jaccard) or covers it (weighted share of its own weight). The static scratch set
 * intermBitSet is created only in updateTransactionsBitSets, so that method must run before any
 * summarise method. Each summarise call sets the static threshold that the helpers read.
 */
package controller;

import interfaces.IPatternSearcher;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import mainpackage.MainClass;

import model.BitSetIterator;
import model.Edge;
import model.Pattern;

import org.apache.lucene.util.OpenBitSet;

public class PostProcessingManager
{
	/**
	 * Orders patterns by the absolute distance of findingIndex from curIndex, nearest first; for
	 * curIndex 5, indices 4 and 6 both give 1 and come before 8.
	 */
	static class FindingDistanceComparator implements Comparator<Pattern> {
		int curIndex;
		public FindingDistanceComparator(int curIndex)
		{
			this.curIndex = curIndex;
		}
	    @Override
	    public int compare(Pattern a, Pattern b)
	    {
	    	int distA = a.findingIndex - curIndex;
	    	if(distA < 0)
	    		distA = -distA;
	    	int distB = b.findingIndex - curIndex;
	    	if(distB < 0)
	    		distB = -distB;

	        return distA - distB;
	    }
	}

	private static double threshold = 0.8;
	private static OpenBitSet intermBitSet = null;
	
	public static void updateTransactionsBitSets(IPatternSearcher computer)
	{
		if(intermBitSet == null)
			intermBitSet = new OpenBitSet(computer.getGraph().getNbTransactions());

		// Each pattern's transaction bits are ANDed with the transactions of the edges in its
		// first connected component, which drops transactions containing none of those edges.
		for(Pattern pattern : computer.getExceptionalPatterns())
		{
			intermBitSet.clear(0L, computer.getGraph().getNbTransactions());
			for(Edge edge : pattern.getConnectedComponents().get(0))
			{
				for(int transIndex : edge.getTransactionsList())
				{
					intermBitSet.fastSet(transIndex);
				}
			}
			pattern.getTransactions().and(intermBitSet);
		}
	}
	
	public static void summariseWithJaccard2(IPatternSearcher computer, double threshold)
	{
		PostProcessingManager.threshold = threshold;
		ArrayList<Pattern> patterns = computer.getExceptionalPatterns();
		if(patterns.size() == 0)
			return;

		int cpt = 0;
		for(Pattern pattern : patterns)
		{
			// findingIndex keeps each pattern's position from before the sort, for the distance
			// comparator.
			pattern.findingIndex=cpt;
			cpt++;
		}

        Collections.sort(patterns, Collections.reverseOrder());
        
        int i = 1;
        boolean findBetter;
        ArrayList<Pattern> goodPatterns = new ArrayList<Pattern>();
        goodPatterns.add(patterns.get(0));
        Pattern curP;
        while(i<patterns.size())
        {
        	curP = patterns.get(i);
        	// Kept patterns that were found closest in the original order are tested first, and
        	// the loop stops at the first match.
        	Collections.sort(goodPatterns, new FindingDistanceComparator(curP.findingIndex));
        	findBetter = false;
			for(Pattern p : goodPatterns)
        	{
        		if(isP1SimilarToP2_2(curP, p))
        		{
        			findBetter = true;
        			break;
        		}
        	}
        	// Removing a pattern shifts the next one into slot i, so i advances only when the
        	// candidate is kept.
        	if(findBetter){
        		patterns.remove(i);
        	} else {
        		goodPatterns.add(curP);
        		i++;
        	}
        }
        
        computer.getStatistics().nbPatternsAfterPostProcessing = patterns.size();
	}

	public static void summariseWithJaccard(IPatternSearcher computer, double threshold)
	{
		PostProcessingManager.threshold = threshold;
		ArrayList<Pattern> patterns = computer.getExceptionalPatterns();

        Collections.sort(patterns, Collections.reverseOrder());
        for(int i=0;i<patterns.size(); i++)
        {
        	int j = i+1;
        	while(j<patterns.size())
        	{
        		if(isP1SimilarToP2(patterns.get(i), patterns.get(j)))
        			patterns.remove(j);
        		else
        			j++;
        	}
        }
        computer.getStatistics().nbPatternsAfterPostProcessing = patterns.size();
	}

	private static boolean isP1SimilarToP2(Pattern p1, Pattern p2)
	{
		intermBitSet.clear(0L,p1.getNbTransactions());
		intermBitSet.or(p1.getTransactions());
		intermBitSet.and(p2.getTransactions());
		// Weights of transactions in both patterns are summed, and then the set is widened to the
		// union; p1 {0,1} and p2 {1,2} with weights 2, 3, 5 give 3 / 10 = 0.3.
		double interCount = 0;
		BitSetIterator iterator = new BitSetIterator(intermBitSet);
		int curIndex;

		while( (curIndex = iterator.getNext()) >= 0)
			interCount+=MainClass.graph.transWeights[curIndex].weight;

		intermBitSet.or(p1.getTransactions());
		intermBitSet.or(p2.getTransactions());
		double unionCount = 0;
		iterator = new BitSetIterator(intermBitSet);

		while( (curIndex = iterator.getNext()) >= 0)
			unionCount+=MainClass.graph.transWeights[curIndex].weight;

		// If both sets are empty the ratio is 0/0, which is NaN and fails the test, so the
		// patterns count as not similar.
		if(interCount / unionCount >= threshold)
			return true;
		return false;
	}

	private static boolean isP1SimilarToP2_2(Pattern p1, Pattern p2)
	{
		intermBitSet.clear(0L,p1.getNbTransactions());
		intermBitSet.or(p1.getTransactions());
		intermBitSet.and(p2.getTransactions());
		double interCount = 0;
		BitSetIterator iterator = new BitSetIterator(intermBitSet);
		int curIndex;

		while( (curIndex = iterator.getNext()) >= 0)
			interCount+=MainClass.graph.transWeights[curIndex].weight;

		// the bit set now holds p1 xor p2, so interCount plus its weights gives the union
		intermBitSet.or(p1.getTransactions());
		intermBitSet.xor(p2.getTransactions());
		// Starting from the intersection weight, only the transactions in exactly one pattern are
		// added; with the example above, that adds 2 + 5 to 3.
		double unionCount = interCount;
		iterator = new BitSetIterator(intermBitSet);

		while( (curIndex = iterator.getNext()) >= 0)
			unionCount+=MainClass.graph.transWeights[curIndex].weight;

		if(interCount / unionCount >= threshold)
			return true;
		return false;
	}
	
	public static void summariseWithCoverage(IPatternSearcher computer, double threshold)
	{
		PostProcessingManager.threshold = threshold;
		ArrayList<Pattern> patterns = computer.getExceptionalPatterns();

        Collections.sort(patterns, Collections.reverseOrder());
        for(int i=0;i<patterns.size(); i++)
        {
        	int j = i+1;
        	while(j<patterns.size())
        	{
        		if(doesP1CoverP2(patterns.get(i), patterns.get(j)))
        			patterns.remove(j);
        		else
        			j++;
        	}
        }
        computer.getStatistics().nbPatternsAfterPostProcessing = patterns.size();
	}
	
	/**
	 * Gives the weighted share of p2 that p1 also holds, which is not symmetric. A p2 of weight 10
	 * with 8 shared gives 0.8, which meets a 0.8 threshold, while an empty p2 gives NaN and
	 * returns false.
	 */
	private static boolean doesP1CoverP2(Pattern p1, Pattern p2)
	{
		intermBitSet.clear(0L,p1.getNbTransactions());
		intermBitSet.or(p1.getTransactions());
		intermBitSet.and(p2.getTransactions());
		double interCount = 0;
		BitSetIterator iterator = new BitSetIterator(intermBitSet);
		int curIndex;

		while( (curIndex = iterator.getNext()) >= 0)
			interCount+=MainClass.graph.transWeights[curIndex].weight;

		double p2Count = 0;
		iterator = new BitSetIterator(p2.getTransactions());
		
		while( (curIndex = iterator.getNext()) >= 0)
			p2Count+=MainClass.graph.transWeights[curIndex].weight;
		

		if(interCount / p2Count >= threshold)
			return true;
		return false;
	}
}
