/*
 * Collects the raw float values of one numeric attribute in input order. produceAttributeBitSet
 * then replaces each value with its rank among the sorted distinct values and stores those ranks
 * in an AttributeBitSet. After that call the sorted array and the rank map stay available, and
 * getIndexOfValueOrInf and getIndexOfValueOrSup binary-search the sorted array to turn any bound
 * into a rank index. Before that call the array is still null.
 */
package model;

import interfaces.IOneAttribute;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;

public class NumericAttribute implements IOneAttribute<Float> {


    /**
     * Holds one entry per addNewValue call; its list position becomes the position written in the
     * bitset.
     */
    private ArrayList<Float> realValuesOfAttributes;
    private HashSet<Float> differentExistingValues;
    private AttributeType attributeType;
    private float[] valuesMapping;
    private int trueIndex;
    private String attributeName;
    private AttributeBitSet attributeBitSet;
    private HashMap<Float,Integer> indexOfValues;

    public NumericAttribute(int trueIndex,String attributeName){

        realValuesOfAttributes = new ArrayList<>();
        differentExistingValues = new HashSet<>();
        attributeType = AttributeType.numeric;
        this.trueIndex = trueIndex;
        this.attributeName = attributeName;
    }

    public void addNewValue(Float newValue){
        realValuesOfAttributes.add(newValue);
        differentExistingValues.add(newValue);
    }

    public float[] getValuesMapping(){
        return valuesMapping;
    }

    @Override
    public HashMap<Float, Integer> getIndexOfValues() {
        return indexOfValues;
    }

    public AttributeBitSet produceAttributeBitSet(){

        // Copies the distinct values out of the set in hash order; only the sort below orders
        // them.
        valuesMapping = new float[differentExistingValues.size()];
        int cpt = 0;
        for(float value:differentExistingValues){
            valuesMapping[cpt] = value;
            cpt++;
        }
        // Sorting makes each array index the value's rank. For example, the inputs 3.5, 1.0, 3.5
        // give [1.0, 3.5] and the ranks 1, 0, 1.
        Arrays.sort(valuesMapping);

        // map each distinct value to its rank in the sorted array
        indexOfValues = new HashMap<>();
        for(int i = 0 ; i < valuesMapping.length;i++){
            indexOfValues.put(valuesMapping[i],i);
        }

        AttributesMetaData metaData = new AttributesMetaData(attributeType);
        // The largest rank is the number of distinct values minus one, e.g. 1 for two values.
        metaData.setMaxValue(valuesMapping.length-1);
        attributeBitSet = new AttributeBitSet(metaData,realValuesOfAttributes.size());
        cpt = 0;
        for(float value:realValuesOfAttributes){
            attributeBitSet.insertValue(cpt,indexOfValues.get(value));
            cpt++;
        }
        // Both buffers are emptied, so the rank encoding cannot be rebuilt from them later.
        realValuesOfAttributes.clear();
        differentExistingValues.clear();
        return attributeBitSet;
    }

    @Override
    public int getTrueIndex() {
        return trueIndex;
    }

    @Override
    public String getAttributeName() {
        return attributeName;
    }

    @Override
    public AttributeType getAttributeType() {
        return attributeType;
    }

    @Override
    public AttributeBitSet getAttributeBitSet() {
        return attributeBitSet;
    }

    /**
     * Gives the lowest index whose value is >= value. With [1.0, 3.5], 0.5 gives 0, 2.0 gives 1,
     * and 5.0 gives 2, one past the last index. Needs produceAttributeBitSet to have run.
     */
    public int getIndexOfValueOrSup(float value){
        int minV = getIndexOfValueOrInf(value);
        if(minV >= 0 && valuesMapping[minV] == value){
            return minV;
        }else{
            return minV + 1;
        }
    }

    /**
     * Returns the index of value when it is present, otherwise the highest index whose value is
     * below it, or -1 when value is under every entry. With [1.0, 3.5], 1.0 gives 0, 2.0 gives 0,
     * 5.0 gives 1 and 0.5 gives -1.
     */
    public int getIndexOfValueOrInf(float value){

        //dichotomy:
        int minV = 0;
        int maxV = valuesMapping.length - 1;
        int i = 0;

        // Narrows [minV, maxV] until the range is empty or a single slot, or until minV already
        // holds the value; an exact hit collapses both bounds onto i.
        while (minV < maxV && valuesMapping[minV] != value) {
            i = (minV + maxV) / 2;
            if (valuesMapping[i] > value) {
                maxV = i - 1;
            }
            if (valuesMapping[i] < value) {
                minV = i + 1;
            }
            if (valuesMapping[i] == value) {
                minV = i;
                maxV = i;
            }
        }

        // Without a hit, minV is the insertion point, and the step back handles a point past the
        // end or an element above value. Tracing 2.0 in [1.0, 3.5]: i=0, and since 1.0<2.0 minV
        // becomes 1; the loop stops, and since 3.5>2.0 the method returns 0.
        if (valuesMapping[i] == value) {
            return i;
        } else {
            if (minV == valuesMapping.length) {
                return minV-1;
            } else if (valuesMapping[minV] > value) {
                return minV-1;
            } else {
                return minV;
            }
        }
    }
}
