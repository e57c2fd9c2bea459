/*
 * Assembles a sample Request from an organisation, address, reporter and deceased person, each
 * made by a builder. It marshals the Request to XML bytes and prints them, and prints the stack
 * trace of any failure instead.
 */
package com.dalvelia.announcement.test;

import com.dalvelia.announcement.builder.AddressBuilder;
import com.dalvelia.announcement.builder.IssuerBuilder;
import com.dalvelia.announcement.builder.OrganizationBuilder;
import com.dalvelia.announcement.builder.PersonBuilder;
import com.dalvelia.announcement.builder.RequestBuilder;
import com.dalvelia.announcement.sender.MarshallerProvider;
import com.dalvelia.announcement.ws.Anzeigender;
import com.dalvelia.announcement.ws.FamilienstandTyp;
import com.dalvelia.announcement.ws.GeschlechtTyp;
import com.dalvelia.announcement.ws.NatuerlichePersonTyp;
import com.dalvelia.announcement.ws.Organisation;
import com.dalvelia.announcement.ws.PostAdresseTyp;
import com.dalvelia.announcement.ws.Request;

import java.io.ByteArrayOutputStream;
import java.util.Date;

public class RequestCreator {

	public static void main(String[] args) {
		try {
			Organisation org = new OrganizationBuilder().setAuthorityID(
					"1.3.4.5.6").setCode("code").setRole("role").setDesignation(
					"Organization").getValue();
			
			// This one address instance serves both as the reporter's address and as the death
			// location further down.
			PostAdresseTyp address = new AddressBuilder()
					.setCityName("city").setCommunity("Community").setCityName(
							"WIEN").setPostalCode("2100").setRegion("WIEN")
					.getValue();

			Anzeigender issuer = new IssuerBuilder().setReporterInfo("123445",
					"Dr. Doctor", null).setReporterCode("ARZT").setReporterAddress("province", address).getValue();
			// Birth date, death date and the request's death time each take the current time when
			// built.
			NatuerlichePersonTyp deseased = new PersonBuilder().setBirthDate(
					new Date())
					.setBirthCountry("Österreich").setDeathDate(new Date())
					.setGender(GeschlechtTyp.MAENNLICH).setMaritalStatus(
							FamilienstandTyp.UNBEKANNT).setName("family",
							"given").getValue();

			Request request = new RequestBuilder()
					.setIssuerInfo(issuer)
					.setDeathLocation("province", address).setDeathTime(
							new Date()).setClientInfo("NÖBIS", org)
					.setDeceasedInfo(deseased).getValue();

			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			MarshallerProvider.getMarshaller().marshal(request, baos);
			// The bytes are turned into a String using the platform default charset.
			System.out.println(new String(baos.toByteArray()));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
