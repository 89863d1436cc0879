/*
 * Serializable root of the model classes, each of which reports its runtime class name.
 */
package com.zalralio.model;

import java.io.Serializable;

/**
 * Base of every model. Models are Serializable so they can travel as intent extras.
 */
public abstract class BaseModel implements Serializable {

	private static final long serialVersionUID = 2790367412931065917L;

	protected abstract String getCurrentClassName();

}
