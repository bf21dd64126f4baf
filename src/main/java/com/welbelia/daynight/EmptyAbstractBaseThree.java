/*
 * Declares an empty abstract class that adds no state or behaviour.
 */
package com.welbelia.daynight;

public abstract class EmptyAbstractBaseThree {
}
