/*
 * Encodes the string values of one symbolic attribute as dense integer codes assigned in
 * first-seen order; indexOfValues and valuesMapping hold the two directions of that mapping. Rows
 * are recorded with addNewValue, or with addKey plus addDirectlyValue. produceAttributeBitSet
 * writes the recorded codes in row order into an AttributeBitSet, then empties the row buffer but
 * keeps the mapping for decoding.
 */
package model;

import interfaces.IOneAttribute;

import java.util.ArrayList;
import java.util.HashMap;

public class SymbolicAttribute implements IOneAttribute<String> {

    private static final String noneValue = "none";
    private ArrayList<Integer> indexedValuesOfAttributes;
    private AttributeType attributeType;
    private ArrayList<String> valuesMapping;
    private int trueIndex;
    private String attributeName;
    private AttributeBitSet attributeBitSet;
    private HashMap<String,Integer> indexOfValues;
    private int noneIndex;
    /**
     * When false, "none" is registered at construction and so always holds code 0.
     */
    private boolean enumNoneValues;

    public SymbolicAttribute(int trueIndex,String attributeName,boolean enumNoneValues) {
        indexedValuesOfAttributes = new ArrayList<>();
        valuesMapping = new ArrayList<>();
        indexOfValues = new HashMap<>();

        attributeType = AttributeType.symbolic;
        this.trueIndex = trueIndex;
        this.attributeName = attributeName;
        noneIndex = -1;

        this.enumNoneValues = enumNoneValues;
        if(enumNoneValues == false){
            indexOfValues.put(noneValue,valuesMapping.size());
            valuesMapping.add(noneValue);
        }
    }

    @Override
    public HashMap<String, Integer> getIndexOfValues() {
        return indexOfValues;
    }

    /**
     * Returns the existing code or appends a new one, without recording a row. With "none"
     * pre-registered, addKey("red") gives 1, addKey("blue") gives 2 and addKey("red") gives 1
     * again.
     */
    public int addKey(String newValue){

        if(indexOfValues.containsKey(newValue)){
            return indexOfValues.get(newValue);
        }else{
            int toRet = valuesMapping.size();
            indexOfValues.put(newValue,toRet);
            valuesMapping.add(newValue);

            if(enumNoneValues == false && newValue.equals(noneValue)){
                noneIndex = valuesMapping.size();
            }

            return toRet;
        }
    }

    /**
     * Records the code as given, with no check that it exists in valuesMapping.
     */
    public void addDirectlyValue(int newValue){
        indexedValuesOfAttributes.add(newValue);
    }

    /**
     * Uses the same coding as addKey but also records the row; the new code is
     * valuesMapping.size() taken before the value is appended.
     */
    public void addNewValue(String newValue){

        if(indexOfValues.containsKey(newValue)){
            indexedValuesOfAttributes.add(indexOfValues.get(newValue));
        }else{
            indexOfValues.put(newValue,valuesMapping.size());
            indexedValuesOfAttributes.add(valuesMapping.size()); // a value taken from the bitset is an index to this list which gives the value
            if(enumNoneValues==false && newValue.equals(noneValue)){
                noneIndex = valuesMapping.size();
            }
            valuesMapping.add(newValue);
        }
    }

    public ArrayList<String> getValuesMapping(){

        return valuesMapping;
    }

    public  AttributeBitSet produceAttributeBitSet(){

        AttributesMetaData metaData =  new AttributesMetaData(attributeType);
        // Codes run from 0 to size-1, e.g. a maximum of 2 for three distinct strings.
        metaData.setMaxValue(valuesMapping.size()-1);
        attributeBitSet = new AttributeBitSet(metaData,indexedValuesOfAttributes.size());
        attributeBitSet.setEnumNoneValue(enumNoneValues);
        int cpt = 0;
        for(int value:indexedValuesOfAttributes){
            attributeBitSet.insertValue(cpt,value);
            cpt++;
        }
        indexedValuesOfAttributes.clear();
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
}
