/*
 * Builds the NatuerlichePersonTyp for a person, which RequestBuilder.setDeceasedInfo places in the
 * death report. Most setters copy their argument into one field. setName builds a nested name
 * object, and the two date setters pass java.util.Date values through DataTypeUtils.toDate before
 * storing them. Each setter returns this for chaining.
 */
package com.dalvelia.announcement.builder;

import com.dalvelia.announcement.ws.Familienname;
import com.dalvelia.announcement.ws.FamilienstandTyp;
import com.dalvelia.announcement.ws.GeschlechtTyp;
import com.dalvelia.announcement.ws.NatuerlichePersonTyp;
import com.dalvelia.announcement.ws.PersonenNameTyp;

import java.util.Date;
import java.util.function.Supplier;

public class PersonBuilder extends Builder<NatuerlichePersonTyp>
{
	/**
	 * Always stores a new PersonenNameTyp, even when both arguments are null, and replaces any
	 * earlier name whole. A null family name leaves Familienname unset instead of creating one
	 * with a null value. For example, setName(null, "X") yields a name with only the given name X.
	 */
	public PersonBuilder setName( String family, String given )
	{
		PersonenNameTyp name = new PersonenNameTyp();
		name.setVorname( given );
		
		if( family != null )
		{
			Familienname familyName = new Familienname();
			familyName.setValue( family );
			name.setFamilienname( familyName );
		}
		getValue().setPersonenName( name );
		return this;
	}
	
	public PersonBuilder setBirthName( String value )
	{
		getValue().setGeburtsname( value );
		return this;
	}

	public PersonBuilder setGender( GeschlechtTyp value )
	{
		getValue().setGeschlecht( value );
		return this;
	}
	
	public PersonBuilder setMaritalStatus( FamilienstandTyp value )
	{
		getValue().setFamilienstand( value );
		return this;
	}

	public PersonBuilder setBirthDate( Date value )
	{
		getValue().setGeburtsdatum( DataTypeUtils.toDate( value ) );
		return this;
	}
	
	public PersonBuilder setBirthLocation( String value )
	{
		getValue().setGeburtsort( value );
		return this;
	}
	
	public PersonBuilder setBirthState( String value )
	{
		getValue().setGeburtsstaat( value );
		return this;
	}
	
	/**
	 * Writes the Geburtsbundesland field, while setBirthState writes Geburtsstaat.
	 */
	public PersonBuilder setBirthCountry( String value )
	{
		getValue().setGeburtsbundesland( value );
		return this;
	}
	
	public PersonBuilder setDeathDate( Date value )
	{
		getValue().setSterbedatum( DataTypeUtils.toDate( value ) );
		return this;
	}

	@Override
	protected Supplier<NatuerlichePersonTyp> getClassSupplier()
	{
		return NatuerlichePersonTyp::new;
	}
}
