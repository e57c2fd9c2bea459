package com.dalvelia.announcement.builder;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Dates and times of the request in their XML text forms: date yyyy-MM-dd, time HH:mm.
 */
public final class DataTypeUtils
{
	private DataTypeUtils()
	{
	}

	public static String toDate( Date date )
	{
		return new SimpleDateFormat( "yyyy-MM-dd" ).format( date );
	}

	public static String toTime( Date date )
	{
		return new SimpleDateFormat( "HH:mm" ).format( date );
	}
}
