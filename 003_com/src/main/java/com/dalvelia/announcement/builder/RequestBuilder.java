/*
 * Builds a Request for a death report. The constructor nests an AnzeigeTod inside an
 * AnzeigeTodRequest as the request detail. The setters then fill the client info on the Request,
 * and the reporter, death time, death place and deceased on the AnzeigeTod. Parts come from the
 * other builders: an Organisation, an Anzeigender, PostAdresseTyp values and a
 * NatuerlichePersonTyp.
 */
package com.dalvelia.announcement.builder;

import com.dalvelia.announcement.ws.AnzeigeAdresseTyp;
import com.dalvelia.announcement.ws.AnzeigePersonDatenTyp;
import com.dalvelia.announcement.ws.AnzeigePersonTyp;
import com.dalvelia.announcement.ws.AnzeigeTod;
import com.dalvelia.announcement.ws.AnzeigeTodRequest;
import com.dalvelia.announcement.ws.Anzeigender;
import com.dalvelia.announcement.ws.ClientInfo;
import com.dalvelia.announcement.ws.NatuerlichePersonTyp;
import com.dalvelia.announcement.ws.Organisation;
import com.dalvelia.announcement.ws.PostAdresseTyp;
import com.dalvelia.announcement.ws.Request;
import com.dalvelia.announcement.ws.ZeitDatumTyp;

import java.util.Date;
import java.util.function.Supplier;

public class RequestBuilder extends Builder<Request>
{

	/**
	 * Keeps a direct handle on the AnzeigeTod already nested in the Request, so the setters reach
	 * it without walking the request detail.
	 */
	private AnzeigeTod deathRequest = null;
	
	public RequestBuilder()
	{
		// getValue already works here because the Builder field initializer created the Request
		// before this constructor body runs.
		this.deathRequest = new AnzeigeTod();
		AnzeigeTodRequest r = new AnzeigeTodRequest();
		r.setAnzeigeTod( deathRequest );
		getValue().setRequestDetail( r );
	}
	
	public RequestBuilder setClientInfo( String client, Organisation organisation )
	{
		ClientInfo clientInfo = new ClientInfo();
		clientInfo.setClient( client );
		clientInfo.setOrganisation( organisation );
		getValue().setClientInfo( clientInfo );
		return this;
	}

	public RequestBuilder setIssuerInfo( Anzeigender reporter )
	{
		this.deathRequest.setAnzeigender( reporter );
		return this;
	}

	public RequestBuilder setDeathTime( Date date )
	{
		// A null date leaves any earlier death time in place. Otherwise both the date and the time
		// are taken from the same Date.
		if( date != null )
		{
			ZeitDatumTyp value = new ZeitDatumTyp();
			value.setDatum( DataTypeUtils.toDate( date ) );
			value.setZeit( DataTypeUtils.toTime( date ) );
			deathRequest.setSterbeZeit( value );
		}
		return this;
	}
	
	public RequestBuilder setDeathLocation( String province, PostAdresseTyp  value )
	{
		AnzeigeAdresseTyp addressType = new AnzeigeAdresseTyp();
		addressType.setPostAdresse( value );
		addressType.setProvinz( province );
		deathRequest.setSterbeOrt( addressType );
		return this;
	}
	
	public RequestBuilder setDeceasedInfo( NatuerlichePersonTyp value )
	{
		// The person is wrapped twice, first in AnzeigePersonTyp and then in
		// AnzeigePersonDatenTyp, before it becomes the deceased entry.
		AnzeigePersonDatenTyp personData = new AnzeigePersonDatenTyp();
		AnzeigePersonTyp person = new AnzeigePersonTyp();
		person.setNatuerlichePerson( value );
		personData.setPerson( person );
		deathRequest.setVerstorbener( personData );
		return this;
	}

	@Override
	protected Supplier<Request> getClassSupplier()
	{
		return Request::new;
	}
	
}
