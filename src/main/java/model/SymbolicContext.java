/*
 * Symbolic condition that either accepts every value (all) or accepts a single value code; the
 * default constructor builds the accept-all form with value -1.
 */
package model;

import utils.PrimesManager;

public class SymbolicContext {

    private boolean all;
    private int value;

    public SymbolicContext() {
        all = true;
        value = -1;
    }

    public SymbolicContext(int value) {
        all = false;
        this.value = value;
    }

    public boolean isAll() {
        return all;
    }

    public int getValue() {
        return value;
    }

    public void setAll(boolean all) {
        this.all = all;
    }

    public void setValue(int value) {
        this.value = value;
    }

    /**
     * Two contexts with all set are equal, and hash alike, whatever their value fields hold.
     */
    public boolean equals(Object obj) {

        if (obj == null) {
            return false;
        }
        SymbolicContext other = (SymbolicContext) obj;
        if (all != other.all) {
            return false;
        }
        if (all) {
            return true;
        } else {
            if (value == other.value) {
                return true;
            } else {
                return false;
            }
        }
    }

    /**
     * Leaves value out when all is set, so contexts that are equal under equals hash alike. For
     * example, value 4 with all false gives Boolean.hashCode(false) plus prime*4.
     */
    public int hashCode() {
        int prime = PrimesManager.getThPrimeNumber(11);
        return Boolean.hashCode(all) + (all ? 0 : prime * Integer.hashCode(value));
    }

}
