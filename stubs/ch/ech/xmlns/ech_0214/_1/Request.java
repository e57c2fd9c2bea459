/*
 * Stand-in for the generated eCH-0214 v1 bindings (see package-info): a SPID query, root element
 * "request": the eCH-0058 header and the content, which asks for the persons of one or more ids.
 */
package ch.ech.xmlns.ech_0214._1;

import ch.ech.xmlns.ech_0058._5.HeaderType;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlAttribute;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlType;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.List;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = { "header", "content" })
@XmlRootElement(name = "request")
public class Request {

	@XmlElement(required = true)
	protected HeaderType header;
	@XmlElement(required = true)
	protected Request.Content content;
	@XmlAttribute(name = "minorVersion")
	protected BigInteger minorVersion;

	public void setHeader(HeaderType value) {
		this.header = value;
	}

	public void setContent(Request.Content value) {
		this.content = value;
	}

	public void setMinorVersion(BigInteger value) {
		this.minorVersion = value;
	}

	@XmlAccessorType(XmlAccessType.FIELD)
	@XmlType(name = "", propOrder = { "spidCategory", "responseLanguage", "getInfoPersonRequest" })
	public static class Content {

		@XmlElement(name = "SPIDCategory", required = true)
		protected String spidCategory;
		@XmlElement(required = true)
		protected String responseLanguage;
		@XmlElement(required = true)
		protected List<Request.Content.GetInfoPersonRequest> getInfoPersonRequest;

		public void setSPIDCategory(String value) {
			this.spidCategory = value;
		}

		public void setResponseLanguage(String value) {
			this.responseLanguage = value;
		}

		/** The live list of the queries: add to it. */
		public List<Request.Content.GetInfoPersonRequest> getGetInfoPersonRequest() {
			if (getInfoPersonRequest == null) {
				getInfoPersonRequest = new ArrayList<>();
			}
			return getInfoPersonRequest;
		}

		/** One query: the person of an id, answered in the given detail. */
		@XmlAccessorType(XmlAccessType.FIELD)
		@XmlType(name = "", propOrder = { "getInfoPersonRequestId", "detailLevelOfResponse", "pid" })
		public static class GetInfoPersonRequest {

			@XmlElement(required = true)
			protected BigInteger getInfoPersonRequestId;
			@XmlElement(required = true)
			protected String detailLevelOfResponse;
			@XmlElement(required = true)
			protected Request.Content.GetInfoPersonRequest.Pid pid;

			public void setGetInfoPersonRequestId(BigInteger value) {
				this.getInfoPersonRequestId = value;
			}

			public void setDetailLevelOfResponse(String value) {
				this.detailLevelOfResponse = value;
			}

			public void setPid(Request.Content.GetInfoPersonRequest.Pid value) {
				this.pid = value;
			}

			/** The id asked for: the social security number (VN, 13 digits). */
			@XmlAccessorType(XmlAccessType.FIELD)
			@XmlType(name = "", propOrder = { "vn" })
			public static class Pid {

				protected Long vn;

				public void setVn(Long value) {
					this.vn = value;
				}
			}
		}
	}
}
