/*
 * Field-less model whose only behaviour is reporting its runtime class name.
 */
package com.zalralio.model;

/**
 * Row of the people-nearby list kept by TestProvider.
 */
public class NearSnapModel extends BaseModel {

	private static final long serialVersionUID = 545363681616962640L;

	@Override
	protected String getCurrentClassName() {
		return this.getClass().getName();
	}

}
