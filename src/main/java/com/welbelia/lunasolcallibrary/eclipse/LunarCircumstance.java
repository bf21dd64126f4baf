package com.welbelia.lunasolcallibrary.eclipse;

/**
 * Describe Lunar eclipse circumstance and properties. 
 */
class LunarCircumstance {
	
	/** event time in hours */
	double t;
	/** altitude */
	double altitude;
	/** visibility */ 
	enum Visibility {
		ABOVE_HORIZON,
		NO_EVENT,
		BELOW_HORIZON
	}
	Visibility visibility;
}
