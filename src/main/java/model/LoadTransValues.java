/*
 * Stores one combination of symbolic and numeric load values plus a count of the directed edges,
 * from start vertex to end vertex, recorded under it. addEdgeCount fills the nested map and
 * getCount reads it back. equals and hashCode look only at the two value arrays, so two instances
 * with the same values match as hash keys even when their edge counts differ.
 */
package model;

import java.util.HashMap;

import utils.PrimesManager;

public class LoadTransValues {

    public int[] symbolicLoadValues;

    public float[] numericLoadValues;
    /**
     * Maps start vertex to end vertex to the number of times addEdgeCount saw that pair.
     */
    public HashMap<Integer, HashMap<Integer, Integer>> edgesCount;

    /**
     * Number of distinct start/end pairs, not the sum of their counts.
     */
    public int nbEdges;
    public int weight;

    public int index;

    public LoadTransValues(){

        edgesCount = new HashMap<>();
        nbEdges = 0;
        weight = 0;
        index = 0;
    }

    /**
     * Copies only the two value arrays, element by element, so both arrays of copyFrom must be
     * set; edge counts, nbEdges, weight and index start fresh from this().
     */
    public LoadTransValues(LoadTransValues copyFrom){
        this();
        symbolicLoadValues = new int[copyFrom.symbolicLoadValues.length];
        numericLoadValues = new float[copyFrom.numericLoadValues.length];
        for(int i=0; i<symbolicLoadValues.length;i++){
            symbolicLoadValues[i] = copyFrom.symbolicLoadValues[i];
        }
        for(int i=0; i<numericLoadValues.length;i++){
            numericLoadValues[i] = copyFrom.numericLoadValues[i];
        }
    }

    /**
     * Adds one to the pair's count, creating the inner map and the entry as needed; nbEdges grows
     * only on a pair's first sighting. For example, (1,2), (1,2), (1,3) leave getCount(1,2)=2 and
     * nbEdges=2.
     */
    public void addEdgeCount(int startV,int endV){
        HashMap<Integer,Integer> endCount;
        if(edgesCount.containsKey(startV)){
            endCount = edgesCount.get(startV);
        }else{
            endCount = new HashMap<>();
            edgesCount.put(startV,endCount);
        }
        if(endCount.containsKey(endV)){
            endCount.put(endV,endCount.get(endV)+1);
        }else{
            endCount.put(endV,1);
            nbEdges++;
        }
    }

    /**
     * Returns 0 when either the start vertex or the end vertex has no entry.
     */
    public int getCount(int startV,int endV){
        if(edgesCount.containsKey(startV)){
            HashMap<Integer,Integer> endCount = edgesCount.get(startV);
            if(endCount.containsKey(endV)){
                return endCount.get(endV);
            }else{
                return 0;
            }
        }else{
            return 0;
        }
    }

    public boolean equals(Object obj) {

        LoadTransValues lObj = (LoadTransValues) obj;

        if (lObj == null)
            return false;

        if (symbolicLoadValues.length != lObj.symbolicLoadValues.length)
            return false;

        if (numericLoadValues.length != lObj.numericLoadValues.length)
            return false;

        for (int i = 0; i < symbolicLoadValues.length; i++) {
            if (symbolicLoadValues[i] != lObj.symbolicLoadValues[i]) {
                return false;
            }
        }

        for (int i = 0; i < numericLoadValues.length; i++) {
            if (numericLoadValues[i] != lObj.numericLoadValues[i]) {
                return false;
            }
        }
        return true;
    }

    /**
     * Sums each symbolic value times a successive prime, starting from index 11. Each numeric
     * value's Float hash is then multiplied by the prime at the index where the first loop
     * stopped, and any int overflow wraps.
     */
    public int hashCode() {


        int currPrimeIndex = 11;
        int code = 0;

        for (int i = 0; i < symbolicLoadValues.length; i++) {
            code += PrimesManager.getThPrimeNumber(currPrimeIndex)*Integer.hashCode(symbolicLoadValues[i]);
            currPrimeIndex++;
        }

        for (int i = 0; i < numericLoadValues.length; i++) {
            code += PrimesManager.getThPrimeNumber(currPrimeIndex)*Float.hashCode(numericLoadValues[i]);
        }

        return code;
    }
}
