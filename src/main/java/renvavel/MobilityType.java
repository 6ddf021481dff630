/*
 * Names the mobility models a run can choose.
 */
package renvavel;

public enum MobilityType {
	config,
	gravity,
	gravityDeterrence0,
	gravityDeterrence1,
	radiation,
	radiationDeterrence;
	
	/**
	 * Matches the exact, case-sensitive constant name; any other string throws a RuntimeException
	 * naming it, and a null string makes the switch throw NullPointerException.
	 */
	public static MobilityType stringToType(String type){

		switch(type){
		case "config":
			return MobilityType.config;
		case "gravity":
			return MobilityType.gravity;
		case "gravityDeterrence0":
			return MobilityType.gravityDeterrence0;
		case "gravityDeterrence1":
			return MobilityType.gravityDeterrence1;
		case "radiation":
			return MobilityType.radiation;
		case"radiationDeterrence":
			return MobilityType.radiationDeterrence;
		default:
			throw new RuntimeException("this type: "+type+" is not recognized");
		}
	}
}
