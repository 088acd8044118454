/*
 * Declares an empty public class that has no fields or methods.
 */
package com.welretor.activity.meter;

public class MeterPlaceholder {

}
