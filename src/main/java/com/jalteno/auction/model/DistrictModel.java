/*
 * Serializable district record of a long id, a title and a long parent, with no logic.
 */
package com.jalteno.auction.model;

import java.io.Serializable;

public class DistrictModel implements Serializable {
	public long id;
	public String title;
	public long parent;
}
