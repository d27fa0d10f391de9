/*
 * Keeps one process-wide list of receiver addresses behind a singleton that is created on the
 * first call with a plain null check. The list is a static field returned directly, so any change
 * made through it is seen by every caller.
 */
package com.jalteno.auction.model;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class ReceiverAddressStructureLab {
	
	private static ReceiverAddressStructureLab  sReceiverAddrStructLab;
	
	private Context mAppContext;
	
	private static List<ReceiverAddressStructure> mReceiverAddrStructList=new ArrayList<ReceiverAddressStructure>();
	
	private ReceiverAddressStructureLab(Context appContext){
		 mAppContext=appContext;
	}
	
	public static ReceiverAddressStructureLab getReceiverAddrStructLab(Context c){
		if(sReceiverAddrStructLab==null){
			// Keeps the application context rather than the one passed in, so an Activity handed
			// to the getter is not held alive by the singleton.
			sReceiverAddrStructLab=new ReceiverAddressStructureLab(c.getApplicationContext());
		}
		return sReceiverAddrStructLab;
	}
	
    public List<ReceiverAddressStructure> getReceiverAddrStructList() {
	return mReceiverAddrStructList;
	}
}
