package com.dalvelia.announcement.ws;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlSchemaType;
import jakarta.xml.bind.annotation.XmlType;
import jakarta.xml.bind.annotation.adapters.CollapsedStringAdapter;
import jakarta.xml.bind.annotation.adapters.XmlJavaTypeAdapter;

/**
 * <p>Java class for PostAdresseTyp complex type.
 * 
 * <p>The following schema fragment specifies the expected content contained within this class.
 * 
 * <pre>
 * &lt;complexType name="PostAdresseTyp">
 *   &lt;complexContent>
 *     &lt;extension base="{http://reference.e-government.gv.at/namespace/persondata/de/20040201#}AbstractAddressType">
 *       &lt;sequence>
 *         &lt;element name="Staatscode" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/>
 *         &lt;element name="Staatsname" type="{http://www.w3.org/2001/XMLSchema}token" minOccurs="0"/>
 *         &lt;element name="Postleitzahl" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/>
 *         &lt;element name="Region" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/>
 *         &lt;element name="Bundesland" type="{http://reference.e-government.gv.at/namespace/persondata/de/20040201#}BundeslandTyp" minOccurs="0"/>
 *         &lt;element name="Gemeinde" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/>
 *         &lt;element name="Gemeindekennziffer" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/>
 *         &lt;element name="Ortschaft" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/>
 *         &lt;element name="OrtschaftZweisprachig" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/>
 *         &lt;element name="Zustelladresse" minOccurs="0">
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
@XmlType(name = "PostAdresseTyp", namespace = "http://reference.e-government.gv.at/namespace/persondata/de/20040201#", propOrder = {"staatscode", "staatsname", "postleitzahl", "region", "bundesland", "gemeinde", "gemeindekennziffer",
        "ortschaft", "ortschaftZweisprachig", "zustelladresse"})
public class PostAdresseTyp extends AbstractAddressType {

    // Fields are bound directly, not through the accessors, because the access type is FIELD, so
    // logic added to a setter is skipped when JAXB fills the object. JAXB writes these elements in
    // propOrder sequence, after those of AbstractAddressType. A renamed field must also be renamed
    // in propOrder, or the context fails to build. The explicit element names keep the capitalised
    // schema names; without them JAXB would derive lower-case names from the fields. Every element
    // of this type is optional, so null means the element was absent on input and is left out on
    // output.
    @XmlElement(name = "Staatscode")
    protected String staatscode;
    // The collapsing adapter acts only when reading: leading and trailing whitespace is dropped
    // and inner runs become one space, so "  a   b " arrives as "a b". A value passed to the
    // setter is written exactly as given.
    @XmlElement(name = "Staatsname")
    @XmlJavaTypeAdapter(CollapsedStringAdapter.class)
    @XmlSchemaType(name = "token")
    protected String staatsname;
    // Kept as a String, so leading zeros survive and no format is checked here.
    @XmlElement(name = "Postleitzahl")
    protected String postleitzahl;
    @XmlElement(name = "Region")
    protected String region;
    // Mapped to the BundeslandTyp enum, so only values that enum defines can be held; there is no
    // free-text field beside it.
    @XmlElement(name = "Bundesland")
    @XmlSchemaType(name = "string")
    protected BundeslandTyp bundesland;
    @XmlElement(name = "Gemeinde")
    protected String gemeinde;
    // Held as a String rather than a number, so the code is kept exactly as received, leading
    // zeros included.
    @XmlElement(name = "Gemeindekennziffer")
    protected String gemeindekennziffer;
    @XmlElement(name = "Ortschaft")
    protected String ortschaft;
    @XmlElement(name = "OrtschaftZweisprachig")
    protected String ortschaftZweisprachig;
    // Delivery details live in the nested Zustelladresse; null leaves the whole element out.
    @XmlElement(name = "Zustelladresse")
    protected Zustelladresse zustelladresse;

    /**
     * Gets the value of the staatscode property.
     * 
     * @return possible object is {@link String }
     * 
     */
    public String getStaatscode() {
        return staatscode;
    }

    /**
     * Sets the value of the staatscode property.
     * 
     * @param value allowed object is {@link String }
     * 
     */
    public void setStaatscode(String value) {
        this.staatscode = value;
    }

    /**
     * Gets the value of the staatsname property.
     * 
     * @return possible object is {@link String }
     * 
     */
    public String getStaatsname() {
        return staatsname;
    }

    /**
     * Sets the value of the staatsname property.
     * 
     * @param value allowed object is {@link String }
     * 
     */
    public void setStaatsname(String value) {
        this.staatsname = value;
    }

    /**
     * Gets the value of the postleitzahl property.
     * 
     * @return possible object is {@link String }
     * 
     */
    public String getPostleitzahl() {
        return postleitzahl;
    }

    /**
     * Sets the value of the postleitzahl property.
     * 
     * @param value allowed object is {@link String }
     * 
     */
    public void setPostleitzahl(String value) {
        this.postleitzahl = value;
    }

    /**
     * Gets the value of the region property.
     * 
     * @return possible object is {@link String }
     * 
     */
    public String getRegion() {
        return region;
    }

    /**
     * Sets the value of the region property.
     * 
     * @param value allowed object is {@link String }
     * 
     */
    public void setRegion(String value) {
        this.region = value;
    }

    /**
     * Gets the value of the bundesland property.
     * 
     * @return possible object is {@link BundeslandTyp }
     * 
     */
    public BundeslandTyp getBundesland() {
        return bundesland;
    }

    /**
     * Sets the value of the bundesland property.
     * 
     * @param value allowed object is {@link BundeslandTyp }
     * 
     */
    public void setBundesland(BundeslandTyp value) {
        this.bundesland = value;
    }

    /**
     * Gets the value of the gemeinde property.
     * 
     * @return possible object is {@link String }
     * 
     */
    public String getGemeinde() {
        return gemeinde;
    }

    /**
     * Sets the value of the gemeinde property.
     * 
     * @param value allowed object is {@link String }
     * 
     */
    public void setGemeinde(String value) {
        this.gemeinde = value;
    }

    /**
     * Gets the value of the gemeindekennziffer property.
     * 
     * @return possible object is {@link String }
     * 
     */
    public String getGemeindekennziffer() {
        return gemeindekennziffer;
    }

    /**
     * Sets the value of the gemeindekennziffer property.
     * 
     * @param value allowed object is {@link String }
     * 
     */
    public void setGemeindekennziffer(String value) {
        this.gemeindekennziffer = value;
    }

    /**
     * Gets the value of the ortschaft property.
     * 
     * @return possible object is {@link String }
     * 
     */
    public String getOrtschaft() {
        return ortschaft;
    }

    /**
     * Sets the value of the ortschaft property.
     * 
     * @param value allowed object is {@link String }
     * 
     */
    public void setOrtschaft(String value) {
        this.ortschaft = value;
    }

    /**
     * Gets the value of the ortschaftZweisprachig property.
     * 
     * @return possible object is {@link String }
     * 
     */
    public String getOrtschaftZweisprachig() {
        return ortschaftZweisprachig;
    }

    /**
     * Sets the value of the ortschaftZweisprachig property.
     * 
     * @param value allowed object is {@link String }
     * 
     */
    public void setOrtschaftZweisprachig(String value) {
        this.ortschaftZweisprachig = value;
    }

    /**
     * Gets the value of the zustelladresse property.
     * 
     * @return possible object is {@link Zustelladresse }
     * 
     */
    public Zustelladresse getZustelladresse() {
        return zustelladresse;
    }

    /**
     * Sets the value of the zustelladresse property.
     * 
     * @param value allowed object is {@link Zustelladresse }
     * 
     */
    public void setZustelladresse(Zustelladresse value) {
        this.zustelladresse = value;
    }


    /**
     * <p>Java class for anonymous complex type.
     * 
     * <p>The following schema fragment specifies the expected content contained within this class.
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
    @XmlType(name = "", propOrder = {"adresszeile", "strassenname", "orientierungsnummer", "gebaeude", "nutzungseinheit", "postfach", "wohnsitzqualitaet", "abgabestelle", "nutzungseinheitlaufnummer", "adressRegisterEintrag"})
    public static class Zustelladresse {

        // Each child names its namespace explicitly because the schema refers to global elements,
        // so they stay qualified in that namespace whatever the package default is. All ten
        // children are optional, so a non-null Zustelladresse with no fields set is still written,
        // as an empty element.
        @XmlElement(name = "Adresszeile", namespace = "http://reference.e-government.gv.at/namespace/persondata/de/20040201#")
        protected String adresszeile;
        @XmlElement(name = "Strassenname", namespace = "http://reference.e-government.gv.at/namespace/persondata/de/20040201#")
        protected String strassenname;
        @XmlElement(name = "Orientierungsnummer", namespace = "http://reference.e-government.gv.at/namespace/persondata/de/20040201#")
        protected String orientierungsnummer;
        @XmlElement(name = "Gebaeude", namespace = "http://reference.e-government.gv.at/namespace/persondata/de/20040201#")
        protected String gebaeude;
        // The same collapsing as Staatsname, applied on read only.
        @XmlElement(name = "Nutzungseinheit", namespace = "http://reference.e-government.gv.at/namespace/persondata/de/20040201#")
        @XmlJavaTypeAdapter(CollapsedStringAdapter.class)
        @XmlSchemaType(name = "token")
        protected String nutzungseinheit;
        @XmlElement(name = "Postfach", namespace = "http://reference.e-government.gv.at/namespace/persondata/de/20040201#")
        protected String postfach;
        // Mapped to the Wohnsitzqualitaet enum, so only its known values can be held.
        @XmlElement(name = "Wohnsitzqualitaet", namespace = "http://reference.e-government.gv.at/namespace/persondata/de/20040201#")
        @XmlSchemaType(name = "string")
        protected Wohnsitzqualitaet wohnsitzqualitaet;
        // A Boolean wrapper rather than boolean, so a missing element (null) stays distinct from
        // false.
        @XmlElement(name = "Abgabestelle", namespace = "http://reference.e-government.gv.at/namespace/persondata/de/20040201#")
        protected Boolean abgabestelle;
        @XmlElement(name = "Nutzungseinheitlaufnummer", namespace = "http://reference.e-government.gv.at/namespace/persondata/de/20040201#")
        protected String nutzungseinheitlaufnummer;
        // Null leaves the register entry out. When present, its Adresscode is required by the
        // schema.
        @XmlElement(name = "AdressRegisterEintrag", namespace = "http://reference.e-government.gv.at/namespace/persondata/de/20040201#")
        protected AdressRegisterEintrag adressRegisterEintrag;

        /**
         * Gets the value of the adresszeile property.
         * 
         * @return possible object is {@link String }
         * 
         */
        public String getAdresszeile() {
            return adresszeile;
        }

        /**
         * Sets the value of the adresszeile property.
         * 
         * @param value allowed object is {@link String }
         * 
         */
        public void setAdresszeile(String value) {
            this.adresszeile = value;
        }

        /**
         * Gets the value of the strassenname property.
         * 
         * @return possible object is {@link String }
         * 
         */
        public String getStrassenname() {
            return strassenname;
        }

        /**
         * Sets the value of the strassenname property.
         * 
         * @param value allowed object is {@link String }
         * 
         */
        public void setStrassenname(String value) {
            this.strassenname = value;
        }

        /**
         * Gets the value of the orientierungsnummer property.
         * 
         * @return possible object is {@link String }
         * 
         */
        public String getOrientierungsnummer() {
            return orientierungsnummer;
        }

        /**
         * Sets the value of the orientierungsnummer property.
         * 
         * @param value allowed object is {@link String }
         * 
         */
        public void setOrientierungsnummer(String value) {
            this.orientierungsnummer = value;
        }

        /**
         * Gets the value of the gebaeude property.
         * 
         * @return possible object is {@link String }
         * 
         */
        public String getGebaeude() {
            return gebaeude;
        }

        /**
         * Sets the value of the gebaeude property.
         * 
         * @param value allowed object is {@link String }
         * 
         */
        public void setGebaeude(String value) {
            this.gebaeude = value;
        }

        /**
         * Gets the value of the nutzungseinheit property.
         * 
         * @return possible object is {@link String }
         * 
         */
        public String getNutzungseinheit() {
            return nutzungseinheit;
        }

        /**
         * Sets the value of the nutzungseinheit property.
         * 
         * @param value allowed object is {@link String }
         * 
         */
        public void setNutzungseinheit(String value) {
            this.nutzungseinheit = value;
        }

        /**
         * Gets the value of the postfach property.
         * 
         * @return possible object is {@link String }
         * 
         */
        public String getPostfach() {
            return postfach;
        }

        /**
         * Sets the value of the postfach property.
         * 
         * @param value allowed object is {@link String }
         * 
         */
        public void setPostfach(String value) {
            this.postfach = value;
        }

        /**
         * Gets the value of the wohnsitzqualitaet property.
         * 
         * @return possible object is {@link Wohnsitzqualitaet }
         * 
         */
        public Wohnsitzqualitaet getWohnsitzqualitaet() {
            return wohnsitzqualitaet;
        }

        /**
         * Sets the value of the wohnsitzqualitaet property.
         * 
         * @param value allowed object is {@link Wohnsitzqualitaet }
         * 
         */
        public void setWohnsitzqualitaet(Wohnsitzqualitaet value) {
            this.wohnsitzqualitaet = value;
        }

        /**
         * Gets the value of the abgabestelle property.
         * 
         * @return possible object is {@link Boolean }
         * 
         */
        public Boolean isAbgabestelle() {
            // Returns the wrapper unchanged, so unboxing the result into a boolean throws
            // NullPointerException when the element was missing.
            return abgabestelle;
        }

        /**
         * Sets the value of the abgabestelle property.
         * 
         * @param value allowed object is {@link Boolean }
         * 
         */
        public void setAbgabestelle(Boolean value) {
            this.abgabestelle = value;
        }

        /**
         * Gets the value of the nutzungseinheitlaufnummer property.
         * 
         * @return possible object is {@link String }
         * 
         */
        public String getNutzungseinheitlaufnummer() {
            return nutzungseinheitlaufnummer;
        }

        /**
         * Sets the value of the nutzungseinheitlaufnummer property.
         * 
         * @param value allowed object is {@link String }
         * 
         */
        public void setNutzungseinheitlaufnummer(String value) {
            this.nutzungseinheitlaufnummer = value;
        }

        /**
         * Gets the value of the adressRegisterEintrag property.
         * 
         * @return possible object is {@link AdressRegisterEintrag }
         * 
         */
        public AdressRegisterEintrag getAdressRegisterEintrag() {
            return adressRegisterEintrag;
        }

        /**
         * Sets the value of the adressRegisterEintrag property.
         * 
         * @param value allowed object is {@link AdressRegisterEintrag }
         * 
         */
        public void setAdressRegisterEintrag(AdressRegisterEintrag value) {
            this.adressRegisterEintrag = value;
        }


        /**
         * <p>Java class for anonymous complex type.
         * 
         * <p>The following schema fragment specifies the expected content contained within this class.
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
        @XmlType(name = "", propOrder = {"adresscode", "subcode", "objektnummer"})
        public static class AdressRegisterEintrag {

            // required = true affects only the generated schema and schema validation. Neither the
            // field nor the setter guards against null, so an entry without Adresscode can be
            // built.
            @XmlElement(name = "Adresscode", namespace = "http://reference.e-government.gv.at/namespace/persondata/de/20040201#", required = true)
            protected String adresscode;
            // Subcode and Objektnummer are optional and follow Adresscode in output order.
            @XmlElement(name = "Subcode", namespace = "http://reference.e-government.gv.at/namespace/persondata/de/20040201#")
            protected String subcode;
            @XmlElement(name = "Objektnummer", namespace = "http://reference.e-government.gv.at/namespace/persondata/de/20040201#")
            protected String objektnummer;

            /**
             * Gets the value of the adresscode property.
             * 
             * @return possible object is {@link String }
             * 
             */
            public String getAdresscode() {
                return adresscode;
            }

            /**
             * Sets the value of the adresscode property.
             * 
             * @param value allowed object is {@link String }
             * 
             */
            public void setAdresscode(String value) {
                // Accepts null even though the element is required.
                this.adresscode = value;
            }

            /**
             * Gets the value of the subcode property.
             * 
             * @return possible object is {@link String }
             * 
             */
            public String getSubcode() {
                return subcode;
            }

            /**
             * Sets the value of the subcode property.
             * 
             * @param value allowed object is {@link String }
             * 
             */
            public void setSubcode(String value) {
                this.subcode = value;
            }

            /**
             * Gets the value of the objektnummer property.
             * 
             * @return possible object is {@link String }
             * 
             */
            public String getObjektnummer() {
                return objektnummer;
            }

            /**
             * Sets the value of the objektnummer property.
             * 
             * @param value allowed object is {@link String }
             * 
             */
            public void setObjektnummer(String value) {
                this.objektnummer = value;
            }

        }

    }

}
