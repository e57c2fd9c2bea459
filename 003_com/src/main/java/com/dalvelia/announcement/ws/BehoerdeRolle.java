package com.dalvelia.announcement.ws;

import jakarta.xml.bind.annotation.XmlEnum;
import jakarta.xml.bind.annotation.XmlType;

/**
 * <p>
 * Java class for BehoerdeRolle.
 * 
 * <p>
 * The following schema fragment specifies the expected content contained within
 * this class.
 * <p>
 * 
 * <pre>
 * &lt;simpleType name="BehoerdeRolle"&gt;
 *   &lt;restriction base="{http://www.w3.org/2001/XMLSchema}string"&gt;
 *     &lt;enumeration value="BEH_GEBURT"/&gt;
 *     &lt;enumeration value="VERTRETUNG"/&gt;
 *     &lt;enumeration value="VERFAHRENSBEHOERDE"/&gt;
 *     &lt;enumeration value="JUGENDWOHLFAHRTSTRAEGER"/&gt;
 *     &lt;enumeration value="EHESCHLIESSUNGSBEHOERDE"/&gt;
 *     &lt;enumeration value="VERPARTNERUNGSBEHOERDE"/&gt;
 *     &lt;enumeration value="GERICHT"/&gt;
 *     &lt;enumeration value="ANERKENNUNG"/&gt;
 *     &lt;enumeration value="NOTAR"/&gt;
 *     &lt;enumeration value="BOTSCHAFT"/&gt;
 *     &lt;enumeration value="LETZTE_VOREHE"/&gt;
 *     &lt;enumeration value="LETZTE_EP"/&gt;
 *     &lt;enumeration value="AUFLOESUNG_LETZTE_VOREHE"/&gt;
 *     &lt;enumeration value="AUFLOESUNG_LETZTE_EP"/&gt;
 *     &lt;enumeration value="EHEMUENDIGKEITSGERICHT"/&gt;
 *     &lt;enumeration value="ERSETZUNG_VERWEIGERUNG"/&gt;
 *     &lt;enumeration value="STANDESAMT"/&gt;
 *     &lt;enumeration value="BEZIRKSVERWALTUNGSBEHOERDE"/&gt;
 *     &lt;enumeration value="FESTSTELLENDES_GERICHT"/&gt;
 *     &lt;enumeration value="GERICHT_ERKLAERUNG"/&gt;
 *     &lt;enumeration value="UNEHELICHKEITSERKLAERUNG"/&gt;
 *     &lt;enumeration value="BUNDESPRAESIDENT"/&gt;
 *     &lt;enumeration value="BEHOERDE_TOD"/&gt;
 *     &lt;enumeration value="LANDESHAUPTMANNSCHAFT"/&gt;
 *     &lt;enumeration value="FESTSETZUNG_GERICHT"/&gt;
 *     &lt;enumeration value="GESETZLICHER_VERTRETER"/&gt;
 *     &lt;enumeration value="AUSSTELLUNG_STAATSBUERGERSCHAFTSNACHWEIS"/&gt;
 *     &lt;enumeration value="ERWERBSBESCHEID"/&gt;
 *     &lt;enumeration value="VERLUSTBESCHEID"/&gt;
 *     &lt;enumeration value="AUFHEBUNGSBESCHEID"/&gt;
 *     &lt;enumeration value="REAKTIVIERUNGSBESCHEID"/&gt;
 *     &lt;enumeration value="IDENTITAETSNACHWEIS"/&gt;
 *     &lt;enumeration value="PROTOKOLL"/&gt;
 *     &lt;enumeration value="ANORDNUNG_BERICHTIGUNG"/&gt;
 *   &lt;/restriction&gt;
 * &lt;/simpleType&gt;
 * </pre>
 * 
 */
@XmlType(name = "BehoerdeRolle")
@XmlEnum
public enum BehoerdeRolle {

	/**
	 * Behörde befugt Geburtsdaten festzulegen
	 * 
	 */
	BEH_GEBURT,

	/**
	 * Behörde vertritt die Urkundsperson
	 * 
	 */
	VERTRETUNG,

	/**
	 * Behörde hat zur Zeit der Geburt eine Personenstandsangelegenheit geführt
	 * 
	 */
	VERFAHRENSBEHOERDE,

	/**
	 * Behörde ist Jugendwohlfahrtsträger
	 * 
	 */
	JUGENDWOHLFAHRTSTRAEGER,

	/**
	 * Behörde ist Eheschließungsbehörde
	 * 
	 */
	EHESCHLIESSUNGSBEHOERDE,

	/**
	 * Behörde ist Verpartnerungsbehörde
	 * 
	 */
	VERPARTNERUNGSBEHOERDE,

	/**
	 * Behörde ist Gericht
	 * 
	 */
	GERICHT,

	/**
	 * Behörde ist anerkennungsbehörde
	 * 
	 */
	ANERKENNUNG,

	/**
	 * Behörde ist Notar
	 * 
	 */
	NOTAR,

	/**
	 * Vertretungsbehörde in Angelegenheiten des Personenstandes gem. §7 PStG
	 * 
	 */
	BOTSCHAFT,

	/**
	 * Behörde der letzten Voreheschließung
	 * 
	 */
	LETZTE_VOREHE,

	/**
	 * Behörde der letzten Voreintragung einer eingetragenen Partnerschaft
	 * 
	 */
	LETZTE_EP,

	/**
	 * Behörde welche die Auflösung der letzten Voreheschließung erkannt hat
	 * 
	 */
	AUFLOESUNG_LETZTE_VOREHE,

	/**
	 * Behörde welche die Auflösung der letzten Voreintragung einer eingetragenen
	 * Partnerschaft erkannt hat
	 * 
	 */
	AUFLOESUNG_LETZTE_EP,

	/**
	 * Behörde welche die Ehemündigkeit von Amtes wegen anordnen kann
	 * 
	 */
	EHEMUENDIGKEITSGERICHT,

	/**
	 * Behörde welche die Eheschließung zwischen Cousins und Cousinen ersten Grades
	 * oder die Erhebung der Nichtigkeitsklage wegen Eheschließung von Cousins und
	 * Cousinen ersten Grades bewilligt bzw. abweist.
	 * 
	 */
	ERSETZUNG_VERWEIGERUNG,

	/**
	 * Standesamt, welches die Urkunde führt
	 * 
	 */
	STANDESAMT,

	/**
	 * Für den Hauptwohnsitz zuständige Bezirksverwaltungsbehörde
	 * 
	 */
	BEZIRKSVERWALTUNGSBEHOERDE,

	/**
	 * Behörde, bei welcher ein Antrag auf amtswegige Feststellung des Personstandes
	 * gestellt werden kann
	 * 
	 */
	FESTSTELLENDES_GERICHT,

	/**
	 * Gericht welches dem Vater durch Abgabe einer gerichtlichen Erklärung die
	 * Mutterschaft bzw. Vaterschaft aberkennen kann
	 * 
	 */
	GERICHT_ERKLAERUNG,

	/**
	 * Behörde zur Beurkundung der Unehelichkeit
	 * 
	 */
	UNEHELICHKEITSERKLAERUNG,

	/**
	 * Bundespräsident
	 * 
	 */
	BUNDESPRAESIDENT,

	/**
	 * Behörde, in deren Amtsbereich der Todesfall eingetreten oder die Leiche
	 * aufgefunden wurde
	 * 
	 */
	BEHOERDE_TOD,

	/**
	 * Landeshauptmannschaft in deren Amtsbereich die Namensänderung erfolgen soll
	 * 
	 */
	LANDESHAUPTMANNSCHAFT,

	/**
	 * Behörde welche nach erstmaliger Festsetzung von Namen und/oder
	 * Geschlechtszugehörigkeit im Ausland eine gerichtliche Festsetzung vornimmt
	 * 
	 */
	FESTSETZUNG_GERICHT,

	/**
	 * Behörde ist gesetzlicher Vertreter eines Kindes und beabsichtigt eine
	 * Namensänderung desselben
	 * 
	 */
	GESETZLICHER_VERTRETER,

	/**
	 * Behörde für Ausstellung des Staatsbürgerschaftsnachweises
	 * 
	 */
	AUSSTELLUNG_STAATSBUERGERSCHAFTSNACHWEIS,

	/**
	 * Behörde für Erwerbsbescheid zuständig
	 * 
	 */
	ERWERBSBESCHEID,

	/**
	 * Behörde für Verlustbescheid zuständig
	 * 
	 */
	VERLUSTBESCHEID,

	/**
	 * Behörde für Aufhebungsbescheid zuständig
	 * 
	 */
	AUFHEBUNGSBESCHEID,

	/**
	 * Behörde für Reaktivierungsbescheid zuständig
	 * 
	 */
	REAKTIVIERUNGSBESCHEID,

	/**
	 * Behörde für die Ausstellung eines Identitätsnachweises zuständig
	 * 
	 */
	IDENTITAETSNACHWEIS,

	/**
	 * Behörde, die das Protokoll geführt hat
	 * 
	 */
	PROTOKOLL,

	/**
	 * Behörde die mit der Anordnung zur Berichtigung betraut ist
	 * 
	 */
	ANORDNUNG_BERICHTIGUNG;

	/**
	 * The constant names are the exact XML values. Renaming a constant, even to correct spelling,
	 * changes what is sent and accepted. New constants must match the schema list in the header.
	 */
	public String value() {
		return name();
	}

	/**
	 * This is an exact, case-sensitive match on the name. An unknown role throws
	 * IllegalArgumentException and null throws NullPointerException, so callers with optional
	 * input must check before calling.
	 */
	public static BehoerdeRolle fromValue(String v) {
		return valueOf(v);
	}

}
