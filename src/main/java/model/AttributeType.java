/*
 * Two kinds of attribute: numeric or symbolic.
 */
package model;

public enum AttributeType { 
	numeric,
	symbolic
}
