package com.dalvelia.announcement.ws;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlSchemaType;
import jakarta.xml.bind.annotation.XmlType;

/**
 * Fields are bound directly, so JAXB bypasses the getters and setters. Every bound field must stay
 * listed in propOrder, or the context fails to build. Only this type here carries a root-element
 * annotation, so it can be marshalled on its own.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "AnzeigeTodMed", propOrder = {"erstellungsdatumTotenschein", "todesursacheFields",
		"durchfuehrenderTotenbeschau"})
@XmlRootElement(name = "AnzeigeTodMed")
public class AnzeigeTodMed {

	// This is a plain string, so no date format is checked. required only marks the element
	// mandatory in the schema; the setter still accepts null.
	@XmlElement(name = "ErstellungsdatumTotenschein", required = true)
	protected String erstellungsdatumTotenschein;

	// The nested type is anonymous, so in the schema it exists only inside this element.
	@XmlElement(name = "TodesursacheFields", required = true)
	protected TodesursacheFields todesursacheFields;

	@XmlElement(name = "DurchfuehrenderTotenbeschau", required = true)
	protected Kontaktinformationen durchfuehrenderTotenbeschau;

	/**
	 * Gets the value of the erstellungsdatumTotenschein property.
	 * 
	 * @return possible object is {@link String }
	 * 
	 */
	public String getErstellungsdatumTotenschein() {
		// This returns the held reference, not a copy.
		return erstellungsdatumTotenschein;
	}

	/**
	 * Sets the value of the erstellungsdatumTotenschein property.
	 * 
	 * @param value allowed object is {@link String }
	 * 
	 */
	public void setErstellungsdatumTotenschein(String value) {
		this.erstellungsdatumTotenschein = value;
	}

	/**
	 * Gets the value of the todesursacheFields property.
	 * 
	 * @return possible object is {@link TodesursacheFields }
	 * 
	 */
	public TodesursacheFields getTodesursacheFields() {
		return todesursacheFields;
	}

	/**
	 * Sets the value of the todesursacheFields property.
	 * 
	 * @param value allowed object is {@link TodesursacheFields }
	 * 
	 */
	public void setTodesursacheFields(TodesursacheFields value) {
		this.todesursacheFields = value;
	}

	/**
	 * Gets the value of the durchfuehrenderTotenbeschau property.
	 * 
	 * @return possible object is {@link Kontaktinformationen }
	 * 
	 */
	public Kontaktinformationen getDurchfuehrenderTotenbeschau() {
		return durchfuehrenderTotenbeschau;
	}

	/**
	 * Sets the value of the durchfuehrenderTotenbeschau property.
	 * 
	 * @param value allowed object is {@link Kontaktinformationen }
	 * 
	 */
	public void setDurchfuehrenderTotenbeschau(Kontaktinformationen value) {
		this.durchfuehrenderTotenbeschau = value;
	}

	/**
	 * <p>
	 * Java class for anonymous complex type.
	 * 
	 */
	@XmlAccessorType(XmlAccessType.FIELD)
	@XmlType(name = "", propOrder = {"unmittelbarTodFuehrendeKrankheit", "beitragendeKrankheiten",
			"beschreibungGewaltsamerTodesfall", "artObduktionTyp", "einflussBescheinigung", "schwangerschaft",
			"kuerzlicheBeendigungSchwangerschaft", "laengereBeendigungSchwangerschaft"})
	public static class TodesursacheFields {

		// This class is static nested so JAXB can create it without an outer instance. Its
		// elements are always written in propOrder sequence, whatever order the setters were
		// called in. A null optional field is left out.
		@XmlElement(name = "UnmittelbarTodFuehrendeKrankheit")
		protected UnmittelbarTodFuehrendeKrankheit unmittelbarTodFuehrendeKrankheit;

		@XmlElement(name = "BeitragendeKrankheiten")
		protected String beitragendeKrankheiten;

		@XmlElement(name = "BeschreibungGewaltsamerTodesfall")
		protected String beschreibungGewaltsamerTodesfall;

		// This element is required, but the enum has an empty value. An empty ArtObduktionTyp
		// element therefore unmarshals to EMPTY instead of counting as absent.
		@XmlElement(name = "ArtObduktionTyp", required = true)
		@XmlSchemaType(name = "token")
		protected ArtObduktionTyp artObduktionTyp;

		// Required, unlike the three pregnancy fields below, which may stay null.
		@XmlElement(name = "EinflussBescheinigung", required = true)
		@XmlSchemaType(name = "token")
		protected Zpsboolean einflussBescheinigung;

		// The three pregnancy answers are separate optional elements, and nothing here checks them
		// against each other.
		@XmlElement(name = "Schwangerschaft")
		@XmlSchemaType(name = "token")
		protected EntscheidungTyp schwangerschaft;

		@XmlElement(name = "KuerzlicheBeendigungSchwangerschaft")
		@XmlSchemaType(name = "token")
		protected EntscheidungTyp kuerzlicheBeendigungSchwangerschaft;

		@XmlElement(name = "LaengereBeendigungSchwangerschaft")
		@XmlSchemaType(name = "token")
		protected EntscheidungTyp laengereBeendigungSchwangerschaft;

		/**
		 * Gets the value of the unmittelbarTodFuehrendeKrankheit property.
		 * 
		 * @return possible object is
		 *         {@link TodesursacheFields.UnmittelbarTodFuehrendeKrankheit }
		 * 
		 */
		public UnmittelbarTodFuehrendeKrankheit getUnmittelbarTodFuehrendeKrankheit() {
			// This returns the nested object itself, so changes made through it alter this
			// instance.
			return unmittelbarTodFuehrendeKrankheit;
		}

		/**
		 * Sets the value of the unmittelbarTodFuehrendeKrankheit property.
		 * 
		 * @param value allowed object is
		 *              {@link TodesursacheFields.UnmittelbarTodFuehrendeKrankheit }
		 * 
		 */
		public void setUnmittelbarTodFuehrendeKrankheit(UnmittelbarTodFuehrendeKrankheit value) {
			this.unmittelbarTodFuehrendeKrankheit = value;
		}

		/**
		 * Gets the value of the beitragendeKrankheiten property.
		 * 
		 * @return possible object is {@link String }
		 * 
		 */
		public String getBeitragendeKrankheiten() {
			return beitragendeKrankheiten;
		}

		/**
		 * Sets the value of the beitragendeKrankheiten property.
		 * 
		 * @param value allowed object is {@link String }
		 * 
		 */
		public void setBeitragendeKrankheiten(String value) {
			this.beitragendeKrankheiten = value;
		}

		/**
		 * Gets the value of the beschreibungGewaltsamerTodesfall property.
		 * 
		 * @return possible object is {@link String }
		 * 
		 */
		public String getBeschreibungGewaltsamerTodesfall() {
			return beschreibungGewaltsamerTodesfall;
		}

		/**
		 * Sets the value of the beschreibungGewaltsamerTodesfall property.
		 * 
		 * @param value allowed object is {@link String }
		 * 
		 */
		public void setBeschreibungGewaltsamerTodesfall(String value) {
			this.beschreibungGewaltsamerTodesfall = value;
		}

		/**
		 * Gets the value of the artObduktionTyp property.
		 * 
		 * @return possible object is {@link ArtObduktionTyp }
		 * 
		 */
		public ArtObduktionTyp getArtObduktionTyp() {
			return artObduktionTyp;
		}

		/**
		 * Sets the value of the artObduktionTyp property.
		 * 
		 * @param value allowed object is {@link ArtObduktionTyp }
		 * 
		 */
		public void setArtObduktionTyp(ArtObduktionTyp value) {
			this.artObduktionTyp = value;
		}

		/**
		 * Gets the value of the einflussBescheinigung property.
		 * 
		 * @return possible object is {@link Zpsboolean }
		 * 
		 */
		public Zpsboolean getEinflussBescheinigung() {
			return einflussBescheinigung;
		}

		/**
		 * Sets the value of the einflussBescheinigung property.
		 * 
		 * @param value allowed object is {@link Zpsboolean }
		 * 
		 */
		public void setEinflussBescheinigung(Zpsboolean value) {
			this.einflussBescheinigung = value;
		}

		/**
		 * Gets the value of the schwangerschaft property.
		 * 
		 * @return possible object is {@link EntscheidungTyp }
		 * 
		 */
		public EntscheidungTyp getSchwangerschaft() {
			return schwangerschaft;
		}

		/**
		 * Sets the value of the schwangerschaft property.
		 * 
		 * @param value allowed object is {@link EntscheidungTyp }
		 * 
		 */
		public void setSchwangerschaft(EntscheidungTyp value) {
			this.schwangerschaft = value;
		}

		/**
		 * Gets the value of the kuerzlicheBeendigungSchwangerschaft property.
		 * 
		 * @return possible object is {@link EntscheidungTyp }
		 * 
		 */
		public EntscheidungTyp getKuerzlicheBeendigungSchwangerschaft() {
			return kuerzlicheBeendigungSchwangerschaft;
		}

		/**
		 * Sets the value of the kuerzlicheBeendigungSchwangerschaft property.
		 * 
		 * @param value allowed object is {@link EntscheidungTyp }
		 * 
		 */
		public void setKuerzlicheBeendigungSchwangerschaft(EntscheidungTyp value) {
			this.kuerzlicheBeendigungSchwangerschaft = value;
		}

		/**
		 * Gets the value of the laengereBeendigungSchwangerschaft property.
		 * 
		 * @return possible object is {@link EntscheidungTyp }
		 * 
		 */
		public EntscheidungTyp getLaengereBeendigungSchwangerschaft() {
			return laengereBeendigungSchwangerschaft;
		}

		/**
		 * Sets the value of the laengereBeendigungSchwangerschaft property.
		 * 
		 * @param value allowed object is {@link EntscheidungTyp }
		 * 
		 */
		public void setLaengereBeendigungSchwangerschaft(EntscheidungTyp value) {
			this.laengereBeendigungSchwangerschaft = value;
		}

		/**
		 * <p>
		 * Java class for anonymous complex type.
		 * 
		 */
		@XmlAccessorType(XmlAccessType.FIELD)
		@XmlType(name = "", propOrder = {"punktA", "punktB", "punktC", "punktD"})
		public static class UnmittelbarTodFuehrendeKrankheit {

			// PunktA to PunktD are each optional and are always written in A-to-D order. A null
			// point is omitted, so a later point can appear without the earlier ones.
			@XmlElement(name = "PunktA")
			protected Ursachentyp punktA;

			@XmlElement(name = "PunktB")
			protected Ursachentyp punktB;

			@XmlElement(name = "PunktC")
			protected Ursachentyp punktC;

			@XmlElement(name = "PunktD")
			protected Ursachentyp punktD;

			/**
			 * Gets the value of the punktA property.
			 * 
			 * @return possible object is {@link Ursachentyp }
			 * 
			 */
			public Ursachentyp getPunktA() {
				return punktA;
			}

			/**
			 * Sets the value of the punktA property.
			 * 
			 * @param value allowed object is {@link Ursachentyp }
			 * 
			 */
			public void setPunktA(Ursachentyp value) {
				this.punktA = value;
			}

			/**
			 * Gets the value of the punktB property.
			 * 
			 * @return possible object is {@link Ursachentyp }
			 * 
			 */
			public Ursachentyp getPunktB() {
				return punktB;
			}

			/**
			 * Sets the value of the punktB property.
			 * 
			 * @param value allowed object is {@link Ursachentyp }
			 * 
			 */
			public void setPunktB(Ursachentyp value) {
				this.punktB = value;
			}

			/**
			 * Gets the value of the punktC property.
			 * 
			 * @return possible object is {@link Ursachentyp }
			 * 
			 */
			public Ursachentyp getPunktC() {
				return punktC;
			}

			/**
			 * Sets the value of the punktC property.
			 * 
			 * @param value allowed object is {@link Ursachentyp }
			 * 
			 */
			public void setPunktC(Ursachentyp value) {
				this.punktC = value;
			}

			/**
			 * Gets the value of the punktD property.
			 * 
			 * @return possible object is {@link Ursachentyp }
			 * 
			 */
			public Ursachentyp getPunktD() {
				return punktD;
			}

			/**
			 * Sets the value of the punktD property.
			 * 
			 * @param value allowed object is {@link Ursachentyp }
			 * 
			 */
			public void setPunktD(Ursachentyp value) {
				this.punktD = value;
			}

		}

	}

}
