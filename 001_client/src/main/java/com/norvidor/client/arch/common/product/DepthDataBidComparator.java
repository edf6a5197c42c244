/*
 * Orders bid depth entries with the highest price first, and entries at an equal price with the
 * earliest time first. The one shared instance is created lazily on the first getInstance call.
 */
package com.norvidor.client.arch.common.product;

import com.norvidor.client.arch.common.DepthData;

import java.util.Comparator;

public class DepthDataBidComparator implements Comparator<DepthData> {
    private static DepthDataBidComparator singleton;

    public  static DepthDataBidComparator getInstance(){
    	if ( singleton == null ){
    		singleton = new DepthDataBidComparator();
    	}
    	return singleton;
    }
	
	public int compare(DepthData princ, DepthData other) {
		try {
			if ( princ.getPrice().compareTo(other.getPrice())==0 ){
				// Takes the sign of the time difference, so for example times 100 and 250 give -1.
				if ( (princ.getTime() - other.getTime()) < 0 ) {
					return -1;
				}
				else if ( (princ.getTime() - other.getTime()) > 0 ) {
					return 1;
				}
				else {
					return 0;
				}
			}
			else {
				return other.getPrice().compareTo(princ.getPrice());
			}
		} catch (Throwable e) {
			// Any failure, such as a null price, makes the two entries compare as equal.
			return 0;
		}
	}
}
