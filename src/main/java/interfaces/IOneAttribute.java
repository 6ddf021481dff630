package interfaces;

import java.util.HashMap;

import model.AttributeBitSet;
import model.AttributeType;

/**
 * represents one attribute. This interface regroups the different methods
 * that can be asked by an attribute:
 * <ul>
 * <li>add a new value to test</li>
 * <li>produce the bitset for test</li>
 * </ul> 
 */
public interface IOneAttribute<attType>  {


	/**
	 * add a new value for this attribute
	 */
	public void addNewValue(attType value);
	
	/**
	 * produces the attributeBitSet from the values recorded
	 * 
	 * @return the produced attributeBitSet
	 */
	public AttributeBitSet produceAttributeBitSet();

	/**
	 * 
	 * @return the index of the attribute in the Att objects for line parsing
	 */
	public int getTrueIndex();
	
	/**
	 * 
	 * @return the name of the attribute
	 */
	public String getAttributeName();
	
	/**
	 * 
	 * @return the type of Attribute
	 */
	public AttributeType getAttributeType();
	
	/**
	 * 
	 * @return a hashMap {value_of_the_attribute->index_of_the_value}
	 */
	public HashMap<attType,Integer> getIndexOfValues();
	
	/**
	 * 
	 * @return the bitSet corresponding to the added values (created when
	 *         produceAttributeBitSet is called)
	 */
	public AttributeBitSet getAttributeBitSet();
	
	
}
