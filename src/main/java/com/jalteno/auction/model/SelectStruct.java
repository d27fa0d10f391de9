/*
 * Holds a type, a count kept as a String, and a names list that the constructor creates empty so
 * it can be appended to at once.
 */
package com.jalteno.auction.model;

import java.util.ArrayList;
import java.util.List;

public class SelectStruct {
    public String type;
    public List<String> names;
    public String count;
    
    public SelectStruct(){
    	names=new ArrayList<String>();
    }
    
}
