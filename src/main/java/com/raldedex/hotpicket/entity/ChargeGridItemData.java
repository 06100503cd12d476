/*
 * Item model for a charge grid, made of an int type, a display name and a selection flag; the flag
 * starts false and changes only through setSeled.
 */
package com.raldedex.hotpicket.entity;

public class ChargeGridItemData {
	 private boolean isSeled = false;

	public boolean isSeled() {
		return isSeled;
	}

	public void setSeled(boolean isSeled) {
		this.isSeled = isSeled;
	}
	private String chargeName;
	public ChargeGridItemData(int chargeType, String chargeName) {
		super();
		this.chargeType = chargeType;
		this.chargeName = chargeName;
	}
	public int getChargeType() {
		return chargeType;
	}

	public void setChargeType(int chargeType) {
		this.chargeType = chargeType;
	}
	/**
	 * chargeType is public, so code can change it directly without going through setChargeType.
	 */
	public int chargeType;
	public String getChargeName() {
		return chargeName;
	}
	public void setChargeName(String chargeName) {
		this.chargeName = chargeName;
	}
	
}
