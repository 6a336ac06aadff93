/*
 * Maps java.util.logging levels to a shifted set of labels: SEVERE prints FATAL, WARNING prints
 * ERROR, INFO prints WARN, FINE prints INFO, and FINER prints DEBUG.
 */
package jex.log.formatter;

import java.util.logging.Level;
import java.util.logging.LogRecord;

public class JexLogFormat_P_Param extends JexLogFormatParameter {
	public JexLogFormat_P_Param(String lengthformat, String format) {
		super(lengthformat, format);
	}

	
	
	@Override
	public String getFormatImpl(LogRecord record) {
		// Levels are compared by identity, so only the listed Level constants match. FINEST,
		// CONFIG and any custom level print an empty string.
		return (record.getLevel() == Level.SEVERE?"FATAL":
				(record.getLevel() == Level.WARNING?"ERROR": 
					(record.getLevel() == Level.INFO?"WARN": 
						(record.getLevel() == Level.FINE?"INFO":
							(record.getLevel() == Level.FINER ?"DEBUG":
								(record.getLevel() == Level.ALL ?"ALL":
									(record.getLevel() == Level.OFF?"OFF":"")
								)
							)
						)
					)
				)
		);
	}

	@Override
	public char getType() {
		return 'P'; 
	}

	@Override
	public boolean hasStackTrace() {
		return false;
	}
}
