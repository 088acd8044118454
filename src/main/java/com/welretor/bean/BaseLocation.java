/*
 * Common base for building, apartment, floor and location entries, each identified by a numeric
 * type code and a string id.
 */
package com.welretor.bean;

import java.io.Serializable;

public abstract class BaseLocation implements Serializable {

	public static interface Type {
		int Building = 1;
		int Apartment = 2;
		int Floor = 3;
		int Location = 4;
	}

	public abstract int getType();

	public abstract String getId();

	public abstract String getName();

	@Override
	public boolean equals(Object o) {
		if (o == null || this.getClass() != o.getClass())
			return false;
		BaseLocation other = (BaseLocation) o;
		// Equal only when the runtime class and getType() both match; the ids are then compared
		// with String.equals.
		if (other.getType() != this.getType())
			return false;
		return other.getId().equals(this.getId());
	}

}
