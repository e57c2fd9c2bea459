/*
 * Assembles an Anzeigender reporter record. The identity goes in as a
 * KompakteNichtNatuerlichePersonTyp, the postal address is wrapped with a province in an
 * AnzeigeAdresseTyp, and the code is set directly. The finished object is read through getValue
 * and can be handed to RequestBuilder.setIssuerInfo.
 */
package com.dalvelia.announcement.builder;

import com.dalvelia.announcement.ws.AnzeigeAdresseTyp;
import com.dalvelia.announcement.ws.Anzeigender;
import com.dalvelia.announcement.ws.KompakteNichtNatuerlichePersonTyp;
import com.dalvelia.announcement.ws.PostAdresseTyp;

import java.util.function.Supplier;

public class IssuerBuilder extends Builder<Anzeigender>
{
	/**
	 * Builds a fresh identity object on each call, so a second call replaces the first one whole
	 * rather than merging single fields.
	 */
	public IssuerBuilder setReporterInfo( String id, String name, String type )
	{
		KompakteNichtNatuerlichePersonTyp value = new KompakteNichtNatuerlichePersonTyp();
		value.setId( id );
		value.setTyp( type );
		value.setVollerName( name );
		
		getValue().setAnzeiger( value );
		return this;
	}
	
	public IssuerBuilder setReporterAddress( String province, PostAdresseTyp address )
	{
		AnzeigeAdresseTyp value = new AnzeigeAdresseTyp();
		value.setPostAdresse( address );
		value.setProvinz( province );
		getValue().setAdresse( value );
		return this;
	}
	
	public IssuerBuilder setReporterCode( String value )
	{
		getValue().setCode( value );
		return this;
	}

	@Override
	protected Supplier<Anzeigender> getClassSupplier()
	{
		return Anzeigender::new;
	}

}
