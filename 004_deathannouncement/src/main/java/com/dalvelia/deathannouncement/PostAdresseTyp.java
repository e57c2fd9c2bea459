package com.dalvelia.deathannouncement;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlSchemaType;
import javax.xml.bind.annotation.XmlType;
import javax.xml.bind.annotation.adapters.CollapsedStringAdapter;
import javax.xml.bind.annotation.adapters.XmlJavaTypeAdapter;

/**
 * Java-Klasse für PostAdresseTyp complex type.
 * 
 * <p>Das folgende Schemafragment gibt den erwarteten Content an, der in dieser Klasse enthalten ist.
 * 
 * <pre>
 * &lt;complexType name="PostAdresseTyp">
 *   &lt;complexContent>
 *     &lt;extension base="{http://reference.e-government.gv.at/namespace/persondata/de/20040201#}AbstractAddressType">
 *       &lt;sequence>
 *         &lt;element name="Staatscode" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0" form="qualified"/>
 *         &lt;element name="Staatsname" type="{http://www.w3.org/2001/XMLSchema}token" minOccurs="0" form="qualified"/>
 *         &lt;element name="Postleitzahl" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0" form="qualified"/>
 *         &lt;element name="Region" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0" form="qualified"/>
 *         &lt;element name="Bundesland" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0" form="qualified"/>
 *         &lt;element name="Gemeinde" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0" form="qualified"/>
 *         &lt;element name="Gemeindekennziffer" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0" form="qualified"/>
 *         &lt;element name="Ortschaft" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0" form="qualified"/>
 *         &lt;element name="OrtschaftZweisprachig" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0" form="qualified"/>
 *         &lt;element name="Zustelladresse" minOccurs="0" form="qualified">
 *           &lt;complexType>
 *             &lt;complexContent>
 *               &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *                 &lt;sequence>
 *                   &lt;element ref="{http://reference.e-government.gv.at/namespace/persondata/de/20040201#}Adresszeile" minOccurs="0"/>
 *                   &lt;element ref="{http://reference.e-government.gv.at/namespace/persondata/de/20040201#}Strassenname" minOccurs="0"/>
 *                   &lt;element ref="{http://reference.e-government.gv.at/namespace/persondata/de/20040201#}Orientierungsnummer" minOccurs="0"/>
 *                   &lt;element ref="{http://reference.e-government.gv.at/namespace/persondata/de/20040201#}Gebaeude" minOccurs="0"/>
 *                   &lt;element ref="{http://reference.e-government.gv.at/namespace/persondata/de/20040201#}Nutzungseinheit" minOccurs="0"/>
 *                   &lt;element ref="{http://reference.e-government.gv.at/namespace/persondata/de/20040201#}Postfach" minOccurs="0"/>
 *                   &lt;element ref="{http://reference.e-government.gv.at/namespace/persondata/de/20040201#}Wohnsitzqualitaet" minOccurs="0"/>
 *                   &lt;element ref="{http://reference.e-government.gv.at/namespace/persondata/de/20040201#}Abgabestelle" minOccurs="0"/>
 *                   &lt;element ref="{http://reference.e-government.gv.at/namespace/persondata/de/20040201#}Nutzungseinheitlaufnummer" minOccurs="0"/>
 *                   &lt;element ref="{http://reference.e-government.gv.at/namespace/persondata/de/20040201#}AdressRegisterEintrag" minOccurs="0"/>
 *                 &lt;/sequence>
 *               &lt;/restriction>
 *             &lt;/complexContent>
 *           &lt;/complexType>
 *         &lt;/element>
 *       &lt;/sequence>
 *     &lt;/extension>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "PostAdresseTyp", namespace = "http://reference.e-government.gv.at/namespace/persondata/de/20040201#", propOrder = {
    "staatscode",
    "staatsname",
    "postleitzahl",
    "region",
    "bundesland",
    "gemeinde",
    "gemeindekennziffer",
    "ortschaft",
    "ortschaftZweisprachig",
    "zustelladresse"
})
public class PostAdresseTyp
    extends AbstractAddressType
{

    // Access is FIELD, so these fields are bound directly and the setters are bypassed on
    // unmarshal. Every field must stay in propOrder under its Java name, and the fields inherited
    // from AbstractAddressType are written before these. The elements here name no namespace and
    // take the package default, while the children of Zustelladresse name the persondata namespace
    // explicitly. All ten elements are optional, and null fields are left out.
    @XmlElement(name = "Staatscode")
    protected String staatscode;
    // Staatsname is treated as a token: on read, surrounding whitespace is trimmed and inner runs
    // collapse to one space, so " a  b " becomes "a b".
    @XmlElement(name = "Staatsname")
    @XmlJavaTypeAdapter(CollapsedStringAdapter.class)
    @XmlSchemaType(name = "token")
    protected String staatsname;
    // The postal code is kept as text, so leading zeros are preserved, for example "0123" stays
    // "0123". No length or digit check is made.
    @XmlElement(name = "Postleitzahl")
    protected String postleitzahl;
    @XmlElement(name = "Region")
    protected String region;
    // The value is held as a BundeslandTyp, so Java code can only set one of its constants, even
    // though the schema hint says string.
    @XmlElement(name = "Bundesland")
    @XmlSchemaType(name = "string")
    protected BundeslandTyp bundesland;
    @XmlElement(name = "Gemeinde")
    protected String gemeinde;
    // Kept as text with no length or digit check, so leading zeros survive a read and write round
    // trip.
    @XmlElement(name = "Gemeindekennziffer")
    protected String gemeindekennziffer;
    @XmlElement(name = "Ortschaft")
    protected String ortschaft;
    // This is stored separately from Ortschaft. Nothing here keeps the two in step.
    @XmlElement(name = "OrtschaftZweisprachig")
    protected String ortschaftZweisprachig;
    // Null leaves out the whole Zustelladresse block, including all of its children.
    @XmlElement(name = "Zustelladresse")
    protected Zustelladresse zustelladresse;

    /**
     * Ruft den Wert der staatscode-Eigenschaft ab.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getStaatscode() {
        return staatscode;
    }

    /**
     * Legt den Wert der staatscode-Eigenschaft fest.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setStaatscode(String value) {
        this.staatscode = value;
    }

    /**
     * Ruft den Wert der staatsname-Eigenschaft ab.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getStaatsname() {
        return staatsname;
    }

    /**
     * Legt den Wert der staatsname-Eigenschaft fest.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setStaatsname(String value) {
        // The collapsing adapter acts only on read, so a value set here with extra spaces keeps
        // them when written.
        this.staatsname = value;
    }

    /**
     * Ruft den Wert der postleitzahl-Eigenschaft ab.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getPostleitzahl() {
        return postleitzahl;
    }

    /**
     * Legt den Wert der postleitzahl-Eigenschaft fest.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setPostleitzahl(String value) {
        this.postleitzahl = value;
    }

    /**
     * Ruft den Wert der region-Eigenschaft ab.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getRegion() {
        return region;
    }

    /**
     * Legt den Wert der region-Eigenschaft fest.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setRegion(String value) {
        this.region = value;
    }

    /**
     * Ruft den Wert der bundesland-Eigenschaft ab.
     * 
     * @return
     *     possible object is
     *     {@link BundeslandTyp }
     *     
     */
    public BundeslandTyp getBundesland() {
        return bundesland;
    }

    /**
     * Legt den Wert der bundesland-Eigenschaft fest.
     * 
     * @param value
     *     allowed object is
     *     {@link BundeslandTyp }
     *     
     */
    public void setBundesland(BundeslandTyp value) {
        this.bundesland = value;
    }

    /**
     * Ruft den Wert der gemeinde-Eigenschaft ab.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getGemeinde() {
        return gemeinde;
    }

    /**
     * Legt den Wert der gemeinde-Eigenschaft fest.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setGemeinde(String value) {
        this.gemeinde = value;
    }

    /**
     * Ruft den Wert der gemeindekennziffer-Eigenschaft ab.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getGemeindekennziffer() {
        return gemeindekennziffer;
    }

    /**
     * Legt den Wert der gemeindekennziffer-Eigenschaft fest.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setGemeindekennziffer(String value) {
        this.gemeindekennziffer = value;
    }

    /**
     * Ruft den Wert der ortschaft-Eigenschaft ab.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getOrtschaft() {
        return ortschaft;
    }

    /**
     * Legt den Wert der ortschaft-Eigenschaft fest.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setOrtschaft(String value) {
        this.ortschaft = value;
    }

    /**
     * Ruft den Wert der ortschaftZweisprachig-Eigenschaft ab.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getOrtschaftZweisprachig() {
        return ortschaftZweisprachig;
    }

    /**
     * Legt den Wert der ortschaftZweisprachig-Eigenschaft fest.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setOrtschaftZweisprachig(String value) {
        this.ortschaftZweisprachig = value;
    }

    /**
     * Ruft den Wert der zustelladresse-Eigenschaft ab.
     * 
     * @return
     *     possible object is
     *     {@link Zustelladresse }
     *     
     */
    public Zustelladresse getZustelladresse() {
        return zustelladresse;
    }

    /**
     * Legt den Wert der zustelladresse-Eigenschaft fest.
     * 
     * @param value
     *     allowed object is
     *     {@link Zustelladresse }
     *     
     */
    public void setZustelladresse(Zustelladresse value) {
        // This replaces the whole nested block and does not merge it with a previous
        // Zustelladresse.
        this.zustelladresse = value;
    }


    /**
     * <p>Java-Klasse für anonymous complex type.
     * 
     * <p>Das folgende Schemafragment gibt den erwarteten Content an, der in dieser Klasse enthalten ist.
     * 
     * <pre>
     * &lt;complexType>
     *   &lt;complexContent>
     *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
     *       &lt;sequence>
     *         &lt;element ref="{http://reference.e-government.gv.at/namespace/persondata/de/20040201#}Adresszeile" minOccurs="0"/>
     *         &lt;element ref="{http://reference.e-government.gv.at/namespace/persondata/de/20040201#}Strassenname" minOccurs="0"/>
     *         &lt;element ref="{http://reference.e-government.gv.at/namespace/persondata/de/20040201#}Orientierungsnummer" minOccurs="0"/>
     *         &lt;element ref="{http://reference.e-government.gv.at/namespace/persondata/de/20040201#}Gebaeude" minOccurs="0"/>
     *         &lt;element ref="{http://reference.e-government.gv.at/namespace/persondata/de/20040201#}Nutzungseinheit" minOccurs="0"/>
     *         &lt;element ref="{http://reference.e-government.gv.at/namespace/persondata/de/20040201#}Postfach" minOccurs="0"/>
     *         &lt;element ref="{http://reference.e-government.gv.at/namespace/persondata/de/20040201#}Wohnsitzqualitaet" minOccurs="0"/>
     *         &lt;element ref="{http://reference.e-government.gv.at/namespace/persondata/de/20040201#}Abgabestelle" minOccurs="0"/>
     *         &lt;element ref="{http://reference.e-government.gv.at/namespace/persondata/de/20040201#}Nutzungseinheitlaufnummer" minOccurs="0"/>
     *         &lt;element ref="{http://reference.e-government.gv.at/namespace/persondata/de/20040201#}AdressRegisterEintrag" minOccurs="0"/>
     *       &lt;/sequence>
     *     &lt;/restriction>
     *   &lt;/complexContent>
     * &lt;/complexType>
     * </pre>
     * 
     * 
     */
    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "", propOrder = {
        "adresszeile",
        "strassenname",
        "orientierungsnummer",
        "gebaeude",
        "nutzungseinheit",
        "postfach",
        "wohnsitzqualitaet",
        "abgabestelle",
        "nutzungseinheitlaufnummer",
        "adressRegisterEintrag"
    })
    public static class Zustelladresse {

        // The type has the anonymous name "", so it exists only inside PostAdresseTyp and cannot
        // be named in xsi:type. Each child names the persondata namespace itself, so these
        // elements stay in that namespace whatever the package default is. FIELD access binds the
        // fields directly, and propOrder fixes the output order of all ten.
        @XmlElement(name = "Adresszeile", namespace = "http://reference.e-government.gv.at/namespace/persondata/de/20040201#")
        protected String adresszeile;
        @XmlElement(name = "Strassenname", namespace = "http://reference.e-government.gv.at/namespace/persondata/de/20040201#")
        protected String strassenname;
        // Kept as text, so non-numeric values are read and written unchanged.
        @XmlElement(name = "Orientierungsnummer", namespace = "http://reference.e-government.gv.at/namespace/persondata/de/20040201#")
        protected String orientierungsnummer;
        @XmlElement(name = "Gebaeude", namespace = "http://reference.e-government.gv.at/namespace/persondata/de/20040201#")
        protected String gebaeude;
        // On read, whitespace is trimmed and collapsed as for a token. On write, the string goes
        // out as set.
        @XmlElement(name = "Nutzungseinheit", namespace = "http://reference.e-government.gv.at/namespace/persondata/de/20040201#")
        @XmlJavaTypeAdapter(CollapsedStringAdapter.class)
        @XmlSchemaType(name = "token")
        protected String nutzungseinheit;
        @XmlElement(name = "Postfach", namespace = "http://reference.e-government.gv.at/namespace/persondata/de/20040201#")
        protected String postfach;
        // This is bound to the Wohnsitzqualitaet type instead of a String, so Java code can only
        // set its constants.
        @XmlElement(name = "Wohnsitzqualitaet", namespace = "http://reference.e-government.gv.at/namespace/persondata/de/20040201#")
        @XmlSchemaType(name = "string")
        protected Wohnsitzqualitaet wohnsitzqualitaet;
        // The field is a boxed Boolean, so it is null when the element is missing, which is
        // different from false.
        @XmlElement(name = "Abgabestelle", namespace = "http://reference.e-government.gv.at/namespace/persondata/de/20040201#")
        protected Boolean abgabestelle;
        @XmlElement(name = "Nutzungseinheitlaufnummer", namespace = "http://reference.e-government.gv.at/namespace/persondata/de/20040201#")
        protected String nutzungseinheitlaufnummer;
        @XmlElement(name = "AdressRegisterEintrag", namespace = "http://reference.e-government.gv.at/namespace/persondata/de/20040201#")
        protected AdressRegisterEintrag adressRegisterEintrag;

        /**
         * Ruft den Wert der adresszeile-Eigenschaft ab.
         * 
         * @return
         *     possible object is
         *     {@link String }
         *     
         */
        public String getAdresszeile() {
            return adresszeile;
        }

        /**
         * Legt den Wert der adresszeile-Eigenschaft fest.
         * 
         * @param value
         *     allowed object is
         *     {@link String }
         *     
         */
        public void setAdresszeile(String value) {
            this.adresszeile = value;
        }

        /**
         * Ruft den Wert der strassenname-Eigenschaft ab.
         * 
         * @return
         *     possible object is
         *     {@link String }
         *     
         */
        public String getStrassenname() {
            return strassenname;
        }

        /**
         * Legt den Wert der strassenname-Eigenschaft fest.
         * 
         * @param value
         *     allowed object is
         *     {@link String }
         *     
         */
        public void setStrassenname(String value) {
            this.strassenname = value;
        }

        /**
         * Ruft den Wert der orientierungsnummer-Eigenschaft ab.
         * 
         * @return
         *     possible object is
         *     {@link String }
         *     
         */
        public String getOrientierungsnummer() {
            return orientierungsnummer;
        }

        /**
         * Legt den Wert der orientierungsnummer-Eigenschaft fest.
         * 
         * @param value
         *     allowed object is
         *     {@link String }
         *     
         */
        public void setOrientierungsnummer(String value) {
            this.orientierungsnummer = value;
        }

        /**
         * Ruft den Wert der gebaeude-Eigenschaft ab.
         * 
         * @return
         *     possible object is
         *     {@link String }
         *     
         */
        public String getGebaeude() {
            return gebaeude;
        }

        /**
         * Legt den Wert der gebaeude-Eigenschaft fest.
         * 
         * @param value
         *     allowed object is
         *     {@link String }
         *     
         */
        public void setGebaeude(String value) {
            this.gebaeude = value;
        }

        /**
         * Ruft den Wert der nutzungseinheit-Eigenschaft ab.
         * 
         * @return
         *     possible object is
         *     {@link String }
         *     
         */
        public String getNutzungseinheit() {
            return nutzungseinheit;
        }

        /**
         * Legt den Wert der nutzungseinheit-Eigenschaft fest.
         * 
         * @param value
         *     allowed object is
         *     {@link String }
         *     
         */
        public void setNutzungseinheit(String value) {
            // The value is written as given: collapsing applies only on read, so extra spaces set
            // here reach the output.
            this.nutzungseinheit = value;
        }

        /**
         * Ruft den Wert der postfach-Eigenschaft ab.
         * 
         * @return
         *     possible object is
         *     {@link String }
         *     
         */
        public String getPostfach() {
            return postfach;
        }

        /**
         * Legt den Wert der postfach-Eigenschaft fest.
         * 
         * @param value
         *     allowed object is
         *     {@link String }
         *     
         */
        public void setPostfach(String value) {
            this.postfach = value;
        }

        /**
         * Ruft den Wert der wohnsitzqualitaet-Eigenschaft ab.
         * 
         * @return
         *     possible object is
         *     {@link Wohnsitzqualitaet }
         *     
         */
        public Wohnsitzqualitaet getWohnsitzqualitaet() {
            return wohnsitzqualitaet;
        }

        /**
         * Legt den Wert der wohnsitzqualitaet-Eigenschaft fest.
         * 
         * @param value
         *     allowed object is
         *     {@link Wohnsitzqualitaet }
         *     
         */
        public void setWohnsitzqualitaet(Wohnsitzqualitaet value) {
            this.wohnsitzqualitaet = value;
        }

        /**
         * Ruft den Wert der abgabestelle-Eigenschaft ab.
         * 
         * @return
         *     possible object is
         *     {@link Boolean }
         *     
         */
        public Boolean isAbgabestelle() {
            // This can return null. Unboxing it directly in a condition throws
            // NullPointerException when the element was absent, so compare with Boolean.TRUE
            // instead.
            return abgabestelle;
        }

        /**
         * Legt den Wert der abgabestelle-Eigenschaft fest.
         * 
         * @param value
         *     allowed object is
         *     {@link Boolean }
         *     
         */
        public void setAbgabestelle(Boolean value) {
            this.abgabestelle = value;
        }

        /**
         * Ruft den Wert der nutzungseinheitlaufnummer-Eigenschaft ab.
         * 
         * @return
         *     possible object is
         *     {@link String }
         *     
         */
        public String getNutzungseinheitlaufnummer() {
            return nutzungseinheitlaufnummer;
        }

        /**
         * Legt den Wert der nutzungseinheitlaufnummer-Eigenschaft fest.
         * 
         * @param value
         *     allowed object is
         *     {@link String }
         *     
         */
        public void setNutzungseinheitlaufnummer(String value) {
            this.nutzungseinheitlaufnummer = value;
        }

        /**
         * Ruft den Wert der adressRegisterEintrag-Eigenschaft ab.
         * 
         * @return
         *     possible object is
         *     {@link AdressRegisterEintrag }
         *     
         */
        public AdressRegisterEintrag getAdressRegisterEintrag() {
            return adressRegisterEintrag;
        }

        /**
         * Legt den Wert der adressRegisterEintrag-Eigenschaft fest.
         * 
         * @param value
         *     allowed object is
         *     {@link AdressRegisterEintrag }
         *     
         */
        public void setAdressRegisterEintrag(AdressRegisterEintrag value) {
            // This replaces the whole register entry; Subcode and Objektnummer are not kept from
            // the previous one.
            this.adressRegisterEintrag = value;
        }


        /**
         * <p>Java-Klasse für anonymous complex type.
         * 
         * <p>Das folgende Schemafragment gibt den erwarteten Content an, der in dieser Klasse enthalten ist.
         * 
         * <pre>
         * &lt;complexType>
         *   &lt;complexContent>
         *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
         *       &lt;sequence>
         *         &lt;element ref="{http://reference.e-government.gv.at/namespace/persondata/de/20040201#}Adresscode"/>
         *         &lt;element ref="{http://reference.e-government.gv.at/namespace/persondata/de/20040201#}Subcode" minOccurs="0"/>
         *         &lt;element ref="{http://reference.e-government.gv.at/namespace/persondata/de/20040201#}Objektnummer" minOccurs="0"/>
         *       &lt;/sequence>
         *     &lt;/restriction>
         *   &lt;/complexContent>
         * &lt;/complexType>
         * </pre>
         * 
         * 
         */
        @XmlAccessorType(XmlAccessType.FIELD)
        @XmlType(name = "", propOrder = {
            "adresscode",
            "subcode",
            "objektnummer"
        })
        public static class AdressRegisterEintrag {

            // Adresscode is the only required child of this anonymous block. When writing, JAXB
            // does not reject a null here. It leaves the element out, which produces a document
            // that breaks the schema unless a schema is set on the Marshaller for validation.
            @XmlElement(name = "Adresscode", namespace = "http://reference.e-government.gv.at/namespace/persondata/de/20040201#", required = true)
            protected String adresscode;
            // Subcode is optional. Null leaves it out, independently of Objektnummer.
            @XmlElement(name = "Subcode", namespace = "http://reference.e-government.gv.at/namespace/persondata/de/20040201#")
            protected String subcode;
            @XmlElement(name = "Objektnummer", namespace = "http://reference.e-government.gv.at/namespace/persondata/de/20040201#")
            protected String objektnummer;

            /**
             * Ruft den Wert der adresscode-Eigenschaft ab.
             * 
             * @return
             *     possible object is
             *     {@link String }
             *     
             */
            public String getAdresscode() {
                return adresscode;
            }

            /**
             * Legt den Wert der adresscode-Eigenschaft fest.
             * 
             * @param value
             *     allowed object is
             *     {@link String }
             *     
             */
            public void setAdresscode(String value) {
                this.adresscode = value;
            }

            /**
             * Ruft den Wert der subcode-Eigenschaft ab.
             * 
             * @return
             *     possible object is
             *     {@link String }
             *     
             */
            public String getSubcode() {
                return subcode;
            }

            /**
             * Legt den Wert der subcode-Eigenschaft fest.
             * 
             * @param value
             *     allowed object is
             *     {@link String }
             *     
             */
            public void setSubcode(String value) {
                this.subcode = value;
            }

            /**
             * Ruft den Wert der objektnummer-Eigenschaft ab.
             * 
             * @return
             *     possible object is
             *     {@link String }
             *     
             */
            public String getObjektnummer() {
                return objektnummer;
            }

            /**
             * Legt den Wert der objektnummer-Eigenschaft fest.
             * 
             * @param value
             *     allowed object is
             *     {@link String }
             *     
             */
            public void setObjektnummer(String value) {
                this.objektnummer = value;
            }

        }

    }

}
