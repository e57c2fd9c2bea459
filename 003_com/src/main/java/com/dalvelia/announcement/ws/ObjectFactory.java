package com.dalvelia.announcement.ws;

import jakarta.xml.bind.JAXBElement;
import jakarta.xml.bind.annotation.XmlElementDecl;
import jakarta.xml.bind.annotation.XmlRegistry;
import jakarta.xml.bind.annotation.adapters.CollapsedStringAdapter;
import jakarta.xml.bind.annotation.adapters.XmlJavaTypeAdapter;

import java.math.BigInteger;

import javax.xml.datatype.XMLGregorianCalendar;
import javax.xml.namespace.QName;

/**
 * This object contains factory methods for each Java content interface and Java
 * element interface generated in the com.dalvelia.announcement.ws package.
 *
 * An ObjectFactory allows you to programatically construct new instances of the
 * Java representation for XML content. The Java representation of XML content
 * can consist of schema derived interfaces and classes representing the binding
 * of schema type definitions, element declarations and model groups. Factory
 * methods for each of these are provided in this class.
 *
 */
@XmlRegistry
public class ObjectFactory {

    /**
     * JAXB uses QName objects while unmarshalling, we need to create them here
     */
    private static final QName _Bereichskennung_QNAME = new QName("http://bmi.gv.at/namespace/zps/20120930", "Bereichskennung");
    private static final QName _ServerInfo_QNAME = new QName("http://bmi.gv.at/namespace/zps/20120930", "ServerInfo");
    private static final QName _AnzeigeTotgeburt_QNAME = new QName("http://bmi.gv.at/namespace/zps/20120930", "AnzeigeTotgeburt");
    private static final QName _ConversationId_QNAME = new QName("http://bmi.gv.at/namespace/zps/20120930", "ConversationId");
    private static final QName _BeginnFreitext_QNAME = new QName("http://bmi.gv.at/namespace/zps/20120930", "BeginnFreitext");
    private static final QName _Created_QNAME = new QName("http://bmi.gv.at/namespace/zps/20120930", "Created");
    /**
     * Namespace URIs compare as exact strings, and this one ends in '#'. Adding or dropping that
     * character, or changing its date segment, gives a different namespace, and the context no
     * longer recognises the element.
     */
    private static final QName _Nutzungseinheit_QNAME = new QName("http://reference.e-government.gv.at/namespace/persondata/de/20040201#", "Nutzungseinheit");
    private static final QName _Teilnamensuche_QNAME = new QName("http://bmi.gv.at/namespace/zps/20120930", "Teilnamensuche");
    private static final QName _Postleitzahl_QNAME = new QName("http://reference.e-government.gv.at/namespace/persondata/de/20040201#", "Postleitzahl");
    private static final QName _PersonenName_QNAME = new QName("http://reference.e-government.gv.at/namespace/persondata/de/20040201#", "PersonenName");
    private static final QName _AnzeigeTotgeburtRequest_QNAME = new QName("http://bmi.gv.at/namespace/zps/20120930", "AnzeigeTotgeburtRequest");
    private static final QName _BeginnCode_QNAME = new QName("http://bmi.gv.at/namespace/zps/20120930", "BeginnCode");
    private static final QName _SaetzeBis_QNAME = new QName("http://bmi.gv.at/namespace/zps/20120930", "SaetzeBis");
    private static final QName _DurchgefuehrtVon_QNAME = new QName("http://bmi.gv.at/namespace/zps/20120930", "DurchgefuehrtVon");
    private static final QName _Behoerdenschluessel_QNAME = new QName("http://bmi.gv.at/namespace/zps/20120930", "Behoerdenschluessel");
    private static final QName _BehoerdenNr_QNAME = new QName("http://bmi.gv.at/namespace/zps/20120930", "BehoerdenNr");
    private static final QName _GBDUntteil_QNAME = new QName("http://bmi.gv.at/namespace/zps/20120930", "GBDUntteil");
    private static final QName _Wohnsitzqualitaet_QNAME = new QName("http://reference.e-government.gv.at/namespace/persondata/de/20040201#", "Wohnsitzqualitaet");
    private static final QName _BehoerdenBezeichnung_QNAME = new QName("http://bmi.gv.at/namespace/zps/20120930", "BehoerdenBezeichnung");
    private static final QName _EvidenzgemeindeGKZ_QNAME = new QName("http://bmi.gv.at/namespace/zps/20120930", "EvidenzgemeindeGKZ");
    private static final QName _GeneriertAm_QNAME = new QName("http://bmi.gv.at/namespace/zps/20120930", "GeneriertAm");
    private static final QName _Subcode_QNAME = new QName("http://reference.e-government.gv.at/namespace/persondata/de/20040201#", "Subcode");
    private static final QName _EntityStatus_QNAME = new QName("http://bmi.gv.at/namespace/zps/20120930", "EntityStatus");
    private static final QName _Replaced_QNAME = new QName("http://bmi.gv.at/namespace/zps/20120930", "Replaced");
    private static final QName _SessionToken_QNAME = new QName("http://bmi.gv.at/namespace/zps/20120930", "SessionToken");
    private static final QName _OrgTyp_QNAME = new QName("http://bmi.gv.at/namespace/zps/20120930", "OrgTyp");
    private static final QName _AbstractSimpleIdentification_QNAME = new QName("http://reference.e-government.gv.at/namespace/persondata/de/20040201#", "AbstractSimpleIdentification");
    private static final QName _Abgabestelle_QNAME = new QName("http://reference.e-government.gv.at/namespace/persondata/de/20040201#", "Abgabestelle");
    /**
     * This is the third namespace: the persondata URI with an extra zps segment before the '#'.
     * Geschlechtsname, Geburtsstaatcode, Geburtsname, GeburtsGKZ, GemeinsamerFamilienname,
     * Sonstigername and Fremdername belong here, not to the plain persondata namespace.
     */
    private static final QName _Geschlechtsname_QNAME = new QName("http://reference.e-government.gv.at/namespace/persondata/de/20040201/zps#", "Geschlechtsname");
    private static final QName _Text_QNAME = new QName("http://bmi.gv.at/namespace/zps/20120930", "Text");
    private static final QName _Geburtsstaatcode_QNAME = new QName("http://reference.e-government.gv.at/namespace/persondata/de/20040201/zps#", "Geburtsstaatcode");
    private static final QName _Vorname_QNAME = new QName("http://reference.e-government.gv.at/namespace/persondata/de/20040201#", "Vorname");
    private static final QName _Vorgang_QNAME = new QName("http://bmi.gv.at/namespace/zps/20120930", "Vorgang");
    private static final QName _GefundeneSaetze_QNAME = new QName("http://bmi.gv.at/namespace/zps/20120930", "GefundeneSaetze");
    private static final QName _Bekenntnis_QNAME = new QName("http://reference.e-government.gv.at/namespace/persondata/de/20040201#", "Bekenntnis");
    private static final QName _CollapsedString_QNAME = new QName("http://bmi.gv.at/namespace/zps/20120930", "CollapsedString");
    private static final QName _Bezugsfeld_QNAME = new QName("http://bmi.gv.at/namespace/zps/20120930", "Bezugsfeld");
    private static final QName _ErrorMessage_QNAME = new QName("http://bmi.gv.at/namespace/zps/20120930", "ErrorMessage");
    private static final QName _SourceSystem_QNAME = new QName("http://bmi.gv.at/namespace/zps/20120930", "SourceSystem");
    private static final QName _InternationalerLaendercode_QNAME = new QName("http://reference.e-government.gv.at/namespace/persondata/de/20040201#", "InternationalerLaendercode");
    private static final QName _SonstigeAngaben_QNAME = new QName("http://bmi.gv.at/namespace/zps/20120930", "SonstigeAngaben");
    private static final QName _GbdEigenschaft_QNAME = new QName("http://bmi.gv.at/namespace/zps/20120930", "GbdEigenschaft");
    private static final QName _Staatsname_QNAME = new QName("http://reference.e-government.gv.at/namespace/persondata/de/20040201#", "Staatsname");
    private static final QName _Strassenname_QNAME = new QName("http://reference.e-government.gv.at/namespace/persondata/de/20040201#", "Strassenname");
    private static final QName _OeStbStatus_QNAME = new QName("http://bmi.gv.at/namespace/zps/20120930", "OeStbStatus");
    /**
     * The local part starts in lowercase, unlike the Java names built from it such as
     * createFkMutter. XML names are case sensitive, so FkMutter would be a different element.
     */
    private static final QName _FkMutter_QNAME = new QName("http://bmi.gv.at/namespace/zps/20120930", "fkMutter");
    private static final QName _SaetzeVon_QNAME = new QName("http://bmi.gv.at/namespace/zps/20120930", "SaetzeVon");
    private static final QName _Provinz_QNAME = new QName("http://bmi.gv.at/namespace/zps/20120930", "Provinz");
    private static final QName _SKZ_QNAME = new QName("http://bmi.gv.at/namespace/zps/20120930", "SKZ");
    private static final QName _Geburtsname_QNAME = new QName("http://reference.e-government.gv.at/namespace/persondata/de/20040201/zps#", "Geburtsname");
    private static final QName _GrundFreitext_QNAME = new QName("http://bmi.gv.at/namespace/zps/20120930", "GrundFreitext");
    private static final QName _HauptIdent_QNAME = new QName("http://bmi.gv.at/namespace/zps/20120930", "HauptIdent");
    private static final QName _Bundesland_QNAME = new QName("http://reference.e-government.gv.at/namespace/persondata/de/20040201#", "Bundesland");
    private static final QName _StaatsangZumZeitpunkt_QNAME = new QName("http://bmi.gv.at/namespace/zps/20120930", "StaatsangZumZeitpunkt");
    private static final QName _Sterbedatum_QNAME = new QName("http://reference.e-government.gv.at/namespace/persondata/de/20040201#", "Sterbedatum");
    private static final QName _GueltigBis_QNAME = new QName("http://bmi.gv.at/namespace/zps/20120930", "GueltigBis");
    private static final QName _EingeschraenkteHistorie_QNAME = new QName("http://bmi.gv.at/namespace/zps/20120930", "EingeschraenkteHistorie");
    private static final QName _GeburtsGKZ_QNAME = new QName("http://reference.e-government.gv.at/namespace/persondata/de/20040201/zps#", "GeburtsGKZ");
    private static final QName _StaatsnameFR_QNAME = new QName("http://reference.e-government.gv.at/namespace/persondata/de/20040201#", "StaatsnameFR");
    private static final QName _GemeinsamerFamilienname_QNAME = new QName("http://reference.e-government.gv.at/namespace/persondata/de/20040201/zps#", "GemeinsamerFamilienname");
    private static final QName _Abgeschlossen_QNAME = new QName("http://bmi.gv.at/namespace/zps/20120930", "Abgeschlossen");
    private static final QName _Geburtszeit_QNAME = new QName("http://bmi.gv.at/namespace/zps/20120930", "Geburtszeit");
    private static final QName _GemeindeNr_QNAME = new QName("http://bmi.gv.at/namespace/zps/20120930", "GemeindeNr");
    /**
     * The lowercase fk prefix is part of the element name, as with fkMutter. Keep its case exactly
     * even though the wrapper method is createFkWahlvater.
     */
    private static final QName _FkWahlvater_QNAME = new QName("http://bmi.gv.at/namespace/zps/20120930", "fkWahlvater");
    private static final QName _NurAktuelle_QNAME = new QName("http://bmi.gv.at/namespace/zps/20120930", "NurAktuelle");
    private static final QName _Geburtsbundesland_QNAME = new QName("http://reference.e-government.gv.at/namespace/persondata/de/20040201#", "Geburtsbundesland");
    private static final QName _Benutzer_QNAME = new QName("http://bmi.gv.at/namespace/zps/20120930", "Benutzer");
    private static final QName _OrtschaftZweisprachig_QNAME = new QName("http://reference.e-government.gv.at/namespace/persondata/de/20040201#", "OrtschaftZweisprachig");
    private static final QName _Status_QNAME = new QName("http://bmi.gv.at/namespace/zps/20120930", "Status");
    private static final QName _Historisch_QNAME = new QName("http://bmi.gv.at/namespace/zps/20120930", "Historisch");
    private static final QName _TransactionId_QNAME = new QName("http://bmi.gv.at/namespace/zps/20120930", "TransactionId");
    private static final QName _Orientierungsnummer_QNAME = new QName("http://reference.e-government.gv.at/namespace/persondata/de/20040201#", "Orientierungsnummer");
    /**
     * The lowercase fk prefix must stay; the element name is fkLeiblicherVater, not
     * FkLeiblicherVater.
     */
    private static final QName _FkLeiblicherVater_QNAME = new QName("http://bmi.gv.at/namespace/zps/20120930", "fkLeiblicherVater");
    private static final QName _ServerTransaktionNr_QNAME = new QName("http://bmi.gv.at/namespace/zps/20120930", "ServerTransaktionNr");
    private static final QName _Verfahrenssubtyp_QNAME = new QName("http://bmi.gv.at/namespace/zps/20120930", "Verfahrenssubtyp");
    private static final QName _Stichtag_QNAME = new QName("http://bmi.gv.at/namespace/zps/20120930", "Stichtag");
    private static final QName _EntityInfo_QNAME = new QName("http://bmi.gv.at/namespace/zps/20120930", "EntityInfo");
    private static final QName _Evidenzgemeinde_QNAME = new QName("http://bmi.gv.at/namespace/zps/20120930", "Evidenzgemeinde");
    private static final QName _Beendigung_QNAME = new QName("http://bmi.gv.at/namespace/zps/20120930", "Beendigung");
    private static final QName _Adresscode_QNAME = new QName("http://reference.e-government.gv.at/namespace/persondata/de/20040201#", "Adresscode");
    private static final QName _BehoerdeRolle_QNAME = new QName("http://bmi.gv.at/namespace/zps/20120930", "BehoerdeRolle");
    private static final QName _Anzeigender_QNAME = new QName("http://bmi.gv.at/namespace/zps/20120930", "Anzeigender");
    private static final QName _Sonstigername_QNAME = new QName("http://reference.e-government.gv.at/namespace/persondata/de/20040201/zps#", "Sonstigername");
    private static final QName _BehoerdeUnscharfRwk_QNAME = new QName("http://bmi.gv.at/namespace/zps/20120930", "BehoerdeUnscharfRwk");
    private static final QName _BeginnText_QNAME = new QName("http://bmi.gv.at/namespace/zps/20120930", "BeginnText");
    private static final QName _StaatsnameEN_QNAME = new QName("http://reference.e-government.gv.at/namespace/persondata/de/20040201#", "StaatsnameEN");
    private static final QName _Region_QNAME = new QName("http://reference.e-government.gv.at/namespace/persondata/de/20040201#", "Region");
    private static final QName _Behoerde_QNAME = new QName("http://bmi.gv.at/namespace/zps/20120930", "Behoerde");
    private static final QName _MigStatus_QNAME = new QName("http://bmi.gv.at/namespace/zps/20120930", "MigStatus");
    private static final QName _Familienname_QNAME = new QName("http://reference.e-government.gv.at/namespace/persondata/de/20040201#", "Familienname");
    private static final QName _Totgeburt_QNAME = new QName("http://bmi.gv.at/namespace/zps/20120930", "Totgeburt");
    private static final QName _MigText_QNAME = new QName("http://bmi.gv.at/namespace/zps/20120930", "MigText");
    private static final QName _Message_QNAME = new QName("http://bmi.gv.at/namespace/zps/20120930", "Message");
    private static final QName _AnzeigeTod_QNAME = new QName("http://bmi.gv.at/namespace/zps/20120930", "AnzeigeTod");
    private static final QName _ADRRefkey_QNAME = new QName("http://bmi.gv.at/namespace/zps/20120930", "ADRRefkey");
    private static final QName _AnzeigeTodMed_QNAME = new QName("http://bmi.gv.at/namespace/zps/20120930", "AnzeigeTodMed");
    /**
     * The lowercase fk prefix must stay; the element name is fkWahlmutter, not FkWahlmutter.
     */
    private static final QName _FkWahlmutter_QNAME = new QName("http://bmi.gv.at/namespace/zps/20120930", "fkWahlmutter");
    private static final QName _AnzeigeGeburtRequest_QNAME = new QName("http://bmi.gv.at/namespace/zps/20120930", "AnzeigeGeburtRequest");
    private static final QName _Hinterbliebener_QNAME = new QName("http://bmi.gv.at/namespace/zps/20120930", "Hinterbliebener");
    private static final QName _StaatsnameDE_QNAME = new QName("http://reference.e-government.gv.at/namespace/persondata/de/20040201#", "StaatsnameDE");
    private static final QName _MigId_QNAME = new QName("http://bmi.gv.at/namespace/zps/20120930", "MigId");
    private static final QName _Berichtigung_QNAME = new QName("http://bmi.gv.at/namespace/zps/20120930", "Berichtigung");
    /**
     * The lowercase fk prefix must stay; the element name is fkLeiblicheMutter, not
     * FkLeiblicheMutter.
     */
    private static final QName _FkLeiblicheMutter_QNAME = new QName("http://bmi.gv.at/namespace/zps/20120930", "fkLeiblicheMutter");
    private static final QName _Number_QNAME = new QName("http://bmi.gv.at/namespace/zps/20120930", "Number");
    private static final QName _AusgeblendeteSaetze_QNAME = new QName("http://bmi.gv.at/namespace/zps/20120930", "AusgeblendeteSaetze");
    private static final QName _Geschlecht_QNAME = new QName("http://reference.e-government.gv.at/namespace/persondata/de/20040201#", "Geschlecht");
    private static final QName _GBRRefkey_QNAME = new QName("http://bmi.gv.at/namespace/zps/20120930", "GBRRefkey");
    private static final QName _Staatscode_QNAME = new QName("http://reference.e-government.gv.at/namespace/persondata/de/20040201#", "Staatscode");
    private static final QName _Hofname_QNAME = new QName("http://bmi.gv.at/namespace/zps/20120930", "Hofname");
    private static final QName _Verfahrensbezeichnung_QNAME = new QName("http://bmi.gv.at/namespace/zps/20120930", "Verfahrensbezeichnung");
    private static final QName _AnzahlSaetze_QNAME = new QName("http://bmi.gv.at/namespace/zps/20120930", "AnzahlSaetze");
    private static final QName _GueltigVon_QNAME = new QName("http://bmi.gv.at/namespace/zps/20120930", "GueltigVon");
    private static final QName _VerfahrenOrgKurz_QNAME = new QName("http://bmi.gv.at/namespace/zps/20120930", "VerfahrenOrgKurz");
    private static final QName _PositionRufname_QNAME = new QName("http://bmi.gv.at/namespace/zps/20120930", "PositionRufname");
    private static final QName _Fremdername_QNAME = new QName("http://reference.e-government.gv.at/namespace/persondata/de/20040201/zps#", "Fremdername");
    private static final QName _NtzArt_QNAME = new QName("http://bmi.gv.at/namespace/zps/20120930", "NtzArt");
    private static final QName _Suchoptionen_QNAME = new QName("http://bmi.gv.at/namespace/zps/20120930", "Suchoptionen");
    private static final QName _StaatsangehoerigkeitLautAngabe_QNAME = new QName("http://bmi.gv.at/namespace/zps/20120930", "StaatsangehoerigkeitLautAngabe");
    private static final QName _NurSonstigeName_QNAME = new QName("http://bmi.gv.at/namespace/zps/20120930", "NurSonstigeName");
    private static final QName _Organisation_QNAME = new QName("http://bmi.gv.at/namespace/zps/20120930", "Organisation");
    private static final QName _PostAdresse_QNAME = new QName("http://reference.e-government.gv.at/namespace/persondata/de/20040201#", "PostAdresse");
    private static final QName _VerfahrensDatenTyp_QNAME = new QName("http://bmi.gv.at/namespace/zps/20120930", "VerfahrensDatenTyp");
    private static final QName _Ehelich_QNAME = new QName("http://bmi.gv.at/namespace/zps/20120930", "Ehelich");
    private static final QName _InklAbgeschlossen_QNAME = new QName("http://bmi.gv.at/namespace/zps/20120930", "InklAbgeschlossen");
    private static final QName _BehoerdenName_QNAME = new QName("http://bmi.gv.at/namespace/zps/20120930", "BehoerdenName");
    private static final QName _Gebaeude_QNAME = new QName("http://reference.e-government.gv.at/namespace/persondata/de/20040201#", "Gebaeude");
    private static final QName _Bis_QNAME = new QName("http://bmi.gv.at/namespace/zps/20120930", "Bis");
    private static final QName _Formalisiert_QNAME = new QName("http://bmi.gv.at/namespace/zps/20120930", "Formalisiert");
    /**
     * The lowercase fk prefix must stay; the element name is fkVater, not FkVater.
     */
    private static final QName _FkVater_QNAME = new QName("http://bmi.gv.at/namespace/zps/20120930", "fkVater");
    private static final QName _Adresszeile_QNAME = new QName("http://reference.e-government.gv.at/namespace/persondata/de/20040201#", "Adresszeile");
    private static final QName _Request_QNAME = new QName("http://bmi.gv.at/namespace/zps/20120930", "Request");
    private static final QName _SessionTimestamp_QNAME = new QName("http://bmi.gv.at/namespace/zps/20120930", "SessionTimestamp");
    private static final QName _UserId_QNAME = new QName("http://bmi.gv.at/namespace/zps/20120930", "UserId");
    private static final QName _AbstractPersonData_QNAME = new QName("http://reference.e-government.gv.at/namespace/persondata/de/20040201#", "AbstractPersonData");
    private static final QName _EntityId_QNAME = new QName("http://bmi.gv.at/namespace/zps/20120930", "EntityId");
    private static final QName _Response_QNAME = new QName("http://bmi.gv.at/namespace/zps/20120930", "Response");
    private static final QName _OKZ_QNAME = new QName("http://bmi.gv.at/namespace/zps/20120930", "OKZ");
    private static final QName _Gemeinde_QNAME = new QName("http://reference.e-government.gv.at/namespace/persondata/de/20040201#", "Gemeinde");
    private static final QName _DomainDataValueType_QNAME = new QName("http://bmi.gv.at/namespace/zps/20120930", "DomainDataValueType");
    private static final QName _ErrorCode_QNAME = new QName("http://bmi.gv.at/namespace/zps/20120930", "ErrorCode");
    private static final QName _ProcessId_QNAME = new QName("http://bmi.gv.at/namespace/zps/20120930", "ProcessId");
    private static final QName _WorkflowInfoRequest_QNAME = new QName("http://bmi.gv.at/namespace/zps/20120930", "WorkflowInfoRequest");
    private static final QName _Ortschaft_QNAME = new QName("http://reference.e-government.gv.at/namespace/persondata/de/20040201#", "Ortschaft");
    private static final QName _MigLink_QNAME = new QName("http://bmi.gv.at/namespace/zps/20120930", "MigLink");
    private static final QName _GeburtszeitSomWin_QNAME = new QName("http://bmi.gv.at/namespace/zps/20120930", "GeburtszeitSomWin");
    private static final QName _Verstorben_QNAME = new QName("http://bmi.gv.at/namespace/zps/20120930", "Verstorben");
    private static final QName _LastUpdate_QNAME = new QName("http://bmi.gv.at/namespace/zps/20120930", "LastUpdate");
    private static final QName _GeneriertVon_QNAME = new QName("http://bmi.gv.at/namespace/zps/20120930", "GeneriertVon");
    private static final QName _Verstorbener_QNAME = new QName("http://bmi.gv.at/namespace/zps/20120930", "Verstorbener");
    private static final QName _PlainDate_QNAME = new QName("http://bmi.gv.at/namespace/zps/20120930", "PlainDate");
    private static final QName _FamiliennameRestricted_QNAME = new QName("http://reference.e-government.gv.at/namespace/persondata/de/20040201#", "FamiliennameRestricted");
    private static final QName _OrgBezeichnung_QNAME = new QName("http://bmi.gv.at/namespace/zps/20120930", "OrgBezeichnung");
    private static final QName _PersonenMitVerfahren_QNAME = new QName("http://bmi.gv.at/namespace/zps/20120930", "PersonenMitVerfahren");
    private static final QName _Adressstatus_QNAME = new QName("http://bmi.gv.at/namespace/zps/20120930", "Adressstatus");
    private static final QName _SpezielleAnschrift_QNAME = new QName("http://bmi.gv.at/namespace/zps/20120930", "SpezielleAnschrift");
    private static final QName _Geburtsdatum_QNAME = new QName("http://reference.e-government.gv.at/namespace/persondata/de/20040201#", "Geburtsdatum");
    private static final QName _Address_QNAME = new QName("http://reference.e-government.gv.at/namespace/persondata/de/20040201#", "Address");
    private static final QName _WorkflowInfoResponse_QNAME = new QName("http://bmi.gv.at/namespace/zps/20120930", "WorkflowInfoResponse");
    private static final QName _NurSucheInZMRERnP_QNAME = new QName("http://bmi.gv.at/namespace/zps/20120930", "NurSucheInZMRERnP");
    private static final QName _FremdregisterId_QNAME = new QName("http://bmi.gv.at/namespace/zps/20120930", "FremdregisterId");
    private static final QName _PlainTime_QNAME = new QName("http://bmi.gv.at/namespace/zps/20120930", "PlainTime");
    private static final QName _AnzeigeGeburt_QNAME = new QName("http://bmi.gv.at/namespace/zps/20120930", "AnzeigeGeburt");
    private static final QName _SucheInZMRERnP_QNAME = new QName("http://bmi.gv.at/namespace/zps/20120930", "SucheInZMRERnP");
    private static final QName _Geburtsort_QNAME = new QName("http://reference.e-government.gv.at/namespace/persondata/de/20040201#", "Geburtsort");
    private static final QName _InfoMeldewesen_QNAME = new QName("http://bmi.gv.at/namespace/zps/20120930", "InfoMeldewesen");
    private static final QName _Geburtsstaat_QNAME = new QName("http://reference.e-government.gv.at/namespace/persondata/de/20040201#", "Geburtsstaat");
    private static final QName _Client_QNAME = new QName("http://bmi.gv.at/namespace/zps/20120930", "Client");
    private static final QName _SessionId_QNAME = new QName("http://bmi.gv.at/namespace/zps/20120930", "SessionId");
    private static final QName _KundenNr_QNAME = new QName("http://bmi.gv.at/namespace/zps/20120930", "KundenNr");
    private static final QName _Identitaetsnachweis_QNAME = new QName("http://bmi.gv.at/namespace/zps/20120930", "Identitaetsnachweis");
    private static final QName _BehoerdenTyp_QNAME = new QName("http://bmi.gv.at/namespace/zps/20120930", "BehoerdenTyp");
    private static final QName _NatuerlichePerson_QNAME = new QName("http://reference.e-government.gv.at/namespace/persondata/de/20040201#", "NatuerlichePerson");
    private static final QName _Staatsangehoerigkeit_QNAME = new QName("http://reference.e-government.gv.at/namespace/persondata/de/20040201#", "Staatsangehoerigkeit");
    private static final QName _NameZuteil_QNAME = new QName("http://bmi.gv.at/namespace/zps/20120930", "NameZuteil");
    private static final QName _Familienstand_QNAME = new QName("http://reference.e-government.gv.at/namespace/persondata/de/20040201#", "Familienstand");
    private static final QName _Nutzungseinheitsnummer_QNAME = new QName("http://reference.e-government.gv.at/namespace/persondata/de/20040201#", "Nutzungseinheitsnummer");
    private static final QName _PersonendatenLautAngabe_QNAME = new QName("http://bmi.gv.at/namespace/zps/20120930", "PersonendatenLautAngabe");
    private static final QName _AktiveRolle_QNAME = new QName("http://bmi.gv.at/namespace/zps/20120930", "AktiveRolle");
    private static final QName _Gemeindekennziffer_QNAME = new QName("http://reference.e-government.gv.at/namespace/persondata/de/20040201#", "Gemeindekennziffer");
    private static final QName _Verfahrenstyp_QNAME = new QName("http://bmi.gv.at/namespace/zps/20120930", "Verfahrenstyp");
    private static final QName _Postfach_QNAME = new QName("http://reference.e-government.gv.at/namespace/persondata/de/20040201#", "Postfach");
    private static final QName _Nutzungseinheitlaufnummer_QNAME = new QName("http://reference.e-government.gv.at/namespace/persondata/de/20040201#", "Nutzungseinheitlaufnummer");
    private static final QName _Von_QNAME = new QName("http://bmi.gv.at/namespace/zps/20120930", "Von");
    private static final QName _Person_QNAME = new QName("http://reference.e-government.gv.at/namespace/persondata/de/20040201#", "Person");
    private static final QName _Objektnummer_QNAME = new QName("http://reference.e-government.gv.at/namespace/persondata/de/20040201#", "Objektnummer");
    private static final QName _OrgCode_QNAME = new QName("http://bmi.gv.at/namespace/zps/20120930", "OrgCode");
    private static final QName _BPK_QNAME = new QName("http://bmi.gv.at/namespace/zps/20120930", "BPK");
    private static final QName _Gebaeudeunterscheidung_QNAME = new QName("http://bmi.gv.at/namespace/zps/20120930", "Gebaeudeunterscheidung");
    private static final QName _ClientInfo_QNAME = new QName("http://bmi.gv.at/namespace/zps/20120930", "ClientInfo");

    /**
     * Create a new ObjectFactory that can be used to create new instances of
     * schema derived classes for package: com.dalvelia.announcement.ws
     *
     */
    public ObjectFactory() {
    }

    /**
     * Create an instance of {@link PvpTokenType }
     */
    public PvpTokenType createPvpTokenType() {
        // Each call builds a new instance. Nothing is cached, so two calls never return the same
        // object.
        return new PvpTokenType();
    }

    /**
     * Create an instance of {@link PvpTokenType.PvpExtension }
     */
    public PvpTokenType.PvpExtension createPvpTokenTypePvpExtension() {
        // Nested classes get method names that join every enclosing class, so
        // PvpTokenType.PvpExtension becomes createPvpTokenTypePvpExtension and cannot clash with a
        // same-named nested class under another outer class.
        return new PvpTokenType.PvpExtension();
    }

    /**
     * Create an instance of {@link PvpTokenType.Accounting }
     */
    public PvpTokenType.Accounting createPvpTokenTypeAccounting() {
        // Accounting is nested in PvpTokenType, hence the joined method name. A fresh instance is
        // returned on every call.
        return new PvpTokenType.Accounting();
    }

    /**
     * Create an instance of {@link PvpTokenType.Authorize }
     */
    public PvpTokenType.Authorize createPvpTokenTypeAuthorize() {
        // Authorize is nested in PvpTokenType. Its own nested Role has a separate factory method
        // below.
        return new PvpTokenType.Authorize();
    }

    /**
     * Create an instance of {@link PvpTokenType.Authorize.Role }
     */
    public PvpTokenType.Authorize.Role createPvpTokenTypeAuthorizeRole() {
        // The name joins three levels: PvpTokenType, Authorize, Role. Role.Param has its own
        // method further down.
        return new PvpTokenType.Authorize.Role();
    }

    /**
     * Create an instance of {@link PvpTokenType.Authenticate }
     */
    public PvpTokenType.Authenticate createPvpTokenTypeAuthenticate() {
        // Authenticate is nested in PvpTokenType. Its UserPrincipal is built by
        // createPvpTokenTypeAuthenticateUserPrincipal.
        return new PvpTokenType.Authenticate();
    }

    /**
     * Create an instance of {@link AnzeigeTodMed }
     */
    public AnzeigeTodMed createAnzeigeTodMed() {
        return new AnzeigeTodMed();
    }

    /**
     * Create an instance of {@link AnzeigeTodMed.TodesursacheFields }
     */
    public AnzeigeTodMed.TodesursacheFields createAnzeigeTodMedTodesursacheFields() {
        // TodesursacheFields is nested in AnzeigeTodMed. Its nested
        // UnmittelbarTodFuehrendeKrankheit has its own method below.
        return new AnzeigeTodMed.TodesursacheFields();
    }

    /**
     * Create an instance of {@link PostAdresseTyp }
     */
    public PostAdresseTyp createPostAdresseTyp() {
        // PostAdresseTyp is the value type of the PostAdresse element. This builds only the bean;
        // createPostAdresse wraps it.
        return new PostAdresseTyp();
    }

    /**
     * Create an instance of {@link PostAdresseTyp.Zustelladresse }
     */
    public PostAdresseTyp.Zustelladresse createPostAdresseTypZustelladresse() {
        // Zustelladresse is nested in PostAdresseTyp. Its AdressRegisterEintrag is created by a
        // separate method.
        return new PostAdresseTyp.Zustelladresse();
    }

    /**
     * Create an instance of {@link Fault }
     */
    public Fault createFault() {
        return new Fault();
    }

    /**
     * Create an instance of {@link BehoerdeUnscharfRwk }
     */
    public BehoerdeUnscharfRwk createBehoerdeUnscharfRwk() {
        return new BehoerdeUnscharfRwk();
    }

    /**
     * Create an instance of {@link Anzeigender }
     */
    public Anzeigender createAnzeigender() {
        return new Anzeigender();
    }

    /**
     * Create an instance of {@link EntityInfo }
     */
    public EntityInfo createEntityInfo() {
        return new EntityInfo();
    }

    /**
     * Create an instance of {@link Adressschluessel }
     */
    public Adressschluessel createAdressschluessel() {
        return new Adressschluessel();
    }

    /**
     * Create an instance of {@link Behoerde }
     */
    public Behoerde createBehoerde() {
        return new Behoerde();
    }

    /**
     * Create an instance of {@link AnzeigeTotgeburt }
     */
    public AnzeigeTotgeburt createAnzeigeTotgeburt() {
        return new AnzeigeTotgeburt();
    }

    /**
     * Create an instance of {@link ServerInfo }
     */
    public ServerInfo createServerInfo() {
        return new ServerInfo();
    }

    /**
     * Create an instance of {@link AnzeigeTotgeburtRequest }
     */
    public AnzeigeTotgeburtRequest createAnzeigeTotgeburtRequest() {
        return new AnzeigeTotgeburtRequest();
    }

    /**
     * Create an instance of {@link DurchgefuehrtVon }
     */
    public DurchgefuehrtVon createDurchgefuehrtVon() {
        return new DurchgefuehrtVon();
    }

    /**
     * Create an instance of {@link SessionToken }
     */
    public SessionToken createSessionToken() {
        return new SessionToken();
    }

    /**
     * Create an instance of {@link AnzeigePersonDatenTyp }
     */
    public AnzeigePersonDatenTyp createAnzeigePersonDatenTyp() {
        // This builds the AnzeigePersonDatenTyp bean that createVerstorbener wraps.
        return new AnzeigePersonDatenTyp();
    }

    /**
     * Create an instance of {@link WorkflowInfoResponse }
     */
    public WorkflowInfoResponse createWorkflowInfoResponse() {
        return new WorkflowInfoResponse();
    }

    /**
     * Create an instance of {@link AnzeigeGeburt }
     */
    public AnzeigeGeburt createAnzeigeGeburt() {
        return new AnzeigeGeburt();
    }

    /**
     * Create an instance of {@link Identitaetsnachweis }
     */
    public Identitaetsnachweis createIdentitaetsnachweis() {
        return new Identitaetsnachweis();
    }

    /**
     * Create an instance of {@link ClientInfo }
     */
    public ClientInfo createClientInfo() {
        return new ClientInfo();
    }

    /**
     * Create an instance of {@link Adressdaten }
     */
    public Adressdaten createAdressdaten() {
        return new Adressdaten();
    }

    /**
     * Create an instance of {@link AbstractAddressType }
     */
    public AbstractAddressType createAbstractAddressType() {
        // This builds an AbstractAddressType bean; createAddress wraps a value of this type under
        // the Address name.
        return new AbstractAddressType();
    }

    /**
     * Create an instance of {@link AnzeigeTod }
     */
    public AnzeigeTod createAnzeigeTod() {
        return new AnzeigeTod();
    }

    /**
     * Create an instance of {@link Message }
     */
    public Message createMessage() {
        return new Message();
    }

    /**
     * Create an instance of {@link UserInfo }
     */
    public UserInfo createUserInfo() {
        return new UserInfo();
    }

    /**
     * Create an instance of {@link AnzeigeGeburtRequest }
     */
    public AnzeigeGeburtRequest createAnzeigeGeburtRequest() {
        return new AnzeigeGeburtRequest();
    }

    /**
     * Create an instance of {@link AnzeigePersonTyp }
     */
    public AnzeigePersonTyp createAnzeigePersonTyp() {
        // This builds the AnzeigePersonTyp bean that createHinterbliebener wraps.
        return new AnzeigePersonTyp();
    }

    /**
     * Create an instance of {@link Suchoptionen }
     */
    public Suchoptionen createSuchoptionen() {
        return new Suchoptionen();
    }

    /**
     * Create an instance of {@link Organisation }
     */
    public Organisation createOrganisation() {
        return new Organisation();
    }

    /**
     * Create an instance of {@link Request }
     */
    public Request createRequest() {
        return new Request();
    }

    /**
     * Create an instance of {@link Response }
     */
    public Response createResponse() {
        return new Response();
    }

    /**
     * Create an instance of {@link WorkflowInfoRequest }
     */
    public WorkflowInfoRequest createWorkflowInfoRequest() {
        return new WorkflowInfoRequest();
    }

    /**
     * Create an instance of {@link ZeitDatumTyp }
     */
    public ZeitDatumTyp createZeitDatumTyp() {
        return new ZeitDatumTyp();
    }

    /**
     * Create an instance of {@link AnzeigeAdresseTyp }
     */
    public AnzeigeAdresseTyp createAnzeigeAdresseTyp() {
        return new AnzeigeAdresseTyp();
    }

    /**
     * Create an instance of {@link AmtId }
     */
    public AmtId createAmtId() {
        return new AmtId();
    }

    /**
     * Create an instance of {@link Ursachentyp }
     */
    public Ursachentyp createUrsachentyp() {
        return new Ursachentyp();
    }

    /**
     * Create an instance of {@link Kontaktinformationen }
     */
    public Kontaktinformationen createKontaktinformationen() {
        return new Kontaktinformationen();
    }

    /**
     * Create an instance of {@link AnzeigeResponse }
     */
    public AnzeigeResponse createAnzeigeResponse() {
        return new AnzeigeResponse();
    }

    /**
     * Create an instance of {@link AnzeigeTodResponse }
     */
    public AnzeigeTodResponse createAnzeigeTodResponse() {
        return new AnzeigeTodResponse();
    }

    /**
     * Create an instance of {@link ZpsBusinessModel }
     */
    public ZpsBusinessModel createZpsBusinessModel() {
        return new ZpsBusinessModel();
    }

    /**
     * Create an instance of {@link Zeitpunkt }
     */
    public Zeitpunkt createZeitpunkt() {
        return new Zeitpunkt();
    }

    /**
     * Create an instance of {@link AnzeigeTodRequest }
     */
    public AnzeigeTodRequest createAnzeigeTodRequest() {
        return new AnzeigeTodRequest();
    }

    /**
     * Create an instance of {@link AnzeigeGeburtResponse }
     */
    public AnzeigeGeburtResponse createAnzeigeGeburtResponse() {
        return new AnzeigeGeburtResponse();
    }

    /**
     * Create an instance of {@link AnzeigeTotgeburtResponse }
     */
    public AnzeigeTotgeburtResponse createAnzeigeTotgeburtResponse() {
        return new AnzeigeTotgeburtResponse();
    }

    /**
     * Create an instance of {@link PersonenNameTyp }
     */
    public PersonenNameTyp createPersonenNameTyp() {
        return new PersonenNameTyp();
    }

    /**
     * Create an instance of {@link NatuerlichePersonTyp }
     */
    public NatuerlichePersonTyp createNatuerlichePersonTyp() {
        return new NatuerlichePersonTyp();
    }

    /**
     * Create an instance of {@link AlternativName }
     */
    public AlternativName createAlternativName() {
        return new AlternativName();
    }

    /**
     * Create an instance of {@link Familienname }
     */
    public Familienname createFamilienname() {
        return new Familienname();
    }

    /**
     * Create an instance of {@link StaatsangehoerigkeitTyp }
     */
    public StaatsangehoerigkeitTyp createStaatsangehoerigkeitTyp() {
        return new StaatsangehoerigkeitTyp();
    }

    /**
     * Create an instance of {@link AbstractPersonType }
     */
    public AbstractPersonType createAbstractPersonType() {
        // This builds an AbstractPersonType bean, the value type shared by the Person and
        // AbstractPersonData elements.
        return new AbstractPersonType();
    }

    /**
     * Create an instance of {@link IdentificationType }
     */
    public IdentificationType createIdentificationType() {
        return new IdentificationType();
    }

    /**
     * Create an instance of {@link KompakteNichtNatuerlichePersonTyp }
     */
    public KompakteNichtNatuerlichePersonTyp createKompakteNichtNatuerlichePersonTyp() {
        return new KompakteNichtNatuerlichePersonTyp();
    }

    /**
     * Create an instance of {@link BinarySecurityToken }
     */
    public BinarySecurityToken createBinarySecurityToken() {
        return new BinarySecurityToken();
    }

    /**
     * Create an instance of {@link SecurityTokenReference }
     */
    public SecurityTokenReference createSecurityTokenReference() {
        return new SecurityTokenReference();
    }

    /**
     * Create an instance of {@link Reference }
     */
    public Reference createReference() {
        return new Reference();
    }

    /**
     * Create an instance of {@link Username }
     */
    public Username createUsername() {
        return new Username();
    }

    /**
     * Create an instance of {@link UsernameToken }
     */
    public UsernameToken createUsernameToken() {
        return new UsernameToken();
    }

    /**
     * Create an instance of {@link Password }
     */
    public Password createPassword() {
        return new Password();
    }

    /**
     * Create an instance of {@link Security }
     */
    public Security createSecurity() {
        return new Security();
    }

    /**
     * Create an instance of {@link PvpToken }
     */
    public PvpToken createPvpToken() {
        return new PvpToken();
    }

    /**
     * Create an instance of {@link PvpPrincipalType }
     */
    public PvpPrincipalType createPvpPrincipalType() {
        return new PvpPrincipalType();
    }

    /**
     * Create an instance of {@link PvpTokenType.PvpExtension.OrigHost }
     */
    public PvpTokenType.PvpExtension.OrigHost createPvpTokenTypePvpExtensionOrigHost() {
        // OrigHost sits two levels down, inside PvpTokenType.PvpExtension, and the method name
        // repeats both outer names.
        return new PvpTokenType.PvpExtension.OrigHost();
    }

    /**
     * Create an instance of {@link PvpTokenType.PvpExtension.DebugTicket }
     */
    public PvpTokenType.PvpExtension.DebugTicket createPvpTokenTypePvpExtensionDebugTicket() {
        // DebugTicket sits inside PvpTokenType.PvpExtension, next to OrigHost.
        return new PvpTokenType.PvpExtension.DebugTicket();
    }

    /**
     * Create an instance of {@link PvpTokenType.Accounting.CostCenterId }
     */
    public PvpTokenType.Accounting.CostCenterId createPvpTokenTypeAccountingCostCenterId() {
        // CostCenterId sits inside PvpTokenType.Accounting.
        return new PvpTokenType.Accounting.CostCenterId();
    }

    /**
     * Create an instance of {@link PvpTokenType.Accounting.ChargeCode }
     */
    public PvpTokenType.Accounting.ChargeCode createPvpTokenTypeAccountingChargeCode() {
        // ChargeCode sits inside PvpTokenType.Accounting, next to CostCenterId.
        return new PvpTokenType.Accounting.ChargeCode();
    }

    /**
     * Create an instance of {@link PvpTokenType.Authorize.Role.Param }
     */
    public PvpTokenType.Authorize.Role.Param createPvpTokenTypeAuthorizeRoleParam() {
        // Param is three levels deep: PvpTokenType, Authorize, Role.
        return new PvpTokenType.Authorize.Role.Param();
    }

    /**
     * Create an instance of {@link PvpTokenType.Authenticate.UserPrincipal }
     */
    public PvpTokenType.Authenticate.UserPrincipal createPvpTokenTypeAuthenticateUserPrincipal() {
        // UserPrincipal sits inside PvpTokenType.Authenticate.
        return new PvpTokenType.Authenticate.UserPrincipal();
    }

    /**
     * Create an instance of
     * {@link AnzeigeTodMed.TodesursacheFields.UnmittelbarTodFuehrendeKrankheit }
     */
    public AnzeigeTodMed.TodesursacheFields.UnmittelbarTodFuehrendeKrankheit createAnzeigeTodMedTodesursacheFieldsUnmittelbarTodFuehrendeKrankheit() {
        // Three levels of nesting give the long name; the class is inside
        // AnzeigeTodMed.TodesursacheFields.
        return new AnzeigeTodMed.TodesursacheFields.UnmittelbarTodFuehrendeKrankheit();
    }

    /**
     * Create an instance of
     * {@link PostAdresseTyp.Zustelladresse.AdressRegisterEintrag }
     */
    public PostAdresseTyp.Zustelladresse.AdressRegisterEintrag createPostAdresseTypZustelladresseAdressRegisterEintrag() {
        // Three levels of nesting: PostAdresseTyp, Zustelladresse, AdressRegisterEintrag.
        return new PostAdresseTyp.Zustelladresse.AdressRegisterEintrag();
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link String }
     * {@code >}}
     */
    @XmlElementDecl(namespace = "http://bmi.gv.at/namespace/zps/20120930", name = "Bereichskennung")
    public JAXBElement<String> createBereichskennung(String value) {
        // The third argument is the scope. Null makes the element global, matching an
        // @XmlElementDecl that sets no scope. The value may be null; the JAXBElement then reports
        // isNil() and the element is written as nil. The same holds for every wrapper below.
        return new JAXBElement<String>(_Bereichskennung_QNAME, String.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link ServerInfo }
     * {@code >}}
     */
    @XmlElementDecl(namespace = "http://bmi.gv.at/namespace/zps/20120930", name = "ServerInfo")
    public JAXBElement<ServerInfo> createServerInfo(ServerInfo value) {
        // This overloads the no-argument createServerInfo(): that one builds the bean, and this
        // one wraps an existing bean under the ServerInfo name.
        return new JAXBElement<ServerInfo>(_ServerInfo_QNAME, ServerInfo.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}
     * {@link AnzeigeTotgeburt }{@code >}}
     */
    @XmlElementDecl(namespace = "http://bmi.gv.at/namespace/zps/20120930", name = "AnzeigeTotgeburt")
    public JAXBElement<AnzeigeTotgeburt> createAnzeigeTotgeburt(AnzeigeTotgeburt value) {
        // This overloads createAnzeigeTotgeburt(): build the bean there, then wrap it here to
        // attach the element name.
        return new JAXBElement<AnzeigeTotgeburt>(_AnzeigeTotgeburt_QNAME, AnzeigeTotgeburt.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link String }
     * {@code >}}
     */
    @XmlElementDecl(namespace = "http://bmi.gv.at/namespace/zps/20120930", name = "ConversationId")
    public JAXBElement<String> createConversationId(String value) {
        return new JAXBElement<String>(_ConversationId_QNAME, String.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link String }
     * {@code >}}
     */
    @XmlElementDecl(namespace = "http://bmi.gv.at/namespace/zps/20120930", name = "BeginnFreitext")
    public JAXBElement<String> createBeginnFreitext(String value) {
        return new JAXBElement<String>(_BeginnFreitext_QNAME, String.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}
     * {@link XMLGregorianCalendar }{@code >}}
     */
    @XmlElementDecl(namespace = "http://bmi.gv.at/namespace/zps/20120930", name = "Created")
    public JAXBElement<XMLGregorianCalendar> createCreated(XMLGregorianCalendar value) {
        // The lexical form written depends on which calendar fields are set. An undefined timezone
        // writes no offset, and undefined time fields give a date-only value, so set exactly the
        // fields the receiver expects.
        return new JAXBElement<XMLGregorianCalendar>(_Created_QNAME, XMLGregorianCalendar.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link String }
     * {@code >}}
     */
    @XmlElementDecl(namespace = "http://reference.e-government.gv.at/namespace/persondata/de/20040201#", name = "Nutzungseinheit")
    @XmlJavaTypeAdapter(CollapsedStringAdapter.class)
    public JAXBElement<String> createNutzungseinheit(String value) {
        // The adapter on this method applies to the element's text when it is read. Leading and
        // trailing whitespace is dropped and each inner run of spaces, tabs or line breaks becomes
        // one space, so "  a \t b " arrives as "a b". Marshalling writes the string exactly as
        // given.
        return new JAXBElement<String>(_Nutzungseinheit_QNAME, String.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link Zpsboolean }
     * {@code >}}
     */
    @XmlElementDecl(namespace = "http://bmi.gv.at/namespace/zps/20120930", name = "Teilnamensuche")
    public JAXBElement<Zpsboolean> createTeilnamensuche(Zpsboolean value) {
        // Teilnamensuche is typed Zpsboolean, not java.lang.Boolean. Flags in this factory use one
        // type or the other and the method signature fixes which, so passing a Boolean here does
        // not compile.
        return new JAXBElement<Zpsboolean>(_Teilnamensuche_QNAME, Zpsboolean.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link String }
     * {@code >}}
     */
    @XmlElementDecl(namespace = "http://reference.e-government.gv.at/namespace/persondata/de/20040201#", name = "Postleitzahl")
    public JAXBElement<String> createPostleitzahl(String value) {
        // Postleitzahl is a String, so leading zeros are kept; an integer type would drop them.
        return new JAXBElement<String>(_Postleitzahl_QNAME, String.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}
     * {@link PersonenNameTyp }{@code >}}
     */
    @XmlElementDecl(namespace = "http://reference.e-government.gv.at/namespace/persondata/de/20040201#", name = "PersonenName")
    public JAXBElement<PersonenNameTyp> createPersonenName(PersonenNameTyp value) {
        // PersonenName wraps PersonenNameTyp in the persondata namespace. Vorname and Familienname
        // have their own elements.
        return new JAXBElement<PersonenNameTyp>(_PersonenName_QNAME, PersonenNameTyp.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}
     * {@link AnzeigeTotgeburtRequest }{@code >}}
     */
    @XmlElementDecl(namespace = "http://bmi.gv.at/namespace/zps/20120930", name = "AnzeigeTotgeburtRequest")
    public JAXBElement<AnzeigeTotgeburtRequest> createAnzeigeTotgeburtRequest(AnzeigeTotgeburtRequest value) {
        // This overloads the no-argument factory of the same name. This one only wraps, and it
        // does not create or fill the request.
        return new JAXBElement<AnzeigeTotgeburtRequest>(_AnzeigeTotgeburtRequest_QNAME, AnzeigeTotgeburtRequest.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link String }
     * {@code >}}
     */
    @XmlElementDecl(namespace = "http://bmi.gv.at/namespace/zps/20120930", name = "BeginnCode")
    public JAXBElement<String> createBeginnCode(String value) {
        return new JAXBElement<String>(_BeginnCode_QNAME, String.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link Integer }
     * {@code >}}
     */
    @XmlElementDecl(namespace = "http://bmi.gv.at/namespace/zps/20120930", name = "SaetzeBis")
    public JAXBElement<Integer> createSaetzeBis(Integer value) {
        // Integer, so only values from -2147483648 to 2147483647 can be held. Null marks the
        // element nil and must be checked before unboxing.
        return new JAXBElement<Integer>(_SaetzeBis_QNAME, Integer.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}
     * {@link DurchgefuehrtVon }{@code >}}
     */
    @XmlElementDecl(namespace = "http://bmi.gv.at/namespace/zps/20120930", name = "DurchgefuehrtVon")
    public JAXBElement<DurchgefuehrtVon> createDurchgefuehrtVon(DurchgefuehrtVon value) {
        // This overloads createDurchgefuehrtVon(); the wrapper adds the element name to an
        // existing bean.
        return new JAXBElement<DurchgefuehrtVon>(_DurchgefuehrtVon_QNAME, DurchgefuehrtVon.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link String }
     * {@code >}}
     */
    @XmlElementDecl(namespace = "http://bmi.gv.at/namespace/zps/20120930", name = "Behoerdenschluessel")
    public JAXBElement<String> createBehoerdenschluessel(String value) {
        return new JAXBElement<String>(_Behoerdenschluessel_QNAME, String.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link String }
     * {@code >}}
     */
    @XmlElementDecl(namespace = "http://bmi.gv.at/namespace/zps/20120930", name = "BehoerdenNr")
    public JAXBElement<String> createBehoerdenNr(String value) {
        return new JAXBElement<String>(_BehoerdenNr_QNAME, String.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link Boolean }
     * {@code >}}
     */
    @XmlElementDecl(namespace = "http://bmi.gv.at/namespace/zps/20120930", name = "GBDUntteil")
    public JAXBElement<Boolean> createGBDUntteil(Boolean value) {
        // Plain Boolean, unlike the Zpsboolean flags. It is written as true or false, and reading
        // also accepts 1 and 0.
        return new JAXBElement<Boolean>(_GBDUntteil_QNAME, Boolean.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link Wohnsitzqualitaet }{@code >}}
     */
    @XmlElementDecl(namespace = "http://reference.e-government.gv.at/namespace/persondata/de/20040201#", name = "Wohnsitzqualitaet")
    public JAXBElement<Wohnsitzqualitaet> createWohnsitzqualitaet(Wohnsitzqualitaet value) {
        // Wohnsitzqualitaet takes its own class, so the value must be built as that type.
        return new JAXBElement<Wohnsitzqualitaet>(_Wohnsitzqualitaet_QNAME, Wohnsitzqualitaet.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link String }
     * {@code >}}
     */
    @XmlElementDecl(namespace = "http://bmi.gv.at/namespace/zps/20120930", name = "BehoerdenBezeichnung")
    public JAXBElement<String> createBehoerdenBezeichnung(String value) {
        return new JAXBElement<String>(_BehoerdenBezeichnung_QNAME, String.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link String }
     * {@code >}}
     */
    @XmlElementDecl(namespace = "http://bmi.gv.at/namespace/zps/20120930", name = "EvidenzgemeindeGKZ")
    public JAXBElement<String> createEvidenzgemeindeGKZ(String value) {
        // EvidenzgemeindeGKZ is a String, so any leading zeros are kept as written.
        return new JAXBElement<String>(_EvidenzgemeindeGKZ_QNAME, String.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}
     * {@link XMLGregorianCalendar }{@code >}}
     */
    @XmlElementDecl(namespace = "http://bmi.gv.at/namespace/zps/20120930", name = "GeneriertAm")
    public JAXBElement<XMLGregorianCalendar> createGeneriertAm(XMLGregorianCalendar value) {
        // GeneriertAm is an XMLGregorianCalendar. Its written form follows the fields defined on
        // the calendar, as for Created.
        return new JAXBElement<XMLGregorianCalendar>(_GeneriertAm_QNAME, XMLGregorianCalendar.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link String }
     * {@code >}}
     */
    @XmlElementDecl(namespace = "http://reference.e-government.gv.at/namespace/persondata/de/20040201#", name = "Subcode")
    public JAXBElement<String> createSubcode(String value) {
        return new JAXBElement<String>(_Subcode_QNAME, String.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link EntityStatus }
     * {@code >}}
     */
    @XmlElementDecl(namespace = "http://bmi.gv.at/namespace/zps/20120930", name = "EntityStatus")
    public JAXBElement<EntityStatus> createEntityStatus(EntityStatus value) {
        // EntityStatus takes its own class, so a String cannot be passed here.
        return new JAXBElement<EntityStatus>(_EntityStatus_QNAME, EntityStatus.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}
     * {@link XMLGregorianCalendar }{@code >}}
     */
    @XmlElementDecl(namespace = "http://bmi.gv.at/namespace/zps/20120930", name = "Replaced")
    public JAXBElement<XMLGregorianCalendar> createReplaced(XMLGregorianCalendar value) {
        // Replaced is an XMLGregorianCalendar. Its written form follows the fields defined on the
        // calendar, as for Created.
        return new JAXBElement<XMLGregorianCalendar>(_Replaced_QNAME, XMLGregorianCalendar.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}
     * {@link SessionToken }{@code >}}
     */
    @XmlElementDecl(namespace = "http://bmi.gv.at/namespace/zps/20120930", name = "SessionToken")
    public JAXBElement<SessionToken> createSessionToken(SessionToken value) {
        // This overloads createSessionToken(); the wrapper adds the element name to an existing
        // bean.
        return new JAXBElement<SessionToken>(_SessionToken_QNAME, SessionToken.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link String }
     * {@code >}}
     */
    @XmlElementDecl(namespace = "http://bmi.gv.at/namespace/zps/20120930", name = "OrgTyp")
    public JAXBElement<String> createOrgTyp(String value) {
        return new JAXBElement<String>(_OrgTyp_QNAME, String.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link String }
     * {@code >}}
     */
    @XmlElementDecl(namespace = "http://reference.e-government.gv.at/namespace/persondata/de/20040201#", name = "AbstractSimpleIdentification")
    public JAXBElement<String> createAbstractSimpleIdentification(String value) {
        // AbstractSimpleIdentification is a plain String element in the persondata namespace, with
        // no adapter, so whitespace is kept.
        return new JAXBElement<String>(_AbstractSimpleIdentification_QNAME, String.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link Boolean }
     * {@code >}}
     */
    @XmlElementDecl(namespace = "http://reference.e-government.gv.at/namespace/persondata/de/20040201#", name = "Abgabestelle")
    public JAXBElement<Boolean> createAbgabestelle(Boolean value) {
        // Abgabestelle is a plain Boolean, unlike most flags in the zps namespace, which use
        // Zpsboolean.
        return new JAXBElement<Boolean>(_Abgabestelle_QNAME, Boolean.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link String }
     * {@code >}}
     */
    @XmlElementDecl(namespace = "http://reference.e-government.gv.at/namespace/persondata/de/20040201/zps#", name = "Geschlechtsname")
    public JAXBElement<String> createGeschlechtsname(String value) {
        // Geschlechtsname is in the zps-extended persondata namespace, not the plain one. Its
        // QName must keep that namespace.
        return new JAXBElement<String>(_Geschlechtsname_QNAME, String.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link String }
     * {@code >}}
     */
    @XmlElementDecl(namespace = "http://bmi.gv.at/namespace/zps/20120930", name = "Text")
    public JAXBElement<String> createText(String value) {
        return new JAXBElement<String>(_Text_QNAME, String.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link String }
     * {@code >}}
     */
    @XmlElementDecl(namespace = "http://reference.e-government.gv.at/namespace/persondata/de/20040201/zps#", name = "Geburtsstaatcode")
    public JAXBElement<String> createGeburtsstaatcode(String value) {
        // Geburtsstaatcode is in the zps-extended namespace, while Staatscode is in the plain
        // persondata namespace. The two elements are distinct.
        return new JAXBElement<String>(_Geburtsstaatcode_QNAME, String.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link String }
     * {@code >}}
     */
    @XmlElementDecl(namespace = "http://reference.e-government.gv.at/namespace/persondata/de/20040201#", name = "Vorname")
    public JAXBElement<String> createVorname(String value) {
        return new JAXBElement<String>(_Vorname_QNAME, String.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link String }
     * {@code >}}
     */
    @XmlElementDecl(namespace = "http://bmi.gv.at/namespace/zps/20120930", name = "Vorgang")
    public JAXBElement<String> createVorgang(String value) {
        return new JAXBElement<String>(_Vorgang_QNAME, String.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link Integer }
     * {@code >}}
     */
    @XmlElementDecl(namespace = "http://bmi.gv.at/namespace/zps/20120930", name = "GefundeneSaetze")
    public JAXBElement<Integer> createGefundeneSaetze(Integer value) {
        // GefundeneSaetze is an Integer count. A nil element gives null, which must be handled
        // before unboxing.
        return new JAXBElement<Integer>(_GefundeneSaetze_QNAME, Integer.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link String }
     * {@code >}}
     */
    @XmlElementDecl(namespace = "http://reference.e-government.gv.at/namespace/persondata/de/20040201#", name = "Bekenntnis")
    @XmlJavaTypeAdapter(CollapsedStringAdapter.class)
    public JAXBElement<String> createBekenntnis(String value) {
        // This uses the same collapsing adapter as Nutzungseinheit. Text read back is trimmed and
        // inner whitespace runs shrink to single spaces; a value set in code is written unchanged.
        return new JAXBElement<String>(_Bekenntnis_QNAME, String.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link String }
     * {@code >}}
     */
    @XmlElementDecl(namespace = "http://bmi.gv.at/namespace/zps/20120930", name = "CollapsedString")
    public JAXBElement<String> createCollapsedString(String value) {
        // This method carries no @XmlJavaTypeAdapter, so whitespace in this element's text is kept
        // as read, unlike the elements that use CollapsedStringAdapter.
        return new JAXBElement<String>(_CollapsedString_QNAME, String.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link String }
     * {@code >}}
     */
    @XmlElementDecl(namespace = "http://bmi.gv.at/namespace/zps/20120930", name = "Bezugsfeld")
    public JAXBElement<String> createBezugsfeld(String value) {
        return new JAXBElement<String>(_Bezugsfeld_QNAME, String.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link String }
     * {@code >}}
     */
    @XmlElementDecl(namespace = "http://bmi.gv.at/namespace/zps/20120930", name = "ErrorMessage")
    public JAXBElement<String> createErrorMessage(String value) {
        // ErrorMessage is a String with no adapter, so line breaks and spacing in the text are
        // kept as read.
        return new JAXBElement<String>(_ErrorMessage_QNAME, String.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}
     * {@link SourceSystem }{@code >}}
     */
    @XmlElementDecl(namespace = "http://bmi.gv.at/namespace/zps/20120930", name = "SourceSystem")
    public JAXBElement<SourceSystem> createSourceSystem(SourceSystem value) {
        // SourceSystem takes its own class, so a String cannot be passed here.
        return new JAXBElement<SourceSystem>(_SourceSystem_QNAME, SourceSystem.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link String }
     * {@code >}}
     */
    @XmlElementDecl(namespace = "http://reference.e-government.gv.at/namespace/persondata/de/20040201#", name = "InternationalerLaendercode")
    public JAXBElement<String> createInternationalerLaendercode(String value) {
        return new JAXBElement<String>(_InternationalerLaendercode_QNAME, String.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link String }
     * {@code >}}
     */
    @XmlElementDecl(namespace = "http://bmi.gv.at/namespace/zps/20120930", name = "SonstigeAngaben")
    public JAXBElement<String> createSonstigeAngaben(String value) {
        return new JAXBElement<String>(_SonstigeAngaben_QNAME, String.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link String }
     * {@code >}}
     */
    @XmlElementDecl(namespace = "http://bmi.gv.at/namespace/zps/20120930", name = "GbdEigenschaft")
    public JAXBElement<String> createGbdEigenschaft(String value) {
        return new JAXBElement<String>(_GbdEigenschaft_QNAME, String.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link String }
     * {@code >}}
     */
    @XmlElementDecl(namespace = "http://reference.e-government.gv.at/namespace/persondata/de/20040201#", name = "Staatsname")
    @XmlJavaTypeAdapter(CollapsedStringAdapter.class)
    public JAXBElement<String> createStaatsname(String value) {
        // Staatsname is collapsed on reading, unlike StaatsnameDE, StaatsnameEN and StaatsnameFR.
        // Those carry no adapter and keep their whitespace exactly as read.
        return new JAXBElement<String>(_Staatsname_QNAME, String.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link String }
     * {@code >}}
     */
    @XmlElementDecl(namespace = "http://reference.e-government.gv.at/namespace/persondata/de/20040201#", name = "Strassenname")
    public JAXBElement<String> createStrassenname(String value) {
        return new JAXBElement<String>(_Strassenname_QNAME, String.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link String }
     * {@code >}}
     */
    @XmlElementDecl(namespace = "http://bmi.gv.at/namespace/zps/20120930", name = "OeStbStatus")
    public JAXBElement<String> createOeStbStatus(String value) {
        return new JAXBElement<String>(_OeStbStatus_QNAME, String.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link Long }
     * {@code >}}
     */
    @XmlElementDecl(namespace = "http://bmi.gv.at/namespace/zps/20120930", name = "fkMutter")
    public JAXBElement<Long> createFkMutter(Long value) {
        // The type is Long rather than long, so the element can be nil. A value read back must be
        // null-checked before unboxing, or it throws NullPointerException. Values are limited to
        // the signed 64-bit range.
        return new JAXBElement<Long>(_FkMutter_QNAME, Long.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link Integer }
     * {@code >}}
     */
    @XmlElementDecl(namespace = "http://bmi.gv.at/namespace/zps/20120930", name = "SaetzeVon")
    public JAXBElement<Integer> createSaetzeVon(Integer value) {
        // Integer like SaetzeBis. Nothing here checks that SaetzeVon is not above SaetzeBis, or
        // that either is positive; any int, or null, is wrapped as given.
        return new JAXBElement<Integer>(_SaetzeVon_QNAME, Integer.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link String }
     * {@code >}}
     */
    @XmlElementDecl(namespace = "http://bmi.gv.at/namespace/zps/20120930", name = "Provinz")
    public JAXBElement<String> createProvinz(String value) {
        return new JAXBElement<String>(_Provinz_QNAME, String.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link String }
     * {@code >}}
     */
    @XmlElementDecl(namespace = "http://bmi.gv.at/namespace/zps/20120930", name = "SKZ")
    public JAXBElement<String> createSKZ(String value) {
        // SKZ is a plain String. No format check happens on this path.
        return new JAXBElement<String>(_SKZ_QNAME, String.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link String }
     * {@code >}}
     */
    @XmlElementDecl(namespace = "http://reference.e-government.gv.at/namespace/persondata/de/20040201/zps#", name = "Geburtsname")
    public JAXBElement<String> createGeburtsname(String value) {
        // Geburtsname is in the zps-extended namespace, like Geschlechtsname and Sonstigername.
        return new JAXBElement<String>(_Geburtsname_QNAME, String.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link String }
     * {@code >}}
     */
    @XmlElementDecl(namespace = "http://bmi.gv.at/namespace/zps/20120930", name = "GrundFreitext")
    public JAXBElement<String> createGrundFreitext(String value) {
        return new JAXBElement<String>(_GrundFreitext_QNAME, String.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link String }
     * {@code >}}
     */
    @XmlElementDecl(namespace = "http://bmi.gv.at/namespace/zps/20120930", name = "HauptIdent")
    @XmlJavaTypeAdapter(CollapsedStringAdapter.class)
    public JAXBElement<String> createHauptIdent(String value) {
        // HauptIdent is collapsed on reading. When comparing a read value with stored text, the
        // stored side must be trimmed and single-spaced too, or identifiers that look the same
        // will not match.
        return new JAXBElement<String>(_HauptIdent_QNAME, String.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}
     * {@link BundeslandTyp }{@code >}
     */
    @XmlElementDecl(namespace = "http://reference.e-government.gv.at/namespace/persondata/de/20040201#", name = "Bundesland")
    public JAXBElement<BundeslandTyp> createBundesland(BundeslandTyp value) {
        // Bundesland takes BundeslandTyp, while Geburtsbundesland is a collapsed String. This
        // factory offers no conversion between the two.
        return new JAXBElement<BundeslandTyp>(_Bundesland_QNAME, BundeslandTyp.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link String }
     * {@code >}}
     */
    @XmlElementDecl(namespace = "http://bmi.gv.at/namespace/zps/20120930", name = "StaatsangZumZeitpunkt")
    public JAXBElement<String> createStaatsangZumZeitpunkt(String value) {
        return new JAXBElement<String>(_StaatsangZumZeitpunkt_QNAME, String.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link String }
     * {@code >}}
     */
    @XmlElementDecl(namespace = "http://reference.e-government.gv.at/namespace/persondata/de/20040201#", name = "Sterbedatum")
    public JAXBElement<String> createSterbedatum(String value) {
        // Sterbedatum is a String, not an XMLGregorianCalendar, so no date parsing or formatting
        // happens on this path. The text is written exactly as given and returned exactly as read.
        return new JAXBElement<String>(_Sterbedatum_QNAME, String.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}
     * {@link XMLGregorianCalendar }{@code >}}
     */
    @XmlElementDecl(namespace = "http://bmi.gv.at/namespace/zps/20120930", name = "GueltigBis")
    public JAXBElement<XMLGregorianCalendar> createGueltigBis(XMLGregorianCalendar value) {
        // GueltigBis is an XMLGregorianCalendar. Nothing here checks that it is not before
        // GueltigVon.
        return new JAXBElement<XMLGregorianCalendar>(_GueltigBis_QNAME, XMLGregorianCalendar.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link Zpsboolean }
     * {@code >}}
     */
    @XmlElementDecl(namespace = "http://bmi.gv.at/namespace/zps/20120930", name = "EingeschraenkteHistorie")
    public JAXBElement<Zpsboolean> createEingeschraenkteHistorie(Zpsboolean value) {
        return new JAXBElement<Zpsboolean>(_EingeschraenkteHistorie_QNAME, Zpsboolean.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link String }
     * {@code >}}
     */
    @XmlElementDecl(namespace = "http://reference.e-government.gv.at/namespace/persondata/de/20040201/zps#", name = "GeburtsGKZ")
    public JAXBElement<String> createGeburtsGKZ(String value) {
        // GeburtsGKZ is in the zps-extended namespace. Gemeindekennziffer is its plain persondata
        // counterpart by name only.
        return new JAXBElement<String>(_GeburtsGKZ_QNAME, String.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link String }
     * {@code >}}
     */
    @XmlElementDecl(namespace = "http://reference.e-government.gv.at/namespace/persondata/de/20040201#", name = "StaatsnameFR")
    public JAXBElement<String> createStaatsnameFR(String value) {
        // StaatsnameFR has no collapsing adapter, unlike Staatsname, so whitespace read from XML
        // is kept.
        return new JAXBElement<String>(_StaatsnameFR_QNAME, String.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link String }
     * {@code >}}
     */
    @XmlElementDecl(namespace = "http://reference.e-government.gv.at/namespace/persondata/de/20040201/zps#", name = "GemeinsamerFamilienname")
    public JAXBElement<String> createGemeinsamerFamilienname(String value) {
        // GemeinsamerFamilienname is in the zps-extended namespace and is a String, unlike the
        // Familienname element.
        return new JAXBElement<String>(_GemeinsamerFamilienname_QNAME, String.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link Zpsboolean }
     * {@code >}}
     */
    @XmlElementDecl(namespace = "http://bmi.gv.at/namespace/zps/20120930", name = "Abgeschlossen")
    public JAXBElement<Zpsboolean> createAbgeschlossen(Zpsboolean value) {
        return new JAXBElement<Zpsboolean>(_Abgeschlossen_QNAME, Zpsboolean.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link String }
     * {@code >}}
     */
    @XmlElementDecl(namespace = "http://bmi.gv.at/namespace/zps/20120930", name = "Geburtszeit")
    public JAXBElement<String> createGeburtszeit(String value) {
        // Geburtszeit is a String, so no time parsing happens here and any text is passed through
        // unchanged.
        return new JAXBElement<String>(_Geburtszeit_QNAME, String.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link String }
     * {@code >}}
     */
    @XmlElementDecl(namespace = "http://bmi.gv.at/namespace/zps/20120930", name = "GemeindeNr")
    public JAXBElement<String> createGemeindeNr(String value) {
        // GemeindeNr is a String in the zps namespace, separate from Gemeindekennziffer in the
        // persondata namespace.
        return new JAXBElement<String>(_GemeindeNr_QNAME, String.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link Long }
     * {@code >}}
     */
    @XmlElementDecl(namespace = "http://bmi.gv.at/namespace/zps/20120930", name = "fkWahlvater")
    public JAXBElement<Long> createFkWahlvater(Long value) {
        // Long, like the other fk elements. A nil element yields a null value, so check it before
        // unboxing.
        return new JAXBElement<Long>(_FkWahlvater_QNAME, Long.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link Zpsboolean }
     * {@code >}}
     */
    @XmlElementDecl(namespace = "http://bmi.gv.at/namespace/zps/20120930", name = "NurAktuelle")
    public JAXBElement<Zpsboolean> createNurAktuelle(Zpsboolean value) {
        return new JAXBElement<Zpsboolean>(_NurAktuelle_QNAME, Zpsboolean.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link String }
     * {@code >}}
     */
    @XmlElementDecl(namespace = "http://reference.e-government.gv.at/namespace/persondata/de/20040201#", name = "Geburtsbundesland")
    @XmlJavaTypeAdapter(CollapsedStringAdapter.class)
    public JAXBElement<String> createGeburtsbundesland(String value) {
        // Geburtsbundesland is collapsed on reading like Staatsname, so "  x  " read from XML
        // comes back as "x". It is a String here, whereas Bundesland takes BundeslandTyp.
        return new JAXBElement<String>(_Geburtsbundesland_QNAME, String.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link String }
     * {@code >}}
     */
    @XmlElementDecl(namespace = "http://bmi.gv.at/namespace/zps/20120930", name = "Benutzer")
    public JAXBElement<String> createBenutzer(String value) {
        return new JAXBElement<String>(_Benutzer_QNAME, String.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link String }
     * {@code >}}
     */
    @XmlElementDecl(namespace = "http://reference.e-government.gv.at/namespace/persondata/de/20040201#", name = "OrtschaftZweisprachig")
    public JAXBElement<String> createOrtschaftZweisprachig(String value) {
        return new JAXBElement<String>(_OrtschaftZweisprachig_QNAME, String.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link String }
     * {@code >}}
     */
    @XmlElementDecl(namespace = "http://bmi.gv.at/namespace/zps/20120930", name = "Status")
    public JAXBElement<String> createStatus(String value) {
        return new JAXBElement<String>(_Status_QNAME, String.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link Zpsboolean }
     * {@code >}}
     */
    @XmlElementDecl(namespace = "http://bmi.gv.at/namespace/zps/20120930", name = "Historisch")
    public JAXBElement<Zpsboolean> createHistorisch(Zpsboolean value) {
        return new JAXBElement<Zpsboolean>(_Historisch_QNAME, Zpsboolean.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link String }
     * {@code >}}
     */
    @XmlElementDecl(namespace = "http://bmi.gv.at/namespace/zps/20120930", name = "TransactionId")
    public JAXBElement<String> createTransactionId(String value) {
        // TransactionId is a String, while ServerTransaktionNr is a BigInteger. The two are not
        // interchangeable.
        return new JAXBElement<String>(_TransactionId_QNAME, String.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link String }
     * {@code >}}
     */
    @XmlElementDecl(namespace = "http://reference.e-government.gv.at/namespace/persondata/de/20040201#", name = "Orientierungsnummer")
    public JAXBElement<String> createOrientierungsnummer(String value) {
        return new JAXBElement<String>(_Orientierungsnummer_QNAME, String.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link Long }
     * {@code >}}
     */
    @XmlElementDecl(namespace = "http://bmi.gv.at/namespace/zps/20120930", name = "fkLeiblicherVater")
    public JAXBElement<Long> createFkLeiblicherVater(Long value) {
        // Long, like the other fk elements. Null marks the element nil; unboxing a null throws
        // NullPointerException.
        return new JAXBElement<Long>(_FkLeiblicherVater_QNAME, Long.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link BigInteger }
     * {@code >}}
     */
    @XmlElementDecl(namespace = "http://bmi.gv.at/namespace/zps/20120930", name = "ServerTransaktionNr")
    public JAXBElement<BigInteger> createServerTransaktionNr(BigInteger value) {
        // BigInteger has no fixed width, so ServerTransaktionNr values beyond the range of long
        // still round-trip without overflow, unlike the Long and Integer elements here.
        return new JAXBElement<BigInteger>(_ServerTransaktionNr_QNAME, BigInteger.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link Zpsboolean }
     * {@code >}}
     */
    @XmlElementDecl(namespace = "http://bmi.gv.at/namespace/zps/20120930", name = "Verfahrenssubtyp")
    public JAXBElement<Zpsboolean> createVerfahrenssubtyp(Zpsboolean value) {
        // Verfahrenssubtyp takes a Zpsboolean, while Verfahrenstyp takes the Verfahrenstyp class.
        // The two elements do not share a value type.
        return new JAXBElement<Zpsboolean>(_Verfahrenssubtyp_QNAME, Zpsboolean.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}
     * {@link XMLGregorianCalendar }{@code >}}
     */
    @XmlElementDecl(namespace = "http://bmi.gv.at/namespace/zps/20120930", name = "Stichtag")
    public JAXBElement<XMLGregorianCalendar> createStichtag(XMLGregorianCalendar value) {
        // Stichtag is an XMLGregorianCalendar. Leaving the time fields undefined writes a pure
        // date.
        return new JAXBElement<XMLGregorianCalendar>(_Stichtag_QNAME, XMLGregorianCalendar.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link EntityInfo }
     * {@code >}}
     */
    @XmlElementDecl(namespace = "http://bmi.gv.at/namespace/zps/20120930", name = "EntityInfo")
    public JAXBElement<EntityInfo> createEntityInfo(EntityInfo value) {
        // This overloads createEntityInfo(); the wrapper adds the element name to an existing
        // bean.
        return new JAXBElement<EntityInfo>(_EntityInfo_QNAME, EntityInfo.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link String }
     * {@code >}}
     */
    @XmlElementDecl(namespace = "http://bmi.gv.at/namespace/zps/20120930", name = "Evidenzgemeinde")
    public JAXBElement<String> createEvidenzgemeinde(String value) {
        return new JAXBElement<String>(_Evidenzgemeinde_QNAME, String.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link Boolean }
     * {@code >}}
     */
    @XmlElementDecl(namespace = "http://bmi.gv.at/namespace/zps/20120930", name = "Beendigung")
    public JAXBElement<Boolean> createBeendigung(Boolean value) {
        // Beendigung is a plain Boolean, unlike most flags in the zps namespace, which use
        // Zpsboolean.
        return new JAXBElement<Boolean>(_Beendigung_QNAME, Boolean.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link String }
     * {@code >}}
     */
    @XmlElementDecl(namespace = "http://reference.e-government.gv.at/namespace/persondata/de/20040201#", name = "Adresscode")
    public JAXBElement<String> createAdresscode(String value) {
        return new JAXBElement<String>(_Adresscode_QNAME, String.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link BehoerdeRolle }{@code >}}
     */
    @XmlElementDecl(namespace = "http://bmi.gv.at/namespace/zps/20120930", name = "BehoerdeRolle")
    public JAXBElement<BehoerdeRolle> createBehoerdeRolle(BehoerdeRolle value) {
        // BehoerdeRolle takes its own class, separate from Behoerde and BehoerdeUnscharfRwk.
        return new JAXBElement<BehoerdeRolle>(_BehoerdeRolle_QNAME, BehoerdeRolle.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link Anzeigender }
     * {@code >}}
     */
    @XmlElementDecl(namespace = "http://bmi.gv.at/namespace/zps/20120930", name = "Anzeigender")
    public JAXBElement<Anzeigender> createAnzeigender(Anzeigender value) {
        // This overloads createAnzeigender(); the wrapper adds the element name to an existing
        // bean.
        return new JAXBElement<Anzeigender>(_Anzeigender_QNAME, Anzeigender.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link String }
     * {@code >}}
     */
    @XmlElementDecl(namespace = "http://reference.e-government.gv.at/namespace/persondata/de/20040201/zps#", name = "Sonstigername")
    public JAXBElement<String> createSonstigername(String value) {
        // Sonstigername is in the zps-extended namespace.
        return new JAXBElement<String>(_Sonstigername_QNAME, String.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}
     * {@link BehoerdeUnscharfRwk }{@code >}}
     */
    @XmlElementDecl(namespace = "http://bmi.gv.at/namespace/zps/20120930", name = "BehoerdeUnscharfRwk")
    public JAXBElement<BehoerdeUnscharfRwk> createBehoerdeUnscharfRwk(BehoerdeUnscharfRwk value) {
        // This overloads createBehoerdeUnscharfRwk(); the wrapper adds the element name to an
        // existing bean.
        return new JAXBElement<BehoerdeUnscharfRwk>(_BehoerdeUnscharfRwk_QNAME, BehoerdeUnscharfRwk.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link String }
     * {@code >}}
     */
    @XmlElementDecl(namespace = "http://bmi.gv.at/namespace/zps/20120930", name = "BeginnText")
    public JAXBElement<String> createBeginnText(String value) {
        return new JAXBElement<String>(_BeginnText_QNAME, String.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link String }
     * {@code >}}
     */
    @XmlElementDecl(namespace = "http://reference.e-government.gv.at/namespace/persondata/de/20040201#", name = "StaatsnameEN")
    public JAXBElement<String> createStaatsnameEN(String value) {
        // StaatsnameEN has no collapsing adapter, unlike Staatsname, so whitespace read from XML
        // is kept.
        return new JAXBElement<String>(_StaatsnameEN_QNAME, String.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link String }
     * {@code >}}
     */
    @XmlElementDecl(namespace = "http://reference.e-government.gv.at/namespace/persondata/de/20040201#", name = "Region")
    public JAXBElement<String> createRegion(String value) {
        return new JAXBElement<String>(_Region_QNAME, String.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link Behoerde }
     * {@code >}}
     */
    @XmlElementDecl(namespace = "http://bmi.gv.at/namespace/zps/20120930", name = "Behoerde")
    public JAXBElement<Behoerde> createBehoerde(Behoerde value) {
        // This overloads createBehoerde(); the wrapper adds the element name to an existing bean.
        return new JAXBElement<Behoerde>(_Behoerde_QNAME, Behoerde.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link String }
     * {@code >}}
     */
    @XmlElementDecl(namespace = "http://bmi.gv.at/namespace/zps/20120930", name = "MigStatus")
    public JAXBElement<String> createMigStatus(String value) {
        return new JAXBElement<String>(_MigStatus_QNAME, String.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link Familienname }
     * {@code >}}
     */
    @XmlElementDecl(namespace = "http://reference.e-government.gv.at/namespace/persondata/de/20040201#", name = "Familienname")
    public JAXBElement<Familienname> createFamilienname(Familienname value) {
        // This wraps the Familienname class, while FamiliennameRestricted and
        // GemeinsamerFamilienname are plain Strings. The names are alike but the types are not.
        return new JAXBElement<Familienname>(_Familienname_QNAME, Familienname.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link Zpsboolean }
     * {@code >}}
     */
    @XmlElementDecl(namespace = "http://bmi.gv.at/namespace/zps/20120930", name = "Totgeburt")
    public JAXBElement<Zpsboolean> createTotgeburt(Zpsboolean value) {
        return new JAXBElement<Zpsboolean>(_Totgeburt_QNAME, Zpsboolean.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link String }
     * {@code >}}
     */
    @XmlElementDecl(namespace = "http://bmi.gv.at/namespace/zps/20120930", name = "MigText")
    public JAXBElement<String> createMigText(String value) {
        return new JAXBElement<String>(_MigText_QNAME, String.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link Message }
     * {@code >}}
     */
    @XmlElementDecl(namespace = "http://bmi.gv.at/namespace/zps/20120930", name = "Message")
    public JAXBElement<Message> createMessage(Message value) {
        // This overloads createMessage(). The element name is Message in the zps namespace.
        return new JAXBElement<Message>(_Message_QNAME, Message.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link AnzeigeTod }
     * {@code >}}
     */
    @XmlElementDecl(namespace = "http://bmi.gv.at/namespace/zps/20120930", name = "AnzeigeTod")
    public JAXBElement<AnzeigeTod> createAnzeigeTod(AnzeigeTod value) {
        // This overloads createAnzeigeTod(); the wrapper adds the element name to an existing
        // bean.
        return new JAXBElement<AnzeigeTod>(_AnzeigeTod_QNAME, AnzeigeTod.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link String }
     * {@code >}}
     */
    @XmlElementDecl(namespace = "http://bmi.gv.at/namespace/zps/20120930", name = "ADRRefkey")
    public JAXBElement<String> createADRRefkey(String value) {
        // ADRRefkey is a String, so leading zeros or other formatting survive unchanged in both
        // directions.
        return new JAXBElement<String>(_ADRRefkey_QNAME, String.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link AnzeigeTodMed }
     * {@code >}}
     */
    @XmlElementDecl(namespace = "http://bmi.gv.at/namespace/zps/20120930", name = "AnzeigeTodMed")
    public JAXBElement<AnzeigeTodMed> createAnzeigeTodMed(AnzeigeTodMed value) {
        // This overloads createAnzeigeTodMed(); the wrapper adds the element name to an existing
        // bean.
        return new JAXBElement<AnzeigeTodMed>(_AnzeigeTodMed_QNAME, AnzeigeTodMed.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link Long }
     * {@code >}}
     */
    @XmlElementDecl(namespace = "http://bmi.gv.at/namespace/zps/20120930", name = "fkWahlmutter")
    public JAXBElement<Long> createFkWahlmutter(Long value) {
        // Long, like the other fk elements. Null is accepted and marks the element nil.
        return new JAXBElement<Long>(_FkWahlmutter_QNAME, Long.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}
     * {@link AnzeigeGeburtRequest }{@code >}}
     */
    @XmlElementDecl(namespace = "http://bmi.gv.at/namespace/zps/20120930", name = "AnzeigeGeburtRequest")
    public JAXBElement<AnzeigeGeburtRequest> createAnzeigeGeburtRequest(AnzeigeGeburtRequest value) {
        // This overloads createAnzeigeGeburtRequest(); the wrapper adds the element name to an
        // existing bean.
        return new JAXBElement<AnzeigeGeburtRequest>(_AnzeigeGeburtRequest_QNAME, AnzeigeGeburtRequest.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}
     * {@link AnzeigePersonTyp }{@code >}}
     */
    @XmlElementDecl(namespace = "http://bmi.gv.at/namespace/zps/20120930", name = "Hinterbliebener")
    public JAXBElement<AnzeigePersonTyp> createHinterbliebener(AnzeigePersonTyp value) {
        // The element name differs from its value type: Hinterbliebener holds an AnzeigePersonTyp.
        // Choosing this method is what names the element; the value alone does not.
        return new JAXBElement<AnzeigePersonTyp>(_Hinterbliebener_QNAME, AnzeigePersonTyp.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link String }
     * {@code >}}
     */
    @XmlElementDecl(namespace = "http://reference.e-government.gv.at/namespace/persondata/de/20040201#", name = "StaatsnameDE")
    public JAXBElement<String> createStaatsnameDE(String value) {
        // StaatsnameDE has no collapsing adapter, unlike Staatsname, so whitespace read from XML
        // is kept.
        return new JAXBElement<String>(_StaatsnameDE_QNAME, String.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link String }
     * {@code >}}
     */
    @XmlElementDecl(namespace = "http://bmi.gv.at/namespace/zps/20120930", name = "MigId")
    public JAXBElement<String> createMigId(String value) {
        return new JAXBElement<String>(_MigId_QNAME, String.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link String }
     * {@code >}}
     */
    @XmlElementDecl(namespace = "http://bmi.gv.at/namespace/zps/20120930", name = "Berichtigung")
    public JAXBElement<String> createBerichtigung(String value) {
        return new JAXBElement<String>(_Berichtigung_QNAME, String.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link Long }
     * {@code >}}
     */
    @XmlElementDecl(namespace = "http://bmi.gv.at/namespace/zps/20120930", name = "fkLeiblicheMutter")
    public JAXBElement<Long> createFkLeiblicheMutter(Long value) {
        // Long, like the other fk elements. Null is accepted and marks the element nil.
        return new JAXBElement<Long>(_FkLeiblicheMutter_QNAME, Long.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link Integer }
     * {@code >}}
     */
    @XmlElementDecl(namespace = "http://bmi.gv.at/namespace/zps/20120930", name = "Number")
    public JAXBElement<Integer> createNumber(Integer value) {
        // Number is an Integer, despite the name. It is not a java.lang.Number, and values beyond
        // the int range cannot be held.
        return new JAXBElement<Integer>(_Number_QNAME, Integer.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link Zpsboolean }
     * {@code >}}
     */
    @XmlElementDecl(namespace = "http://bmi.gv.at/namespace/zps/20120930", name = "AusgeblendeteSaetze")
    public JAXBElement<Zpsboolean> createAusgeblendeteSaetze(Zpsboolean value) {
        return new JAXBElement<Zpsboolean>(_AusgeblendeteSaetze_QNAME, Zpsboolean.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link GeschlechtTyp }{@code >}}
     */
    @XmlElementDecl(namespace = "http://reference.e-government.gv.at/namespace/persondata/de/20040201#", name = "Geschlecht")
    public JAXBElement<GeschlechtTyp> createGeschlecht(GeschlechtTyp value) {
        // Geschlecht takes a GeschlechtTyp, not a String, so the value must be built as that type.
        return new JAXBElement<GeschlechtTyp>(_Geschlecht_QNAME, GeschlechtTyp.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link String }
     * {@code >}}
     */
    @XmlElementDecl(namespace = "http://bmi.gv.at/namespace/zps/20120930", name = "GBRRefkey")
    public JAXBElement<String> createGBRRefkey(String value) {
        // GBRRefkey is a String, so leading zeros or other formatting survive unchanged in both
        // directions.
        return new JAXBElement<String>(_GBRRefkey_QNAME, String.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link String }
     * {@code >}}
     */
    @XmlElementDecl(namespace = "http://reference.e-government.gv.at/namespace/persondata/de/20040201#", name = "Staatscode")
    public JAXBElement<String> createStaatscode(String value) {
        return new JAXBElement<String>(_Staatscode_QNAME, String.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link String }
     * {@code >}}
     */
    @XmlElementDecl(namespace = "http://bmi.gv.at/namespace/zps/20120930", name = "Hofname")
    public JAXBElement<String> createHofname(String value) {
        return new JAXBElement<String>(_Hofname_QNAME, String.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}
     * {@link Verfahrensbezeichnung }{@code >}}
     */
    @XmlElementDecl(namespace = "http://bmi.gv.at/namespace/zps/20120930", name = "Verfahrensbezeichnung")
    public JAXBElement<Verfahrensbezeichnung> createVerfahrensbezeichnung(Verfahrensbezeichnung value) {
        // Verfahrensbezeichnung takes its own class, not a String, although its name reads like
        // plain text.
        return new JAXBElement<Verfahrensbezeichnung>(_Verfahrensbezeichnung_QNAME, Verfahrensbezeichnung.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link Integer }
     * {@code >}}
     */
    @XmlElementDecl(namespace = "http://bmi.gv.at/namespace/zps/20120930", name = "AnzahlSaetze")
    public JAXBElement<Integer> createAnzahlSaetze(Integer value) {
        // AnzahlSaetze is an Integer, so the same int range and null rule apply as for SaetzeVon
        // and SaetzeBis.
        return new JAXBElement<Integer>(_AnzahlSaetze_QNAME, Integer.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}
     * {@link XMLGregorianCalendar }{@code >}}
     */
    @XmlElementDecl(namespace = "http://bmi.gv.at/namespace/zps/20120930", name = "GueltigVon")
    public JAXBElement<XMLGregorianCalendar> createGueltigVon(XMLGregorianCalendar value) {
        // GueltigVon is an XMLGregorianCalendar. This factory does not relate it to GueltigBis.
        return new JAXBElement<XMLGregorianCalendar>(_GueltigVon_QNAME, XMLGregorianCalendar.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link String }
     * {@code >}}
     */
    @XmlElementDecl(namespace = "http://bmi.gv.at/namespace/zps/20120930", name = "VerfahrenOrgKurz")
    public JAXBElement<String> createVerfahrenOrgKurz(String value) {
        return new JAXBElement<String>(_VerfahrenOrgKurz_QNAME, String.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link Integer }
     * {@code >}}
     */
    @XmlElementDecl(namespace = "http://bmi.gv.at/namespace/zps/20120930", name = "PositionRufname")
    public JAXBElement<Integer> createPositionRufname(Integer value) {
        // PositionRufname is an Integer. This factory applies no range check, so zero or negative
        // positions are wrapped as given.
        return new JAXBElement<Integer>(_PositionRufname_QNAME, Integer.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link String }
     * {@code >}}
     */
    @XmlElementDecl(namespace = "http://reference.e-government.gv.at/namespace/persondata/de/20040201/zps#", name = "Fremdername")
    public JAXBElement<String> createFremdername(String value) {
        // Fremdername is in the zps-extended namespace.
        return new JAXBElement<String>(_Fremdername_QNAME, String.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link String }
     * {@code >}}
     */
    @XmlElementDecl(namespace = "http://bmi.gv.at/namespace/zps/20120930", name = "NtzArt")
    public JAXBElement<String> createNtzArt(String value) {
        return new JAXBElement<String>(_NtzArt_QNAME, String.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link Suchoptionen }
     * {@code >}}
     */
    @XmlElementDecl(namespace = "http://bmi.gv.at/namespace/zps/20120930", name = "Suchoptionen")
    public JAXBElement<Suchoptionen> createSuchoptionen(Suchoptionen value) {
        // This overloads createSuchoptionen(); the wrapper adds the element name to an existing
        // bean.
        return new JAXBElement<Suchoptionen>(_Suchoptionen_QNAME, Suchoptionen.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link Zpsboolean }
     * {@code >}}
     */
    @XmlElementDecl(namespace = "http://bmi.gv.at/namespace/zps/20120930", name = "StaatsangehoerigkeitLautAngabe")
    public JAXBElement<Zpsboolean> createStaatsangehoerigkeitLautAngabe(Zpsboolean value) {
        // This is a Zpsboolean flag, not a nationality value; compare Staatsangehoerigkeit, which
        // takes StaatsangehoerigkeitTyp.
        return new JAXBElement<Zpsboolean>(_StaatsangehoerigkeitLautAngabe_QNAME, Zpsboolean.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link Zpsboolean }
     * {@code >}}
     */
    @XmlElementDecl(namespace = "http://bmi.gv.at/namespace/zps/20120930", name = "NurSonstigeName")
    public JAXBElement<Zpsboolean> createNurSonstigeName(Zpsboolean value) {
        return new JAXBElement<Zpsboolean>(_NurSonstigeName_QNAME, Zpsboolean.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link Organisation }
     * {@code >}}
     */
    @XmlElementDecl(namespace = "http://bmi.gv.at/namespace/zps/20120930", name = "Organisation")
    public JAXBElement<Organisation> createOrganisation(Organisation value) {
        // This overloads createOrganisation(); the wrapper adds the element name to an existing
        // bean.
        return new JAXBElement<Organisation>(_Organisation_QNAME, Organisation.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link PostAdresseTyp }{@code >}}
     */
    @XmlElementDecl(namespace = "http://reference.e-government.gv.at/namespace/persondata/de/20040201#", name = "PostAdresse", substitutionHeadNamespace = "http://reference.e-government.gv.at/namespace/persondata/de/20040201#", substitutionHeadName = "Address")
    public JAXBElement<PostAdresseTyp> createPostAdresse(PostAdresseTyp value) {
        // PostAdresse is declared as a member of the substitution group headed by Address, so a
        // PostAdresse element is accepted wherever Address is allowed. The name written comes from
        // _PostAdresse_QNAME. Wrapping the same data through createAddress would put Address on
        // the wire instead. On reading, the JAXBElement keeps the PostAdresse name, so code that
        // switches on element names must expect both.
        return new JAXBElement<PostAdresseTyp>(_PostAdresse_QNAME, PostAdresseTyp.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}
     * {@link VerfahrensDatenTyp }{@code >}}
     */
    @XmlElementDecl(namespace = "http://bmi.gv.at/namespace/zps/20120930", name = "VerfahrensDatenTyp")
    public JAXBElement<VerfahrensDatenTyp> createVerfahrensDatenTyp(VerfahrensDatenTyp value) {
        return new JAXBElement<VerfahrensDatenTyp>(_VerfahrensDatenTyp_QNAME, VerfahrensDatenTyp.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link Ehelich }
     * {@code >}}
     */
    @XmlElementDecl(namespace = "http://bmi.gv.at/namespace/zps/20120930", name = "Ehelich")
    public JAXBElement<Ehelich> createEhelich(Ehelich value) {
        // Ehelich is typed with the Ehelich class, not Boolean or Zpsboolean. Its value must be
        // built as that type.
        return new JAXBElement<Ehelich>(_Ehelich_QNAME, Ehelich.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link Zpsboolean }
     * {@code >}}
     */
    @XmlElementDecl(namespace = "http://bmi.gv.at/namespace/zps/20120930", name = "InklAbgeschlossen")
    public JAXBElement<Zpsboolean> createInklAbgeschlossen(Zpsboolean value) {
        return new JAXBElement<Zpsboolean>(_InklAbgeschlossen_QNAME, Zpsboolean.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link String }
     * {@code >}}
     */
    @XmlElementDecl(namespace = "http://bmi.gv.at/namespace/zps/20120930", name = "BehoerdenName")
    public JAXBElement<String> createBehoerdenName(String value) {
        return new JAXBElement<String>(_BehoerdenName_QNAME, String.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link String }
     * {@code >}}
     */
    @XmlElementDecl(namespace = "http://reference.e-government.gv.at/namespace/persondata/de/20040201#", name = "Gebaeude")
    public JAXBElement<String> createGebaeude(String value) {
        return new JAXBElement<String>(_Gebaeude_QNAME, String.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}
     * {@link XMLGregorianCalendar }{@code >}}
     */
    @XmlElementDecl(namespace = "http://bmi.gv.at/namespace/zps/20120930", name = "Bis")
    public JAXBElement<XMLGregorianCalendar> createBis(XMLGregorianCalendar value) {
        // Bis is an XMLGregorianCalendar. No ordering against Von is checked here.
        return new JAXBElement<XMLGregorianCalendar>(_Bis_QNAME, XMLGregorianCalendar.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link Zpsboolean }
     * {@code >}}
     */
    @XmlElementDecl(namespace = "http://bmi.gv.at/namespace/zps/20120930", name = "Formalisiert")
    public JAXBElement<Zpsboolean> createFormalisiert(Zpsboolean value) {
        return new JAXBElement<Zpsboolean>(_Formalisiert_QNAME, Zpsboolean.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link Long }
     * {@code >}}
     */
    @XmlElementDecl(namespace = "http://bmi.gv.at/namespace/zps/20120930", name = "fkVater")
    public JAXBElement<Long> createFkVater(Long value) {
        // Long, like the other fk elements. Null is accepted and marks the element nil.
        return new JAXBElement<Long>(_FkVater_QNAME, Long.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link String }
     * {@code >}}
     */
    @XmlElementDecl(namespace = "http://reference.e-government.gv.at/namespace/persondata/de/20040201#", name = "Adresszeile")
    public JAXBElement<String> createAdresszeile(String value) {
        return new JAXBElement<String>(_Adresszeile_QNAME, String.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link Request }
     * {@code >}}
     */
    @XmlElementDecl(namespace = "http://bmi.gv.at/namespace/zps/20120930", name = "Request")
    public JAXBElement<Request> createRequest(Request value) {
        // This overloads createRequest(); the wrapper adds the element name to an existing bean.
        return new JAXBElement<Request>(_Request_QNAME, Request.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}
     * {@link XMLGregorianCalendar }{@code >}}
     */
    @XmlElementDecl(namespace = "http://bmi.gv.at/namespace/zps/20120930", name = "SessionTimestamp")
    public JAXBElement<XMLGregorianCalendar> createSessionTimestamp(XMLGregorianCalendar value) {
        // SessionTimestamp is an XMLGregorianCalendar. Whether an offset is written depends on its
        // timezone field being defined.
        return new JAXBElement<XMLGregorianCalendar>(_SessionTimestamp_QNAME, XMLGregorianCalendar.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link String }
     * {@code >}}
     */
    @XmlElementDecl(namespace = "http://bmi.gv.at/namespace/zps/20120930", name = "UserId")
    public JAXBElement<String> createUserId(String value) {
        // UserId is a plain String with no adapter, so surrounding whitespace in the XML is kept
        // on reading.
        return new JAXBElement<String>(_UserId_QNAME, String.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}
     * {@link AbstractPersonType }{@code >}}
     */
    @XmlElementDecl(namespace = "http://reference.e-government.gv.at/namespace/persondata/de/20040201#", name = "AbstractPersonData")
    public JAXBElement<AbstractPersonType> createAbstractPersonData(AbstractPersonType value) {
        // Same value type as createPerson, but this variant writes the AbstractPersonData name.
        // After reading, getName() on the JAXBElement is the only way to tell the two apart.
        return new JAXBElement<AbstractPersonType>(_AbstractPersonData_QNAME, AbstractPersonType.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link Long }
     * {@code >}}
     */
    @XmlElementDecl(namespace = "http://bmi.gv.at/namespace/zps/20120930", name = "EntityId")
    public JAXBElement<Long> createEntityId(Long value) {
        // EntityId is a Long too, so it shares the signed 64-bit range and the
        // null-before-unboxing rule of the fk elements.
        return new JAXBElement<Long>(_EntityId_QNAME, Long.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link Response }
     * {@code >}}
     */
    @XmlElementDecl(namespace = "http://bmi.gv.at/namespace/zps/20120930", name = "Response")
    public JAXBElement<Response> createResponse(Response value) {
        // This overloads createResponse(); the wrapper adds the element name to an existing bean.
        return new JAXBElement<Response>(_Response_QNAME, Response.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link String }
     * {@code >}}
     */
    @XmlElementDecl(namespace = "http://bmi.gv.at/namespace/zps/20120930", name = "OKZ")
    public JAXBElement<String> createOKZ(String value) {
        // OKZ is a plain String. No format check happens on this path.
        return new JAXBElement<String>(_OKZ_QNAME, String.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link String }
     * {@code >}}
     */
    @XmlElementDecl(namespace = "http://reference.e-government.gv.at/namespace/persondata/de/20040201#", name = "Gemeinde")
    public JAXBElement<String> createGemeinde(String value) {
        return new JAXBElement<String>(_Gemeinde_QNAME, String.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}
     * {@link DomainDataValueType }{@code >}}
     */
    @XmlElementDecl(namespace = "http://bmi.gv.at/namespace/zps/20120930", name = "DomainDataValueType")
    public JAXBElement<DomainDataValueType> createDomainDataValueType(DomainDataValueType value) {
        // The element name and the value type share the name DomainDataValueType, but only this
        // QName decides what is written.
        return new JAXBElement<DomainDataValueType>(_DomainDataValueType_QNAME, DomainDataValueType.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link String }
     * {@code >}}
     */
    @XmlElementDecl(namespace = "http://bmi.gv.at/namespace/zps/20120930", name = "ErrorCode")
    public JAXBElement<String> createErrorCode(String value) {
        // ErrorCode is a String, not a number, so codes are compared as text.
        return new JAXBElement<String>(_ErrorCode_QNAME, String.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link String }
     * {@code >}}
     */
    @XmlElementDecl(namespace = "http://bmi.gv.at/namespace/zps/20120930", name = "ProcessId")
    public JAXBElement<String> createProcessId(String value) {
        return new JAXBElement<String>(_ProcessId_QNAME, String.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}
     * {@link WorkflowInfoRequest }{@code >}}
     */
    @XmlElementDecl(namespace = "http://bmi.gv.at/namespace/zps/20120930", name = "WorkflowInfoRequest")
    public JAXBElement<WorkflowInfoRequest> createWorkflowInfoRequest(WorkflowInfoRequest value) {
        // This overloads createWorkflowInfoRequest(); the wrapper adds the element name to an
        // existing bean.
        return new JAXBElement<WorkflowInfoRequest>(_WorkflowInfoRequest_QNAME, WorkflowInfoRequest.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link String }
     * {@code >}}
     */
    @XmlElementDecl(namespace = "http://reference.e-government.gv.at/namespace/persondata/de/20040201#", name = "Ortschaft")
    public JAXBElement<String> createOrtschaft(String value) {
        return new JAXBElement<String>(_Ortschaft_QNAME, String.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link String }
     * {@code >}}
     */
    @XmlElementDecl(namespace = "http://bmi.gv.at/namespace/zps/20120930", name = "MigLink")
    public JAXBElement<String> createMigLink(String value) {
        return new JAXBElement<String>(_MigLink_QNAME, String.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link String }
     * {@code >}}
     */
    @XmlElementDecl(namespace = "http://bmi.gv.at/namespace/zps/20120930", name = "GeburtszeitSomWin")
    public JAXBElement<String> createGeburtszeitSomWin(String value) {
        // GeburtszeitSomWin is a String as well. No conversion or validation happens on this path.
        return new JAXBElement<String>(_GeburtszeitSomWin_QNAME, String.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link Zpsboolean }
     * {@code >}}
     */
    @XmlElementDecl(namespace = "http://bmi.gv.at/namespace/zps/20120930", name = "Verstorben")
    public JAXBElement<Zpsboolean> createVerstorben(Zpsboolean value) {
        return new JAXBElement<Zpsboolean>(_Verstorben_QNAME, Zpsboolean.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}
     * {@link XMLGregorianCalendar }{@code >}}
     */
    @XmlElementDecl(namespace = "http://bmi.gv.at/namespace/zps/20120930", name = "LastUpdate")
    public JAXBElement<XMLGregorianCalendar> createLastUpdate(XMLGregorianCalendar value) {
        // LastUpdate is an XMLGregorianCalendar. Whether an offset is written depends on its
        // timezone field being defined.
        return new JAXBElement<XMLGregorianCalendar>(_LastUpdate_QNAME, XMLGregorianCalendar.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link String }
     * {@code >}}
     */
    @XmlElementDecl(namespace = "http://bmi.gv.at/namespace/zps/20120930", name = "GeneriertVon")
    public JAXBElement<String> createGeneriertVon(String value) {
        return new JAXBElement<String>(_GeneriertVon_QNAME, String.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}
     * {@link AnzeigePersonDatenTyp }{@code >}}
     */
    @XmlElementDecl(namespace = "http://bmi.gv.at/namespace/zps/20120930", name = "Verstorbener")
    public JAXBElement<AnzeigePersonDatenTyp> createVerstorbener(AnzeigePersonDatenTyp value) {
        // Verstorbener holds AnzeigePersonDatenTyp, a different class from the AnzeigePersonTyp
        // behind Hinterbliebener. The two cannot be swapped without converting the data.
        return new JAXBElement<AnzeigePersonDatenTyp>(_Verstorbener_QNAME, AnzeigePersonDatenTyp.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link String }
     * {@code >}}
     */
    @XmlElementDecl(namespace = "http://bmi.gv.at/namespace/zps/20120930", name = "PlainDate")
    public JAXBElement<String> createPlainDate(String value) {
        // PlainDate is a String, not a calendar, so the text goes through without checks in either
        // direction.
        return new JAXBElement<String>(_PlainDate_QNAME, String.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link String }
     * {@code >}}
     */
    @XmlElementDecl(namespace = "http://reference.e-government.gv.at/namespace/persondata/de/20040201#", name = "FamiliennameRestricted")
    public JAXBElement<String> createFamiliennameRestricted(String value) {
        // FamiliennameRestricted is a plain String in the persondata namespace, unrelated in type
        // to the Familienname class.
        return new JAXBElement<String>(_FamiliennameRestricted_QNAME, String.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link String }
     * {@code >}}
     */
    @XmlElementDecl(namespace = "http://bmi.gv.at/namespace/zps/20120930", name = "OrgBezeichnung")
    public JAXBElement<String> createOrgBezeichnung(String value) {
        return new JAXBElement<String>(_OrgBezeichnung_QNAME, String.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link Zpsboolean }
     * {@code >}}
     */
    @XmlElementDecl(namespace = "http://bmi.gv.at/namespace/zps/20120930", name = "PersonenMitVerfahren")
    public JAXBElement<Zpsboolean> createPersonenMitVerfahren(Zpsboolean value) {
        return new JAXBElement<Zpsboolean>(_PersonenMitVerfahren_QNAME, Zpsboolean.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link String }
     * {@code >}}
     */
    @XmlElementDecl(namespace = "http://bmi.gv.at/namespace/zps/20120930", name = "Adressstatus")
    public JAXBElement<String> createAdressstatus(String value) {
        return new JAXBElement<String>(_Adressstatus_QNAME, String.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link String }
     * {@code >}}
     */
    @XmlElementDecl(namespace = "http://bmi.gv.at/namespace/zps/20120930", name = "SpezielleAnschrift")
    public JAXBElement<String> createSpezielleAnschrift(String value) {
        return new JAXBElement<String>(_SpezielleAnschrift_QNAME, String.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link String }
     * {@code >}}
     */
    @XmlElementDecl(namespace = "http://reference.e-government.gv.at/namespace/persondata/de/20040201#", name = "Geburtsdatum")
    public JAXBElement<String> createGeburtsdatum(String value) {
        // Geburtsdatum is also a plain String. Unlike Stichtag or GueltigVon, nothing here checks
        // that the text is a valid date.
        return new JAXBElement<String>(_Geburtsdatum_QNAME, String.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}
     * {@link AbstractAddressType }{@code >}}
     */
    @XmlElementDecl(namespace = "http://reference.e-government.gv.at/namespace/persondata/de/20040201#", name = "Address")
    public JAXBElement<AbstractAddressType> createAddress(AbstractAddressType value) {
        // Address heads the substitution group that PostAdresse joins. The value is declared as
        // AbstractAddressType, and the name written is always Address, whatever the runtime class
        // of value. To emit PostAdresse, use createPostAdresse.
        return new JAXBElement<AbstractAddressType>(_Address_QNAME, AbstractAddressType.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}
     * {@link WorkflowInfoResponse }{@code >}}
     */
    @XmlElementDecl(namespace = "http://bmi.gv.at/namespace/zps/20120930", name = "WorkflowInfoResponse")
    public JAXBElement<WorkflowInfoResponse> createWorkflowInfoResponse(WorkflowInfoResponse value) {
        // This overloads createWorkflowInfoResponse(); the wrapper adds the element name to an
        // existing bean.
        return new JAXBElement<WorkflowInfoResponse>(_WorkflowInfoResponse_QNAME, WorkflowInfoResponse.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link Zpsboolean }
     * {@code >}}
     */
    @XmlElementDecl(namespace = "http://bmi.gv.at/namespace/zps/20120930", name = "NurSucheInZMRERnP")
    public JAXBElement<Zpsboolean> createNurSucheInZMRERnP(Zpsboolean value) {
        // NurSucheInZMRERnP and SucheInZMRERnP are separate Zpsboolean elements. Setting one here
        // sets nothing on the other.
        return new JAXBElement<Zpsboolean>(_NurSucheInZMRERnP_QNAME, Zpsboolean.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link String }
     * {@code >}}
     */
    @XmlElementDecl(namespace = "http://bmi.gv.at/namespace/zps/20120930", name = "FremdregisterId")
    public JAXBElement<String> createFremdregisterId(String value) {
        return new JAXBElement<String>(_FremdregisterId_QNAME, String.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link String }
     * {@code >}}
     */
    @XmlElementDecl(namespace = "http://bmi.gv.at/namespace/zps/20120930", name = "PlainTime")
    public JAXBElement<String> createPlainTime(String value) {
        // PlainTime is a String, not a calendar, so the text goes through without checks in either
        // direction.
        return new JAXBElement<String>(_PlainTime_QNAME, String.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}
     * {@link AnzeigeGeburt }{@code >}}
     */
    @XmlElementDecl(namespace = "http://bmi.gv.at/namespace/zps/20120930", name = "AnzeigeGeburt")
    public JAXBElement<AnzeigeGeburt> createAnzeigeGeburt(AnzeigeGeburt value) {
        // This overloads createAnzeigeGeburt(); the wrapper adds the element name to an existing
        // bean.
        return new JAXBElement<AnzeigeGeburt>(_AnzeigeGeburt_QNAME, AnzeigeGeburt.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link Zpsboolean }
     * {@code >}}
     */
    @XmlElementDecl(namespace = "http://bmi.gv.at/namespace/zps/20120930", name = "SucheInZMRERnP")
    public JAXBElement<Zpsboolean> createSucheInZMRERnP(Zpsboolean value) {
        // This is a separate element from NurSucheInZMRERnP; both must be built explicitly if both
        // are wanted.
        return new JAXBElement<Zpsboolean>(_SucheInZMRERnP_QNAME, Zpsboolean.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link String }
     * {@code >}}
     */
    @XmlElementDecl(namespace = "http://reference.e-government.gv.at/namespace/persondata/de/20040201#", name = "Geburtsort")
    public JAXBElement<String> createGeburtsort(String value) {
        return new JAXBElement<String>(_Geburtsort_QNAME, String.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link String }
     * {@code >}}
     */
    @XmlElementDecl(namespace = "http://bmi.gv.at/namespace/zps/20120930", name = "InfoMeldewesen")
    public JAXBElement<String> createInfoMeldewesen(String value) {
        return new JAXBElement<String>(_InfoMeldewesen_QNAME, String.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link String }
     * {@code >}}
     */
    @XmlElementDecl(namespace = "http://reference.e-government.gv.at/namespace/persondata/de/20040201#", name = "Geburtsstaat")
    public JAXBElement<String> createGeburtsstaat(String value) {
        return new JAXBElement<String>(_Geburtsstaat_QNAME, String.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link String }
     * {@code >}}
     */
    @XmlElementDecl(namespace = "http://bmi.gv.at/namespace/zps/20120930", name = "Client")
    public JAXBElement<String> createClient(String value) {
        return new JAXBElement<String>(_Client_QNAME, String.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link String }
     * {@code >}}
     */
    @XmlElementDecl(namespace = "http://bmi.gv.at/namespace/zps/20120930", name = "SessionId")
    public JAXBElement<String> createSessionId(String value) {
        // SessionId is a String. SessionToken and SessionTimestamp are separate elements with
        // their own types.
        return new JAXBElement<String>(_SessionId_QNAME, String.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link String }
     * {@code >}}
     */
    @XmlElementDecl(namespace = "http://bmi.gv.at/namespace/zps/20120930", name = "KundenNr")
    public JAXBElement<String> createKundenNr(String value) {
        return new JAXBElement<String>(_KundenNr_QNAME, String.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}
     * {@link Identitaetsnachweis }{@code >}}
     */
    @XmlElementDecl(namespace = "http://bmi.gv.at/namespace/zps/20120930", name = "Identitaetsnachweis")
    public JAXBElement<Identitaetsnachweis> createIdentitaetsnachweis(Identitaetsnachweis value) {
        // This overloads createIdentitaetsnachweis(); the wrapper adds the element name to an
        // existing bean.
        return new JAXBElement<Identitaetsnachweis>(_Identitaetsnachweis_QNAME, Identitaetsnachweis.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link String }
     * {@code >}}
     */
    @XmlElementDecl(namespace = "http://bmi.gv.at/namespace/zps/20120930", name = "BehoerdenTyp")
    public JAXBElement<String> createBehoerdenTyp(String value) {
        return new JAXBElement<String>(_BehoerdenTyp_QNAME, String.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}
     * {@link NatuerlichePersonTyp }{@code >}}
     */
    @XmlElementDecl(namespace = "http://reference.e-government.gv.at/namespace/persondata/de/20040201#", name = "NatuerlichePerson")
    public JAXBElement<NatuerlichePersonTyp> createNatuerlichePerson(NatuerlichePersonTyp value) {
        // NatuerlichePerson takes NatuerlichePersonTyp in the persondata namespace, so it is a
        // distinct element from Person even when the data overlaps.
        return new JAXBElement<NatuerlichePersonTyp>(_NatuerlichePerson_QNAME, NatuerlichePersonTyp.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}
     * {@link StaatsangehoerigkeitTyp }{@code >}}
     */
    @XmlElementDecl(namespace = "http://reference.e-government.gv.at/namespace/persondata/de/20040201#", name = "Staatsangehoerigkeit")
    public JAXBElement<StaatsangehoerigkeitTyp> createStaatsangehoerigkeit(StaatsangehoerigkeitTyp value) {
        // Staatsangehoerigkeit takes StaatsangehoerigkeitTyp in the persondata namespace, while
        // StaatsangehoerigkeitLautAngabe is a Zpsboolean flag in the zps namespace.
        return new JAXBElement<StaatsangehoerigkeitTyp>(_Staatsangehoerigkeit_QNAME, StaatsangehoerigkeitTyp.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link Boolean }
     * {@code >}}
     */
    @XmlElementDecl(namespace = "http://bmi.gv.at/namespace/zps/20120930", name = "NameZuteil")
    public JAXBElement<Boolean> createNameZuteil(Boolean value) {
        // NameZuteil is a plain Boolean, while NurSonstigeName nearby is a Zpsboolean. The two
        // flag types are not interchangeable.
        return new JAXBElement<Boolean>(_NameZuteil_QNAME, Boolean.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link FamilienstandTyp }{@code >}}
     */
    @XmlElementDecl(namespace = "http://reference.e-government.gv.at/namespace/persondata/de/20040201#", name = "Familienstand")
    public JAXBElement<FamilienstandTyp> createFamilienstand(FamilienstandTyp value) {
        // Familienstand takes a FamilienstandTyp, not a String, so the value must be built as that
        // type.
        return new JAXBElement<FamilienstandTyp>(_Familienstand_QNAME, FamilienstandTyp.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link String }
     * {@code >}}
     */
    @XmlElementDecl(namespace = "http://reference.e-government.gv.at/namespace/persondata/de/20040201#", name = "Nutzungseinheitsnummer")
    public JAXBElement<String> createNutzungseinheitsnummer(String value) {
        return new JAXBElement<String>(_Nutzungseinheitsnummer_QNAME, String.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link Zpsboolean }
     * {@code >}}
     */
    @XmlElementDecl(namespace = "http://bmi.gv.at/namespace/zps/20120930", name = "PersonendatenLautAngabe")
    public JAXBElement<Zpsboolean> createPersonendatenLautAngabe(Zpsboolean value) {
        return new JAXBElement<Zpsboolean>(_PersonendatenLautAngabe_QNAME, Zpsboolean.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link String }
     * {@code >}}
     */
    @XmlElementDecl(namespace = "http://bmi.gv.at/namespace/zps/20120930", name = "AktiveRolle")
    public JAXBElement<String> createAktiveRolle(String value) {
        return new JAXBElement<String>(_AktiveRolle_QNAME, String.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link String }
     * {@code >}}
     */
    @XmlElementDecl(namespace = "http://reference.e-government.gv.at/namespace/persondata/de/20040201#", name = "Gemeindekennziffer")
    public JAXBElement<String> createGemeindekennziffer(String value) {
        // Gemeindekennziffer is a String, so any leading zeros are kept as written.
        return new JAXBElement<String>(_Gemeindekennziffer_QNAME, String.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}
     * {@link Verfahrenstyp }{@code >}}
     */
    @XmlElementDecl(namespace = "http://bmi.gv.at/namespace/zps/20120930", name = "Verfahrenstyp")
    public JAXBElement<Verfahrenstyp> createVerfahrenstyp(Verfahrenstyp value) {
        // Verfahrenstyp takes the Verfahrenstyp class, unlike Verfahrenssubtyp, which is a
        // Zpsboolean.
        return new JAXBElement<Verfahrenstyp>(_Verfahrenstyp_QNAME, Verfahrenstyp.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link String }
     * {@code >}}
     */
    @XmlElementDecl(namespace = "http://reference.e-government.gv.at/namespace/persondata/de/20040201#", name = "Postfach")
    public JAXBElement<String> createPostfach(String value) {
        return new JAXBElement<String>(_Postfach_QNAME, String.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link String }
     * {@code >}}
     */
    @XmlElementDecl(namespace = "http://reference.e-government.gv.at/namespace/persondata/de/20040201#", name = "Nutzungseinheitlaufnummer")
    public JAXBElement<String> createNutzungseinheitlaufnummer(String value) {
        return new JAXBElement<String>(_Nutzungseinheitlaufnummer_QNAME, String.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}
     * {@link XMLGregorianCalendar }{@code >}}
     */
    @XmlElementDecl(namespace = "http://bmi.gv.at/namespace/zps/20120930", name = "Von")
    public JAXBElement<XMLGregorianCalendar> createVon(XMLGregorianCalendar value) {
        // Von is an XMLGregorianCalendar. No ordering against Bis is checked here.
        return new JAXBElement<XMLGregorianCalendar>(_Von_QNAME, XMLGregorianCalendar.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}
     * {@link AbstractPersonType }{@code >}}
     */
    @XmlElementDecl(namespace = "http://reference.e-government.gv.at/namespace/persondata/de/20040201#", name = "Person")
    public JAXBElement<AbstractPersonType> createPerson(AbstractPersonType value) {
        // Person and AbstractPersonData both wrap AbstractPersonType and differ only in their
        // QName. The method chosen, not the value, decides which element name is written.
        return new JAXBElement<AbstractPersonType>(_Person_QNAME, AbstractPersonType.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link String }
     * {@code >}}
     */
    @XmlElementDecl(namespace = "http://reference.e-government.gv.at/namespace/persondata/de/20040201#", name = "Objektnummer")
    public JAXBElement<String> createObjektnummer(String value) {
        return new JAXBElement<String>(_Objektnummer_QNAME, String.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link String }
     * {@code >}}
     */
    @XmlElementDecl(namespace = "http://bmi.gv.at/namespace/zps/20120930", name = "OrgCode")
    public JAXBElement<String> createOrgCode(String value) {
        return new JAXBElement<String>(_OrgCode_QNAME, String.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link String }
     * {@code >}}
     */
    @XmlElementDecl(namespace = "http://bmi.gv.at/namespace/zps/20120930", name = "BPK")
    public JAXBElement<String> createBPK(String value) {
        // BPK is a plain String. No format or length check happens on this path.
        return new JAXBElement<String>(_BPK_QNAME, String.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link String }
     * {@code >}}
     */
    @XmlElementDecl(namespace = "http://bmi.gv.at/namespace/zps/20120930", name = "Gebaeudeunterscheidung")
    public JAXBElement<String> createGebaeudeunterscheidung(String value) {
        return new JAXBElement<String>(_Gebaeudeunterscheidung_QNAME, String.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link ClientInfo }
     * {@code >}}
     */
    @XmlElementDecl(namespace = "http://bmi.gv.at/namespace/zps/20120930", name = "ClientInfo")
    public JAXBElement<ClientInfo> createClientInfo(ClientInfo value) {
        // This overloads createClientInfo(); the wrapper adds the element name to an existing
        // bean.
        return new JAXBElement<ClientInfo>(_ClientInfo_QNAME, ClientInfo.class, null, value);
    }

}
