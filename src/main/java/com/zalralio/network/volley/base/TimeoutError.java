/*
 * VolleyError subtype with no state, made only through its no-argument constructor.
 */
package com.zalralio.network.volley.base;

@SuppressWarnings("serial")
public class TimeoutError extends VolleyError {
	public TimeoutError(){
		super();
	}
}
