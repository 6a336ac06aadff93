/*
 * Flat set of constants for I/O direction, class and component kinds, domain shapes, and the value
 * types of data fields under the DOM_ prefix.
 */
package jex.enums;

import java.io.Serializable;

/**
 * Jex 타입을 정의한다.
 *
 */
public enum JexType implements Serializable {
	IO_INPUT,
	IO_OUTPUT,
	IO_COMMON,
	IO_HYBRID,
	
	CLASS_TYPE_SERVICE,
	CLASS_TYPE_DOMAIN,
	
	TYPE_SERVICE,
	TYPE_WEBSERVICE,
	TYPE_IDO,
	TYPE_IMO,
	
	TYPE_TASK,
	TYPE_CCS,
	TYPE_BCS,
	TYPE_BATCH,
	
	TYPE_DOMAIN,
	TYPE_DOMAIN_RECORD,
	TYPE_DOMAIN_MATCH,
	TYPE_UNKNOWN,
	
	//data(mo) type
	DOM_String,	
	DOM_File,
	DOM_Boolean,	
	DOM_Int,
	DOM_Long,	
	DOM_Double,
	DOM_Date,
	DOM_Float,
	DOM_Object,
	DOM_Byte;
}
