package com.dalvelia.announcement.ws;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlSchemaType;
import jakarta.xml.bind.annotation.XmlType;
import jakarta.xml.bind.annotation.adapters.CollapsedStringAdapter;
import jakarta.xml.bind.annotation.adapters.XmlJavaTypeAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * The propOrder lists seventeen properties, and they come after those inherited from
 * AbstractPersonType. The last seven belong to the zps sub-namespace, while the rest use the
 * persondata namespace given on the type. Reordering the list changes the element order in the XML
 * output.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "NatuerlichePersonTyp", namespace = "http://reference.e-government.gv.at/namespace/persondata/de/20040201#", propOrder = { "personenName", "alternativName", "familienstand", "geschlecht", "geburtsdatum", "geburtsort", "geburtsbundesland", "geburtsstaat", "sterbedatum", "staatsangehoerigkeit", "gemeinsamerFamilienname", "geschlechtsname", "geburtsname", "sonstigername", "fremdername", "geburtsGKZ", "geburtsstaatcode" })

public class NatuerlichePersonTyp extends AbstractPersonType {

	@XmlElement(name = "PersonenName")
	protected PersonenNameTyp						personenName;
	@XmlElement(name = "AlternativName")
	protected AlternativName						alternativName;
	// The text must equal one of the FamilienstandTyp literals exactly, including case, spaces and
	// umlauts.
	@XmlElement(name = "Familienstand")
	@XmlSchemaType(name = "token")
	protected FamilienstandTyp						familienstand;
	// The text must equal one of the GeschlechtTyp literals exactly. An empty element corresponds
	// to EMPTY.
	@XmlElement(name = "Geschlecht")
	@XmlSchemaType(name = "token")
	protected GeschlechtTyp							geschlecht;
	// Geburtsdatum and Sterbedatum are raw strings with no date parsing or format check. Any
	// comparison or sorting on them is textual.
	@XmlElement(name = "Geburtsdatum")
	protected String								geburtsdatum;
	@XmlElement(name = "Geburtsort")
	protected String								geburtsort;
	// Only this field passes through CollapsedStringAdapter, so its surrounding and repeated
	// whitespace is normalised on unmarshal. The other string fields keep whitespace as received.
	@XmlElement(name = "Geburtsbundesland")
	@XmlJavaTypeAdapter(CollapsedStringAdapter.class)
	@XmlSchemaType(name = "token")
	protected String								geburtsbundesland;
	@XmlElement(name = "Geburtsstaat")
	protected String								geburtsstaat;
	@XmlElement(name = "Sterbedatum")
	protected String								sterbedatum;
	// Repeating element backed by a list, which may hold duplicates. The list stays null until the
	// getter is first called or JAXB fills it.
	@XmlElement(name = "Staatsangehoerigkeit")
	protected List<StaatsangehoerigkeitTyp>			staatsangehoerigkeit;
	// From here on the elements use the zps namespace, not the type's own. Moving one into the
	// main namespace changes its qualified name, so incoming elements would no longer bind to it.
	@XmlElement(name = "GemeinsamerFamilienname", namespace = "http://reference.e-government.gv.at/namespace/persondata/de/20040201/zps#")
	protected String								gemeinsamerFamilienname;
	@XmlElement(name = "Geschlechtsname", namespace = "http://reference.e-government.gv.at/namespace/persondata/de/20040201/zps#")
	protected String								geschlechtsname;
	@XmlElement(name = "Geburtsname", namespace = "http://reference.e-government.gv.at/namespace/persondata/de/20040201/zps#")
	protected String								geburtsname;
	@XmlElement(name = "Sonstigername", namespace = "http://reference.e-government.gv.at/namespace/persondata/de/20040201/zps#")
	protected String								sonstigername;	
	@XmlElement(name = "Fremdername", namespace = "http://reference.e-government.gv.at/namespace/persondata/de/20040201/zps#")
	protected String								fremdername;
	// GeburtsGKZ and Geburtsstaatcode are plain strings with no format check in this class.
	@XmlElement(name = "GeburtsGKZ", namespace = "http://reference.e-government.gv.at/namespace/persondata/de/20040201/zps#")
	protected String								geburtsGKZ;	
	@XmlElement(name = "Geburtsstaatcode", namespace = "http://reference.e-government.gv.at/namespace/persondata/de/20040201/zps#")
	protected String								geburtsstaatcode;

	/**
	 * Ruft den Wert der personenName-Eigenschaft ab.
	 * 
	 */
	public PersonenNameTyp getPersonenName() {
		return personenName;
	}

	/**
	 * Legt den Wert der personenName-Eigenschaft fest.
	 * 
	 */
	public void setPersonenName(PersonenNameTyp value) {
		this.personenName = value;
	}

	/**
	 * Ruft den Wert der alternativName-Eigenschaft ab.
	 *
	 */
	public AlternativName getAlternativName() {
		return alternativName;
	}

	/**
	 * Legt den Wert der alternativName-Eigenschaft fest.
	 *
	 */
	public void setAlternativName(AlternativName value) {
		this.alternativName = value;
	}
	
	/**
	 * Ruft den Wert der familienstand-Eigenschaft ab.
	 * 
	 */
	public FamilienstandTyp getFamilienstand() {
		return familienstand;
	}

	/**
	 * Legt den Wert der familienstand-Eigenschaft fest.
	 * 
	 */
	public void setFamilienstand(FamilienstandTyp value) {
		this.familienstand = value;
	}

	/**
	 * Ruft den Wert der geschlecht-Eigenschaft ab.
	 * 
	 */
	public GeschlechtTyp getGeschlecht() {
		return geschlecht;
	}

	/**
	 * Legt den Wert der geschlecht-Eigenschaft fest.
	 * 
	 */
	public void setGeschlecht(GeschlechtTyp value) {
		this.geschlecht = value;
	}

	/**
	 * Ruft den Wert der geburtsdatum-Eigenschaft ab.
	 * 
	 */
	public String getGeburtsdatum() {
		return geburtsdatum;
	}

	/**
	 * Legt den Wert der geburtsdatum-Eigenschaft fest.
	 * 
	 */
	public void setGeburtsdatum(String value) {
		this.geburtsdatum = value;
	}

	/**
	 * Ruft den Wert der geburtsort-Eigenschaft ab.
	 * 
	 */
	public String getGeburtsort() {
		return geburtsort;
	}

	/**
	 * Legt den Wert der geburtsort-Eigenschaft fest.
	 * 
	 */
	public void setGeburtsort(String value) {
		this.geburtsort = value;
	}

	/**
	 * Ruft den Wert der geburtsbundesland-Eigenschaft ab.
	 * 
	 */
	public String getGeburtsbundesland() {
		return geburtsbundesland;
	}

	/**
	 * Legt den Wert der geburtsbundesland-Eigenschaft fest.
	 * 
	 */
	public void setGeburtsbundesland(String value) {
		this.geburtsbundesland = value;
	}

	/**
	 * Ruft den Wert der geburtsstaat-Eigenschaft ab.
	 * 
	 */
	public String getGeburtsstaat() {
		return geburtsstaat;
	}

	/**
	 * Legt den Wert der geburtsstaat-Eigenschaft fest.
	 * 
	 */
	public void setGeburtsstaat(String value) {
		this.geburtsstaat = value;
	}

	/**
	 * Ruft den Wert der sterbedatum-Eigenschaft ab.
	 * 
	 */
	public String getSterbedatum() {
		return sterbedatum;
	}

	/**
	 * Legt den Wert der sterbedatum-Eigenschaft fest.
	 * 
	 */
	public void setSterbedatum(String value) {
		this.sterbedatum = value;
	}

	/**
	 * Gets the value of the staatsangehoerigkeit property.
	 * 
	 * <p>
	 * This accessor method returns a reference to the live list, not a
	 * snapshot. Therefore any modification you make to the returned list will
	 * be present inside the JAXB object. This is why there is not a
	 * <CODE>set</CODE> method for the staatsangehoerigkeit property.
	 * 
	 * <p>
	 * For example, to add a new item, do as follows:
	 * 
	 * <pre>
	 * getStaatsangehoerigkeit().add(newItem);
	 * </pre>
	 * 
	 * 
	 * <p>
	 * Objects of the following type(s) are allowed in the list
	 * {@link StaatsangehoerigkeitTyp }
	 * 
	 * 
	 * @return The value of the staatsangehoerigkeit property.
	 */
	public List<StaatsangehoerigkeitTyp> getStaatsangehoerigkeit() {
		// Lazy creation means the getter never returns null. An empty list created this way
		// marshals to no Staatsangehoerigkeit elements at all, the same as a null field.
		if (staatsangehoerigkeit == null) {
			staatsangehoerigkeit = new ArrayList<StaatsangehoerigkeitTyp>();
		}
		return this.staatsangehoerigkeit;
	}

	/**
	 * Ruft den Wert der gemeinsamerFamilienname-Eigenschaft ab.
	 * 
	 */
	public String getGemeinsamerFamilienname() {
		return gemeinsamerFamilienname;
	}

	/**
	 * Legt den Wert der gemeinsamerFamilienname-Eigenschaft fest.
	 * 
	 */
	public void setGemeinsamerFamilienname(String value) {
		this.gemeinsamerFamilienname = value;
	}

	/**
	 * Ruft den Wert der geschlechtsname-Eigenschaft ab.
	 * 
	 */
	public String getGeschlechtsname() {
		return geschlechtsname;
	}

	/**
	 * Legt den Wert der geschlechtsname-Eigenschaft fest.
	 * 
	 */
	public void setGeschlechtsname(String value) {
		this.geschlechtsname = value;
	}

	/**
	 * Ruft den Wert der geburtsname-Eigenschaft ab.
	 * 
	 */
	public String getGeburtsname() {
		return geburtsname;
	}

	/**
	 * Legt den Wert der geburtsname-Eigenschaft fest.
	 * 
	 */
	public void setGeburtsname(String value) {
		this.geburtsname = value;
	}

	/**
	 * Ruft den Wert der sonstigername-Eigenschaft ab.
	 * 
	 */
	public String getSonstigername() {
		return sonstigername;
	}

	/**
	 * Legt den Wert der sonstigername-Eigenschaft fest.
	 * 
	 */
	public void setSonstigername(String value) {
		this.sonstigername = value;
	}
	
	/**
	 * Ruft den Wert der fremdername-Eigenschaft ab.
	 * 
	 */
	public String getFremdername() {
		return fremdername;
	}

	/**
	 * Legt den Wert der fremdername-Eigenschaft fest.
	 * 
	 */
	public void setFremdername(String value) {
		this.fremdername = value;
	}	

	/**
	 * Ruft den Wert der geburtsGKZ-Eigenschaft ab.
	 * 
	 */
	public String getGeburtsGKZ() {
		return geburtsGKZ;
	}

	/**
	 * Legt den Wert der geburtsGKZ-Eigenschaft fest.
	 * 
	 */
	public void setGeburtsGKZ(String value) {
		this.geburtsGKZ = value;
	}

	/**
	 * Ruft den Wert der geburtsstaatcode-Eigenschaft ab.
	 * 
	 */
	public String getGeburtsstaatcode() {
		return geburtsstaatcode;
	}

	/**
	 * Legt den Wert der geburtsstaatcode-Eigenschaft fest.
	 * 
	 */
	public void setGeburtsstaatcode(String value) {
		this.geburtsstaatcode = value;
	}
}
