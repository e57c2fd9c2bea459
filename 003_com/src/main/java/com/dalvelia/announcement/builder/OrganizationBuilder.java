/*
 * Builds the Organisation that RequestBuilder.setClientInfo places in the request's client info.
 * The named setters each write one field and chain, while setAttribute lets a caller set a String
 * field by its Java field name.
 */
package com.dalvelia.announcement.builder;

import com.dalvelia.announcement.ws.Organisation;

import java.lang.reflect.Field;
import java.util.function.Supplier;

public class OrganizationBuilder extends Builder<Organisation>
{
	/**
	 * The lookup covers only fields declared directly on Organisation, so inherited fields are not
	 * found, and an unknown name throws NoSuchFieldException instead of returning null.
	 * setAccessible lets private fields be written. If the field's type cannot hold a String, set
	 * throws IllegalArgumentException. Unlike the other setters this one returns nothing, so it
	 * cannot sit in a call chain.
	 */
	public void setAttribute( String attribute, String value ) throws NoSuchFieldException, IllegalArgumentException, IllegalAccessException
	{		
		Field field = Organisation.class.getDeclaredField( attribute );
		if( field != null)
		{
			field.setAccessible(true);
			field.set(getValue(), value);
		}
	}
	
	public OrganizationBuilder setRole( String value )
	{
		getValue().setAktiveRolle( value );
		return this;
	}
	
	public OrganizationBuilder setAmtType( String value )
	{
		getValue().setAmtTyp( value );
		return this;
	}
	
	public OrganizationBuilder setAuthorityID( String value )
	{
		getValue().setBehoerdenNr( value );
		return this;
	}
	
	public OrganizationBuilder setAuthorityKey( String value )
	{
		getValue().setBehoerdenschluessel( value );
		return this;
	}
	
	public OrganizationBuilder setCommunityID( String value )
	{
		getValue().setGemeindeNr( value );
		return this;
	}
	
	public OrganizationBuilder setCustomerID( String value )
	{
		getValue().setKundenNr( value );
		return this;
	}
	
	public OrganizationBuilder setDesignation( String value )
	{
		getValue().setOrgBezeichnung( value );
		return this;
	}
	
	public OrganizationBuilder setType( String value )
	{
		getValue().setOrgTyp( value );
		return this;
	}
	
	public OrganizationBuilder setCode( String value )
	{
		getValue().setOrgCode( value );
		return this;
	}

	@Override
	protected Supplier<Organisation> getClassSupplier()
	{
		return Organisation::new;
	}

}
