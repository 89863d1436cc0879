/*
 * Holder for four counters, each an int that reads 0 until its setter runs.
 */
package com.zalralio.model;

/**
 * Counts shown on the home page, read from ConfigServlet "Default".
 */
public class ConfigModel extends BaseModel {

	/**
	 * A fixed serialVersionUID keeps serialized copies readable after compatible field changes;
	 * changing it rejects older copies.
	 */
	private static final long serialVersionUID = 8842514861359412280L;
	private int eatcount;//喂食
	private int actioncount;//运动
	private int beautycount;//美容
	private int othercount;//其他

	public int getEatcount() {
		return eatcount;
	}

	public void setEatcount(int eatcount) {
		this.eatcount = eatcount;
	}

	public int getActioncount() {
		return actioncount;
	}

	public void setActioncount(int actioncount) {
		this.actioncount = actioncount;
	}

	public int getBeautycount() {
		return beautycount;
	}

	public void setBeautycount(int beautycount) {
		this.beautycount = beautycount;
	}

	public int getOthercount() {
		return othercount;
	}

	public void setOthercount(int othercount) {
		this.othercount = othercount;
	}

	@Override
	protected String getCurrentClassName() {
		// getClass reports the runtime class, so a subclass would return its own name.
		return this.getClass().getName();
	}

}
