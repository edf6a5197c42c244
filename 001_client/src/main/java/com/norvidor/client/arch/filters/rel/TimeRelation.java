/*
 * Compares time, date-time and date values for the time relations, whose eval methods read the
 * sign of compare. String-typed values are parsed with the pattern for the property type into
 * epoch milliseconds and compared as longs; Date-typed values compare directly. getParser and
 * getFormat map types identically, so validateArg's hint names the pattern actually parsed.
 */
package com.norvidor.client.arch.filters.rel;

import com.norvidor.client.arch.filters.PropertyDef;
import com.norvidor.client.arch.filters.PropertyType;
import com.norvidor.client.util.DateConversionUtils;

import java.text.ParseException;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public abstract class TimeRelation extends Relation {
    private static final Log log = LogFactory.getLog(TimeRelation.class);

    public static final String DATE_FORMAT = "yyy.MM.dd";

    public static final String TIME_DATE_FORMAT = "HH:mm:ss yyy.MM.dd";
    
    public static final String TIME_FORMAT = "HH:mm:ss";
    
    /**
     * SimpleDateFormat is not safe for concurrent use, so each thread lazily gets its own parser.
     */
    private ThreadLocal<SimpleDateFormat> timeParser = new ThreadLocal<SimpleDateFormat>() {
        @Override
        protected SimpleDateFormat initialValue() {
            return new SimpleDateFormat(TIME_FORMAT);
        }
    };

    private ThreadLocal<SimpleDateFormat> timeDateParser = new ThreadLocal<SimpleDateFormat>() {
        @Override
        protected SimpleDateFormat initialValue() {
            return new SimpleDateFormat(TIME_DATE_FORMAT);
        }
    };

    private ThreadLocal<SimpleDateFormat> dateParser = new ThreadLocal<SimpleDateFormat>() {
        @Override
        protected SimpleDateFormat initialValue() {
            return new SimpleDateFormat(DATE_FORMAT);
        }
    };
    public TimeRelation() {
    }

    /**
     * Compares time operands, parsing them first when the real type is String.
     */
    public int compare(PropertyDef def, Object op, Object... ops) {
        if( ops.length != 1 ) {
            throw new IllegalArgumentException(getClass().getSimpleName()+" must be invoked with 2 operands");
        }

        if( def.getType() != PropertyType.Time && 
                def.getType() != PropertyType.TimeDate && 
                def.getType() != PropertyType.Date ) {
            throw new IllegalArgumentException("Relation "+getClass().getSimpleName()+" only allows property types " + PropertyType.Time + ", " + PropertyType.TimeDate + " + and "+ PropertyType.Date);
        }

        if( def.getRealType() == String.class ) {
            // Empty values compare as equal before parsing; the subclasses already return false
            // for them.
            if( op.toString().isEmpty() ) return 0;
            // Unparseable strings become 0, comparing as the epoch instant instead of raising an
            // error.
            long time1 = parseTimeString(def,(String)op);
            long time2 = parseTimeString(def,(String)ops[0]);
            // For Time values 09:30:00 and 10:00:00 the first parses earlier, giving -1.
            return time1 == time2 ? 0 : ( time1 < time2 ? -1 : 1);
        } else if( def.getRealType() == Date.class ) {
            Date date1 = (Date)op;
            Date date2 = (Date)ops[0];
            // A non-Date argument throws ClassCastException at these casts.
            return date1.compareTo(date2);
        }
        
        throw new IllegalArgumentException("Relation "+getClass().getSimpleName()+" only allows real property type String or Date");
        
    }

    private SimpleDateFormat getParser(PropertyDef def) {
        if( def.getType() == PropertyType.Date ) return dateParser.get();
        if( def.getType() == PropertyType.TimeDate ) return timeDateParser.get();
        if( def.getType() == PropertyType.Time ) return timeParser.get();
        throw new IllegalArgumentException("Wrong property type : "+def.getType() );
    }
    
    private String getFormat(PropertyDef def) {
        if( def.getType() == PropertyType.Date ) return DATE_FORMAT;
        if( def.getType() == PropertyType.TimeDate ) return TIME_DATE_FORMAT;
        if( def.getType() == PropertyType.Time ) return TIME_FORMAT;
        throw new IllegalArgumentException("Wrong property type : "+def.getType() );
    }
    
    
    
    /**
     * Logs and returns 0 on failure; trailing text after a parseable prefix is accepted by
     * parse(String).
     */
    public long parseTimeString(PropertyDef def, String str) {
        long value = 0;
        try {
            value = getParser(def).parse(str).getTime();
        } catch (ParseException e) {
            log.error("",e);
        }
        return value;
    }

    /**
     * Parses with the type's pattern and combines the result with the current moment via
     * DateConversionUtils.getDateFrom; failures log and return 0.
     */
    public long getDateTime(PropertyDef def, String str) {
        long value = 0;
        try {
            Date time = getParser(def).parse(str);
            Date date = new Date();
            return DateConversionUtils.getDateFrom(date,time).getTime();
        } catch (ParseException e) {
            log.error("",e);
            return value;
        }
    }

    /**
     * Validates the argument with the parser of the property type; returns null when valid,
     * otherwise the expected format.
     */
    @Override
    public String validateArg(PropertyDef def,Object... ops) {
        if( ops != null && ops.length == 1 ) {
            // The ParsePosition form signals failure through the index, not an exception, so only
            // fully consumed text passes: 12:30:00x stops at 8 of 9 and is rejected, while an
            // empty string leaves 0 of 0 and passes.
            ParsePosition pos = new ParsePosition(0);
            getParser(def).parse(ops[0].toString(),pos);
            if( pos.getIndex() == ops[0].toString().length() ) return null;
        }
        // A null or multi-argument list also yields the format as the error.
        return getFormat(def);
    }
}
