/*
 * Fills a PostAdresseTyp one field per call. Each setter writes straight through to the object
 * that the Builder base class created and returns this, so calls can be chained. Calling a setter
 * again overwrites the earlier value, and nothing is checked, so a null goes through to its field.
 */
package com.dalvelia.announcement.builder;

import com.dalvelia.announcement.ws.BundeslandTyp;
import com.dalvelia.announcement.ws.PostAdresseTyp;

import java.util.function.Supplier;

public class AddressBuilder extends Builder<PostAdresseTyp>
{
	public AddressBuilder setStateName( String value )
	{
		getValue().setStaatsname( value );
		return this;
	}
	
	public AddressBuilder setStateCode( String value )
	{
		getValue().setStaatscode( value );
		return this;
	}
	
	public AddressBuilder setPostalCode( String value )
	{
		getValue().setPostleitzahl( value );
		return this;
	}
	
	public AddressBuilder setRegion( String value )
	{
		getValue().setRegion( value );
		return this;
	}
	
	public AddressBuilder setState( BundeslandTyp value )
	{
		getValue().setBundesland( value );
		return this;
	}
	
	public AddressBuilder setCommunity( String value )
	{
		getValue().setGemeinde( value );
		return this;
	}
	
	public AddressBuilder setCommunityCodeNumber( String value )
	{
		getValue().setGemeindekennziffer( value );
		return this;
	}
	
	public AddressBuilder setCityName( String value )
	{
		getValue().setOrtschaft( value );
		return this;
	}

	/**
	 * Builder's field initializer calls this before this subclass is constructed, so it must not
	 * rely on any instance state.
	 */
	@Override
	protected Supplier<PostAdresseTyp> getClassSupplier()
	{
		return PostAdresseTyp::new;
	}

}
