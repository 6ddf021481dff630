/*
 * Value object for an integer min/max range plus a left-child flag; equals and hashCode compare
 * all three fields, so it can serve as a hash-map key.
 */
package model;

import utils.PrimesManager;

public class NumericContext {

    private int minValue;
    private int maxValue;
    private boolean leftChild;

    public void setLeftChild(boolean leftChild) {
        this.leftChild = leftChild;
    }

    public boolean isLeftChild() {
        return leftChild;
    }

    public void setMinValue(int minValue) {
        this.minValue = minValue;
    }

    public void setMaxValue(int maxValue) {
        this.maxValue = maxValue;
    }

    public int getMinValue() {
        return minValue;
    }

    public int getMaxValue() {
        return maxValue;
    }

    public boolean equals(Object obj){
        if(obj == null){
            return false;
        }

        NumericContext cont = (NumericContext) obj;
        if(minValue==cont.minValue && maxValue==cont.maxValue && leftChild==cont.leftChild){
            return true;
        }else{
            return false;
        }
    }

    /**
     * Adds the Boolean hash to min and max weighted by the PrimesManager primes at indices 11 and
     * 12, which covers exactly the fields that equals checks.
     */
    public int hashCode(){

        int prime1 = PrimesManager.getThPrimeNumber(11);
        int prime2 = PrimesManager.getThPrimeNumber(12);
        return Boolean.hashCode(leftChild)+prime1*Integer.hashCode(minValue)+prime2*Integer.hashCode(maxValue);
    }
}
