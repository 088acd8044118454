/*
 * Abstract bill line; subclasses supply a stock id and a changeable quantity.
 */
package com.welretor.bean;

import java.io.Serializable;

public abstract class BaseMaterialBillDetail implements Serializable {
	
	public BaseMaterialBillDetail() {
	}
	
	public abstract Long getStockId();
	
	public abstract Integer getQuantity();
	
	public abstract void setQuantity(Integer quantity);
}
