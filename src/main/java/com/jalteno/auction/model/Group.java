/*
 * Serializable group record of a tid and a favicon URL, read and written only through plain
 * getters and setters.
 */
package com.jalteno.auction.model;

import java.io.Serializable;

public class Group implements Serializable{

	private String favicon_url;

	private String tid;
	
	public void setFavicon_url(String favicon_url){
		this.favicon_url=favicon_url;
	}
	public String getFavicon_url(){
		return this.favicon_url;
	}

	public void setTid(String tid) {
		this.tid = tid;
	}

	public String getTid() {
		return tid;
	}
}
