/*
 * Returns the prime at a zero-based index from a static list that grows on demand, finding each
 * new prime by trial division.
 */
package utils;

import java.util.ArrayList;

public class PrimesManager {

	private static ArrayList<Integer> primeNumbers = new ArrayList<>();

	public static int getThPrimeNumber(int index){

		// Generation resumes one past the last cached prime. For example, index 3 on an empty list
		// adds 2, 3, 5 and 7, then returns 7. A negative index fails in get.
		if(index>=primeNumbers.size()){
			
			int curNumber;
			if(primeNumbers.size()>0)
				curNumber = primeNumbers.get(primeNumbers.size()-1)+1;
			else
				curNumber = 2;
			
			while(primeNumbers.size()<=index){
				boolean continu = true;
				while(continu){

					if(isPrime(curNumber))
						continu = false;
					else
						curNumber++;
				}
				
				primeNumbers.add(curNumber);
				curNumber++;
			}
		}

		return primeNumbers.get(index);
	}

	private static boolean isPrime(int number){
		// For 2 and 3 the loop does not run, so they count as prime. 4 fails at i=2.
		for(int i = 2; i<=number/2; i++){
			if(number%i == 0)
				return false;
		}
		return true;
	}
}
