/*
 * Stand-in for the generated eCH-0214 v1 bindings (see package-info): the answer to a SPID query,
 * root element "response": the eCH-0058 header and one answer per query (the request's query id,
 * the ids of the person found and its data; without a person, no one was found).
 */
package ch.ech.xmlns.ech_0214._1;

import ch.ech.xmlns.ech_0058._5.HeaderType;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlSchemaType;
import jakarta.xml.bind.annotation.XmlType;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.List;

import javax.xml.datatype.XMLGregorianCalendar;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = { "header", "content" })
@XmlRootElement(name = "response")
public class Response {

	@XmlElement(required = true)
	protected HeaderType header;
	@XmlElement(required = true)
	protected Response.Content content;

	public Response.Content getContent() {
		return content;
	}

	@XmlAccessorType(XmlAccessType.FIELD)
	@XmlType(name = "", propOrder = { "getInfoPersonResponse" })
	public static class Content {

		protected List<Response.Content.GetInfoPersonResponse> getInfoPersonResponse;

		public List<Response.Content.GetInfoPersonResponse> getGetInfoPersonResponse() {
			if (getInfoPersonResponse == null) {
				getInfoPersonResponse = new ArrayList<>();
			}
			return getInfoPersonResponse;
		}

		@XmlAccessorType(XmlAccessType.FIELD)
		@XmlType(name = "", propOrder = { "getInfoPersonRequestId", "pid", "person" })
		public static class GetInfoPersonResponse {

			@XmlElement(required = true)
			protected BigInteger getInfoPersonRequestId;
			protected Response.Content.GetInfoPersonResponse.Pid pid;
			protected Response.Content.GetInfoPersonResponse.Person person;

			public BigInteger getGetInfoPersonRequestId() {
				return getInfoPersonRequestId;
			}

			public Response.Content.GetInfoPersonResponse.Pid getPid() {
				return pid;
			}

			public Response.Content.GetInfoPersonResponse.Person getPerson() {
				return person;
			}

			/** The ids of the person: its VN and its SPIDs (of the request's SPID category). */
			@XmlAccessorType(XmlAccessType.FIELD)
			@XmlType(name = "", propOrder = { "vn", "spid" })
			public static class Pid {

				protected Long vn;
				protected List<String> spid;

				public Long getVn() {
					return vn;
				}

				public List<String> getSpid() {
					if (spid == null) {
						spid = new ArrayList<>();
					}
					return spid;
				}
			}

			/** The person: official name, first name, sex (1 male, 2 female, 3 unknown) and date of birth. */
			@XmlAccessorType(XmlAccessType.FIELD)
			@XmlType(name = "", propOrder = { "officialName", "firstName", "sex", "dateOfBirth" })
			public static class Person {

				@XmlElement(required = true)
				protected String officialName;
				@XmlElement(required = true)
				protected String firstName;
				@XmlElement(required = true)
				protected String sex;
				@XmlSchemaType(name = "date")
				protected XMLGregorianCalendar dateOfBirth;

				public String getOfficialName() {
					return officialName;
				}

				public String getFirstName() {
					return firstName;
				}

				public String getSex() {
					return sex;
				}

				public XMLGregorianCalendar getDateOfBirth() {
					return dateOfBirth;
				}
			}
		}
	}
}
