/*
 * Describes a query on one attribute of a given type: either a symbolic value code or a numeric
 * minimum and maximum, plus an enumerate flag.
 */
package model;

public class OneAttributeQuery {

    private AttributeType type;
    private int symbolicValue;
    private int minNumValue;
    private int maxNumValue;
    private boolean enumerate;

    /**
     * enumerate starts as true, and the value fields stay zero until set; the type is fixed here
     * and has no getter.
     */
    public OneAttributeQuery(AttributeType type){
        enumerate = true;
        this.type = type;
    }

    public int getSymbolicValue() {
        return symbolicValue;
    }

    public void setSymbolicValue(int symbolicValue) {
        this.symbolicValue = symbolicValue;
    }

    public int getMinNumValue() {
        return minNumValue;
    }

    public void setMinNumValue(int minNumValue) {
        this.minNumValue = minNumValue;
    }

    public int getMaxNumValue() {
        return maxNumValue;
    }

    public void setMaxNumValue(int maxNumValue) {
        this.maxNumValue = maxNumValue;
    }

    public boolean isEnumerate() {
        return enumerate;
    }

    public void setEnumerate(boolean enumerate) {
        this.enumerate = enumerate;
    }
}
