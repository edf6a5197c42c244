package com.norvidor.client.arch.filters.rel;

import com.norvidor.client.arch.common.ColumnId;
import com.norvidor.client.arch.filters.Filter;
import com.norvidor.client.arch.filters.FilterList;
import com.norvidor.client.i18n.I18N;
import com.norvidor.client.i18n.Lang;
import com.norvidor.client.util.PriceSizeFormatter;

import java.math.BigDecimal;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Checks a filter list column by column and collects one localized message per broken rule.
 */
public class FilterValidation {
    private static final Log log = LogFactory.getLog(FilterValidation.class);

	private SimpleDateFormat dateParser = new SimpleDateFormat(
			"HH:mm:ss");
	
	public FilterValidation () {
	}

	/**
	 * An empty result means the filters passed.
	 */
	public List<String> validateFilters(FilterList filterList) {
		Map<ColumnId,List<Filter>> filtersByProp = sortByProperty(filterList);
		List<String> errors = new LinkedList<String>();
		
		// HashMap iteration, so the order of messages across columns is not fixed.
		for ( ColumnId propertyName : filtersByProp.keySet() ) {
			List<Filter> filters = filtersByProp.get(propertyName);
			String propDisplayName = filterList.getMetadata().getNameFactory().displayValue(propertyName);
			validateFiltersForProperty( propDisplayName, filters, errors );
		}
		
		return errors;
	}

	private String message(String propName, I18N message) {
		// Builds a line of the form "- <column> : <localized text>".
		return "- " + propName + " : " + Lang.instance().getLocalString(message);  
	}
	
	private void validateFiltersForProperty(String propName, List<Filter> filters, List<String> errors) {
		List<Filter> setOriented = new LinkedList<Filter>();
		List<Filter> stringOriented = new LinkedList<Filter>();
		List<Filter> numericOriented = new LinkedList<Filter>();
		List<Filter> timeOriented = new LinkedList<Filter>();

		Filter equality = null;
		
		// A filter can fall into several groups; Equals and DoesNotEqual also count as set
		// oriented.
		for ( Filter filter : filters ) {
			Relation rel = filter.getRelation();
			if( rel instanceof Equals ) {
				equality = filter;
			}
			if( isSetOriented(rel) ) {
				setOriented.add(filter);
			}
			if( isStringOriented(rel) ) {
				stringOriented.add(filter);
			}
			if( isNumericOriented(rel) ) {
				numericOriented.add(filter);
			}
			if( isTimeOriented(rel) ) {
				timeOriented.add(filter);
			}
		}
		
		// There are a few basic rules for validating filters :
		// 1. An "Equals" must be alone without any other filter on the same column
		//    (A "Does Not Equal" is allowed to mix with other filters)
		// 2. Only one set oriented relation on a property.
		// 4. Numeric Only 2 relations ("greater than" and "smaller than"), which are in inverse order.
		
				
		// 1. Can only have one equals relations. And if the equals relation exists, then there 
		// must be no other filters.
		if( equality != null && filters.size() > 1 ) { 
			// Returning here skips every other check for this column, so it gets only this
			// message.
			errors.add( message(propName, I18N.validationError_equalsMustBeAlone) );
			return;
		}

		// 2.
		if( setOriented.size() > 1 ) {
			// Two set oriented filters, for example two DoesNotEqual filters, are already enough
			// to fail here.
			errors.add( message(propName,I18N.validationError_mustHaveOnlyOneSetOrientedFilter ));
		}
		
		// 4.
		if( numericOriented.size() > 0 ) {
			validateNumericFiltersForProperty(propName, numericOriented, errors);
		}
		
		if( timeOriented.size() > 0 ) {
			validateTimeFiltersForProperty(propName, timeOriented, errors);
		}
	}

	private void validateNumericFiltersForProperty(String propName, List<Filter> filters, List<String> errors) {
		boolean fail = false;
		
		// More than two numeric filters always fail, and a single one always passes.
		if( filters.size() > 2 ) {
			fail = true;
		} else if( filters.size() == 2 ) {
			// there must be a lessThan and a greaterThan relation here
			
			Filter lessThan = null;
			Filter greaterThan = null;
			for ( Filter filter : filters ) {
				// Two filters of the same kind leave the other one null, which fails below.
				if( filter.getRelation() instanceof LessThan ) {
					lessThan = filter;
				}
				if( filter.getRelation() instanceof GreaterThan ) {
					greaterThan = filter;
				}
			}
			
			if( lessThan != null && greaterThan != null ) {
				// LessThan gives the upper bound and GreaterThan the lower; "> 5" with "< 3"
				// fails, as does "> 5" with "< 5".
				BigDecimal max = getBDArgValue(lessThan);
				BigDecimal min = getBDArgValue(greaterThan);
				
				// min must be strictly less than max
				if( min.compareTo( max ) >= 0 ) {
					fail = true;
				}
			} else {
				// a less than and a greater than are both required on this property
				fail = true;
			}
		} // if filters.size == 1 then it must be ok.
		
		if( fail ) {
			errors.add( message(propName,I18N.validationError_numericRelations) );
		}
	}

	private void validateTimeFiltersForProperty(String propName, List<Filter> filters, List<String> errors) {
		boolean fail = false;
		
		for ( Filter filter : filters ) {
			// Only the first argument is checked, and it must be a String or the cast throws.
			String arg = (String)filter.getArgs().getObjs()[0];
			// verify it is time-like string
			log.info("Validating time arg : " + arg);

			try {
				// This parse ignores trailing text, so "12:30:00abc" passes; only text that does
				// not start with a time fails.
				dateParser.parse(arg);
			} catch (ParseException e) {
				fail = true;
			}
		}
		
		if( fail ) {
			errors.add( message(propName, I18N.validationError_timeRelations) );
		}
	}
	
	private BigDecimal getBDArgValue(Filter filter) {
		// BigDecimal arguments are used as they are; anything else is parsed from its text form.
		if( filter.getDef().getRealType() == BigDecimal.class )
			return (BigDecimal)filter.getArgs().getObjs()[0];
		else {
			String str = filter.getArgs().getObjs()[0].toString();
			PriceSizeFormatter formatter = PriceSizeFormatter.instance();
			return formatter.parse(str);
		}
	}

	private boolean isSetOriented( Relation rel ) {
		return rel instanceof Equals ||
				rel instanceof DoesNotEqual ||
				rel instanceof IsIn || 
				rel instanceof IsNotIn;
	}

	private boolean isStringOriented( Relation rel ) {
		return rel instanceof ContainsAnyOf ||
			rel instanceof ContainsNoneOf; 
	}

	private boolean isNumericOriented( Relation rel ) {
		return rel instanceof LessThan |
			rel instanceof GreaterThan;
	}

	private boolean isTimeOriented(Relation rel) {
		return rel instanceof Before |
			rel instanceof After;
	}

	private Map<ColumnId, List<Filter>>  sortByProperty( FilterList filterList ) {
		Map< ColumnId,List<Filter> > filtersPerProp = new HashMap<ColumnId,List<Filter>>();
		for ( Filter filter : filterList.getFilters() ) {
			// Groups by filter name, keeping the original order within each column's list.
			List<Filter> filters = filtersPerProp.get( filter.getName() );
			if( filters == null ) {
				filters = new LinkedList<Filter>();
				filtersPerProp.put(filter.getName(), filters);
			}
			filters.add(filter);
		}
		return filtersPerProp;
	}

	
}
