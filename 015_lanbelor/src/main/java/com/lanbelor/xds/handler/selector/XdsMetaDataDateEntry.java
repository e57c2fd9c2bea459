/*
 * Holds one date filter in epoch milliseconds, either an exact time or a range, with 0 meaning
 * unset. parse fills it from HL7 timestamps in the fromDate and toDate attributes and in the node
 * value, and wraps parse errors in CodeSystemException.
 */
package com.lanbelor.xds.handler.selector;

import com.lanbelor.codesystem.access.CodeObject;
import com.lanbelor.codesystem.exception.CodeSystemException;
import com.lanbelor.generalpurpose.utils.hl7.datetime.CommonTS;
import com.lanbelor.generalpurpose.utils.hl7.datetime.DataTypeException;

import java.util.Date;

import org.apache.commons.lang.builder.ToStringBuilder;

public class XdsMetaDataDateEntry
{
	private long value;

	private long fromValue;

	private long toValue;

	public XdsMetaDataDateEntry(Date value)
	{
		this.value = value.getTime();
	}

	public XdsMetaDataDateEntry(Date fromValue, Date toValue)
	{
		this.fromValue = fromValue.getTime();
		this.toValue = toValue.getTime();
	}

	public XdsMetaDataDateEntry(CodeObject resource) throws CodeSystemException
	{
		parse(resource);
	}

	@Override
	public String toString()
	{
		return new ToStringBuilder(this).append("value", this.value).append("fromValue", this.fromValue).append("toValue", this.toValue).toString();
	}

	/**
	 * An exact value takes precedence over the range. Bounds are inclusive and either may be open,
	 * e.g. from 1000 and to 2000 accept 1000 and 2000 but not 2001. With nothing set it never
	 * matches. Times at or before the epoch count as unset.
	 */
	public boolean match(Date date)
	{
		boolean ret = false;

		long millis = date.getTime();

		if (this.value > 0)
		{
			ret = millis == this.value;
		}
		else if (this.fromValue > 0 || this.toValue > 0)
		{
			ret = true;

			if (this.fromValue > 0)
			{
				ret = ret && this.fromValue <= millis;
			}

			if (this.toValue > 0)
			{
				ret = ret && this.toValue >= millis;
			}
		}

		return ret;
	}

	public void parse(CodeObject resource) throws CodeSystemException
	{
		if (resource != null)
		{
			try
			{
				if (resource.getAttrVal("fromDate") != null)
				{
					this.fromValue = CommonTS.fromHl7TSFormat(resource.getAttrVal("fromDate")).getTime();
				}

				if (resource.getAttrVal("toDate") != null)
				{
					this.toValue = CommonTS.fromHl7TSFormat(resource.getAttrVal("toDate")).getTime();
				}

				if (resource.getValue() != null)
				{
					this.value = CommonTS.fromHl7TSFormat(resource.getValue()).getTime();
				}
			}
			catch (DataTypeException e)
			{
				throw new CodeSystemException("Dates could not be parsed!", e);
			}
		}
	}
}
