/*
 * Decides whether a product belongs to a user-defined group. Explicit id lists override the
 * criteria sets of segments, contract types and underlyings. Every set starts empty; one
 * constructor fills them from parsed criteria data. The add and remove calls adjust the id lists
 * so that each call cancels the opposite exception. The getters hand out the live sets, so callers
 * that change them change the group itself.
 */
package com.norvidor.client.arch.common.product;

import ar.com.primary.model.enums.ContractType;

import com.norvidor.client.arch.common.Segment;
import com.norvidor.client.arch.common.Underlying;
import com.norvidor.client.arch.exceptions.ApplicationException;
import com.norvidor.client.configuration.CriteriaXMLParser;
import com.norvidor.client.util.CoreServiceUtils;

import java.util.HashSet;
import java.util.Set;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class CriteriaProductGroup {
	private static final Log log = LogFactory.getLog(CriteriaProductGroup.class);
	private Set<Segment> segments;
	private Set<ContractType> productTypes; // ar.com.primary.model.enums.ContractType
	private Set<Underlying> underlyings;
	/**
	 * Ids in plusPIDs are always included and ids in minusPIDs always excluded; plusPIDs is
	 * checked first, so it wins if an id is in both.
	 */
	private Set<String> plusPIDs;
	private Set<String> minusPIDs;
	
	/**
	 * Each list in data must be non-null, because addAll throws on a null collection.
	 */
	public CriteriaProductGroup(CriteriaXMLParser.CriteriaData data) {
		initialize();
		plusPIDs.addAll(data.plusPids);
		minusPIDs.addAll(data.minusPids);
		segments.addAll(data.segments);
		underlyings.addAll(data.underlyings);
		productTypes.addAll(data.contractTypes);
	}
	
	public CriteriaProductGroup(){
		initialize();
	}
	
	private void initialize(){
		this.productTypes = new HashSet<>();
		this.underlyings = new HashSet<>();
		this.segments = new HashSet<>();
		this.plusPIDs = new HashSet<>();
		this.minusPIDs = new HashSet<>();
	}
	
	public void clear(){
		underlyings.clear();
		plusPIDs.clear();
		minusPIDs.clear();
		productTypes.clear();
		segments.clear();
	}
	
	public void clearExceptionLists(){
		plusPIDs.clear();
		minusPIDs.clear();
	}
	
	public Set<Underlying> getUnderlyings() {
		return underlyings;
	}
	
	/**
	 * Adding an id that was excluded only removes the exclusion, so the product falls back to the
	 * criteria test. For example, removeInstrument("X") then addInstrument("X") leaves both id
	 * sets without X.
	 */
	public void addInstrument(String instr){
		if ( minusPIDs.contains(instr) ){
			minusPIDs.remove(instr);
		}
		else{
			plusPIDs.add(instr);
		}
	}
	
	
	/**
	 * Works the same way as addInstrument in reverse: undoing a forced inclusion returns the id to
	 * the criteria test rather than excluding it.
	 */
	public void removeInstrument(String instr){
		if ( plusPIDs.contains(instr) ){
			plusPIDs.remove(instr);
		}
		else{
			minusPIDs.add(instr);
		}
	}
	
	public Set<Segment> getSegments() {
		return segments;
	}
	
	/**
	 * A lookup failure is logged and counts as not contained.
	 */
	public boolean contains(String id){
		try {
			IProduct p = CoreServiceUtils.getProductById(id);
			return this.contains(p);
		} catch (ApplicationException e) {
			log.error("",e);
			return false;
		}
	}
	
	
	public boolean contains(IProduct p){
		
		try {
			Underlying underlying = p.getUnderlying();
			Segment segment = p.getSegment();
			
			if ( plusPIDs.contains(p.getId()) ){
				return true;
			}
			else {
				
				if ( minusPIDs.contains(p.getId()) ){
					return false;
				}
				else {
					// An empty underlyings set accepts any underlying. Empty segments or
					// productTypes sets match nothing, so only plusPIDs can add products.
					if( segments.contains(segment) &&
						productTypes.contains(p.getType()) &&
						(underlyings.contains(underlying) || underlyings.isEmpty()) ){
						return true;
					}
					else {
						return false;
					}
				}
			}
		} catch (Exception e) {
			// Any failure here, such as a null product or null id set, is logged and treated as
			// not contained.
			log.error("", e);
			return false;
		}
	}

	/**
	 * @return the minusPIDs
	 */
	public Set<String> getMinusPids() {
		// Returns the live set, so changes through it take effect in contains.
		return minusPIDs;
	}

	/**
	 * @return the plusPIDs
	 */
	public Set<String> getPlusPids() {
		return plusPIDs;
	}
	
	public Set<ContractType> getProductTypes(){
		return productTypes;
	}
	
	public String toString(){
		return "";
	}
	
	public void clearSegments(){
		segments.clear();;
	}
	public void clearProductType(){
		productTypes.clear();;
	}
	
	public void clearUnderlyings(){
		underlyings.clear();
	}
	
	public void addSegments(Set<Segment> segmentsSelected){
		segments.addAll( segmentsSelected );
	}

	public void addProductTypes(Set<ContractType> ptypesSelected) {
		productTypes.addAll(ptypesSelected);
	}
	
	public void addUnderlyings(Set<Underlying> underlyingSelected){
		underlyings.addAll(underlyingSelected);
	}

}
