package model;

/**
 * Range of the value indices an attribute's bit set stores. Both kinds of attribute store indices
 * from 0 (symbolic values by first appearance, numeric values by rank), so the type changes
 * nothing and only the maximum is set.
 */
public class AttributesMetaData {
	private int maxValue = 0;

	public AttributesMetaData(AttributeType attributeType){
	}
	public void setMaxValue(int maxValue){
		this.maxValue = maxValue;
	}
	public int getMaxValue(){
		return maxValue;
	}
	public int getMinValue(){
		return 0;
	}
}
