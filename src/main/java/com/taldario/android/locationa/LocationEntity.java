/*
 * Declares an empty type with no fields or methods.
 */
package com.taldario.android.locationa;

public class LocationEntity  {
}
