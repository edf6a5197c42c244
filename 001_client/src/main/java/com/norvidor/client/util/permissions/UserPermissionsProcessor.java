/*
 * Applies the logged-in user's available functions by registering the user's market segments and
 * checking the market data permission. process reads the UserAvailableFunctions singleton and
 * turns each segment name and external flag into a segment status entry. It passes that list to
 * SegmentProcessing. On OMS, when no segment data is provided, the segments come from the
 * oasis.segments system property instead. The code then throws UserPermissionException when a
 * market data type is present and is not DETAILED.
 */
package com.norvidor.client.util.permissions;

import com.norvidor.client.arch.common.MarketStatus;
import com.norvidor.client.arch.common.Segment;
import com.norvidor.client.arch.services.config.register.OasisRegistry;
import com.norvidor.client.arch.services.config.register.SingletonRegistry;
import com.norvidor.client.lifecycle.ClientMainline;
import com.norvidor.client.services.connection.manager.MarketSegmentStatusData;
import com.norvidor.client.services.products.manager.SegmentProcessing;
import com.norvidor.client.util.UserAvailableFunctions;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class UserPermissionsProcessor {
	private static final Log log = LogFactory.getLog( UserPermissionsProcessor.class );

	public static void process() throws UserPermissionException {
		UserAvailableFunctions userAvailableFunctions = SingletonRegistry.getSingleton( UserAvailableFunctions.class );    
		processSegments( userAvailableFunctions );
		checkSpecificPermissions( userAvailableFunctions );
	}	

	private static void processSegments( UserAvailableFunctions userAvailableFunctions ) {
		Map<String, Boolean> segmentData = userAvailableFunctions.getSegmentData();

		if(null == segmentData && ClientMainline.oms()) {
      // On OMS we need to load these from a system property
      segmentData = generateSegmentData();
    } // End of on OMS
    
		String exchangeCode = OasisRegistry.instance().exchangeId();
		List<MarketSegmentStatusData> listToProcess = new LinkedList<>();
		for ( String segmentName : segmentData.keySet() ) {
			Boolean external = segmentData.get( segmentName );
			Segment segment = Segment.newSegment( segmentName, exchangeCode, external );
			// Every segment is registered with an Unknown market status.
			MarketSegmentStatusData mSegmentStatusData = new MarketSegmentStatusData( segment, MarketStatus.Unknown  );    	
			listToProcess.add( mSegmentStatusData );    		    		
		}
		SegmentProcessing.instance().loadSegmentList(listToProcess);
	}

  /*
   * Generate the segment data.
   * 
   * The key is the segment name and the value indicates if the segment is
   * external or not.
   */
  private static Map<String, Boolean> generateSegmentData() {

    Map<String, Boolean> data = new HashMap<>();

    // Expecting this to be a comma delimited list of name:type entries.
    String segments = System.getProperty("oasis.segments");

    if(segments != null) {
      // For example, "A:ext,B:int" gives A as external and B as not external. Each entry must
      // contain a colon, and a missing property leaves the map empty.
      String[] entries = segments.split(",");

      for(String entry : entries) {
        String[] pair = entry.split(":");

        // A type starting with "ext" marks an external segment.
        String name = pair[0];
        Boolean external = pair[1].toLowerCase().startsWith("ext");

        data.put( name, external );
      }
    }
    return data;
  }

	private static void checkSpecificPermissions( UserAvailableFunctions uaf ) throws UserPermissionException {
    String mdType = uaf.getMarketDataType();

    // A missing type only logs a warning and does not deny access.
    if(null == mdType) {
      log.warn("MD type not available.");
    }

    // Any non-null value other than exactly "DETAILED" is rejected, and the comparison is
    // case-sensitive.
    if(mdType != null && (!"DETAILED".equals(mdType))) {
      throw new UserPermissionException("");
    }
  }
}
