/*
 * Registers this security module's configurable classes in the shared COBClassModel instance, each
 * with a registration name, its class and a description, and then initializes the SOAP and generic
 * security class models. All the work is in the static initializer, which the JVM runs once per
 * class loader when the class is first used; init() has no body and is called only to trigger
 * that. The calls run in the order written, so this module's 44 entries are added before either
 * dependent init runs. The private constructor keeps the class from being instantiated.
 */
package com.lanbelor.susi.security;

import com.lanbelor.codesystem.define.COBClassModel;
import com.lanbelor.security.configuration.COBClassModelGenericSecurity;
import com.lanbelor.susi.security.cfg.AssertionLifeTimeCalculator;
import com.lanbelor.susi.security.cfg.JWTTokenIssuerCfg;
import com.lanbelor.susi.security.cfg.JWTTokenItem;
import com.lanbelor.susi.security.cfg.SAMLAssertionIdentification;
import com.lanbelor.susi.security.cfg.SAMLAssertionItem;
import com.lanbelor.susi.security.cfg.SAMLAssertionUserLogger;
import com.lanbelor.susi.security.cfg.JWTTokenFilter;
import com.lanbelor.susi.security.cfg.SAMLAssertionXmlFilter;
import com.lanbelor.susi.security.cfg.SAMLAttributeReadValue;
import com.lanbelor.susi.security.cfg.TestIdentities;
import com.lanbelor.susi.security.cfg.TokenIssuerCfg;
import com.lanbelor.susi.security.cfg.resolver.ActDateMillisValue;
import com.lanbelor.susi.security.cfg.resolver.ActDateValue;
import com.lanbelor.susi.security.cfg.resolver.AssertionTypeToPOUValuesResolver;
import com.lanbelor.susi.security.cfg.resolver.AssertionTypeToPOUValuesResolverItem;
import com.lanbelor.susi.security.cfg.resolver.CombinedSAMLValue;
import com.lanbelor.susi.security.cfg.resolver.JWTTokenCfgValue;
import com.lanbelor.susi.security.cfg.resolver.JWTTokenValueResolver;
import com.lanbelor.susi.security.cfg.resolver.SAMLAssertionValue;
import com.lanbelor.susi.security.cfg.resolver.SAMLAssertionValueResolver;
import com.lanbelor.susi.security.cfg.resolver.SAMLCfgValue;
import com.lanbelor.susi.security.cfg.resolver.SAMLCfgValueList;
import com.lanbelor.susi.security.cfg.resolver.SAMLResourceContainerValue;
import com.lanbelor.susi.security.cfg.resolver.SAMLSchemaSetValue;
import com.lanbelor.susi.security.cfg.resolver.SAMLTokenIssuerValue;
import com.lanbelor.susi.security.cfg.resolver.UserNameTokenValueResolver;
import com.lanbelor.susi.security.cfg.values.JWTTokenCodedAttribute;
import com.lanbelor.susi.security.cfg.values.JWTTokenDateAttribute;
import com.lanbelor.susi.security.cfg.values.JWTTokenStringAttribute;
import com.lanbelor.susi.security.cfg.values.SAMLClonedCodedAttribute;
import com.lanbelor.susi.security.cfg.values.SAMLCodedHl7RoleAttribute;
import com.lanbelor.susi.security.cfg.values.SAMLCodedPurposeOfUseAttribute;
import com.lanbelor.susi.security.cfg.values.SAMLDateAttribute;
import com.lanbelor.susi.security.cfg.values.SAMLGenericCodedAttribute;
import com.lanbelor.susi.security.cfg.values.SAMLStringAttribute;
import com.lanbelor.susi.security.cfg.values.SAMLStringListAttribute;
import com.lanbelor.susi.security.cfg.values.SAMLUriAttribute;
import com.lanbelor.susi.security.cfg.values.SAMLUriListAttribute;
import com.lanbelor.susi.security.handler.AssertionTypeFilter;
import com.lanbelor.susi.security.saml.MassiFixItService;
import com.lanbelor.susi.security.saml.OpenSAMLBootstrap;
import com.lanbelor.susi.security.transaction.SusiHttpSecurityTransaction;
import com.lanbelor.susi.security.transaction.SusiSoapSecurityTransaction;
import com.lanbelor.susi.security.wst.WSTService;
import com.lanbelor.susi.soap.base.COBClassModelSoap;

/**
 * helper for the SUSI security class model
 */
public final class COBClassModelSecurity {
    static {
        // The first argument is the registration name and the third is a free-text description.
        // Nothing in the call ties the name to the class, and several entries below use a name
        // that differs from the class's simple name, so an entry's name cannot be derived from its
        // class name. The registered classes come from the transaction, wst, saml, handler and cfg
        // subpackages.
        COBClassModel.instance().addClassDef( "SoapSecurityTransaction",   SusiSoapSecurityTransaction.class, "SOAP security transaction" );
        COBClassModel.instance().addClassDef( "HttpSecurityTransaction",   SusiHttpSecurityTransaction.class, "HTTP security transaction" );
        COBClassModel.instance().addClassDef( "WSTService",                WSTService.class, "base WS Trust service" );
        // TokenValidatorClient in this program also creates an OpenSAMLBootstrap directly and
        // calls initSingleton on it after COBClassModelSecurity.init(), so this class is used both
        // as a registered definition and as a plain object.
        COBClassModel.instance().addClassDef( "OpenSAMLBootstrap",         OpenSAMLBootstrap.class,"A service calling the DefaultBootstrap.bootstrap of the openSAML lib and egistering ClaimType and ClaimValue builder, marshaller and unmarshaller. This needs to be done once in each classPath." );
        COBClassModel.instance().addClassDef( "SAMLAssertionXmlFilter",    SAMLAssertionXmlFilter.class, "xml based filter for SAML assertions" );
        COBClassModel.instance().addClassDef( "SAMLAssertionIdentification", SAMLAssertionIdentification.class, "configuration to identify SAML assertions");
        COBClassModel.instance().addClassDef( "SAMLAttributeReadValue",    SAMLAttributeReadValue.class, "Configuration to read a value from a SAML assertion and provide it to the SAMLAttributeValuesContainer");
        COBClassModel.instance().addClassDef( "SAMLClonedCodedAttribute",    SAMLClonedCodedAttribute.class, "clones the value retrieved from a SAML assertion");
        COBClassModel.instance().addClassDef( "SAMLStringAttribute",       SAMLStringAttribute.class, "String SAML attribute" );
        COBClassModel.instance().addClassDef( "SAMLStringListAttribute",   SAMLStringListAttribute.class, "String list SAML attribute" );
        COBClassModel.instance().addClassDef( "SAMLUriAttribute",          SAMLUriAttribute.class, "URI SAML attribute" );
        COBClassModel.instance().addClassDef( "SAMLDateAttribute",         SAMLDateAttribute.class, "Date SAML attribute" );
        COBClassModel.instance().addClassDef( "SAMLUriListAttribute",      SAMLUriListAttribute.class, "URI list SAML attribute" );
        // Renamed entries start here: "SAMLHl7RoleAttribute", "SAMLCodedAttribute" and
        // "SAMLPOUAttribute" register the classes SAMLCodedHl7RoleAttribute,
        // SAMLGenericCodedAttribute and SAMLCodedPurposeOfUseAttribute, so a search for the class
        // name will not find the registration name.
        COBClassModel.instance().addClassDef( "SAMLHl7RoleAttribute",      SAMLCodedHl7RoleAttribute.class, "Coded HL7 role SAML attribute" );
        COBClassModel.instance().addClassDef( "SAMLCodedAttribute",        SAMLGenericCodedAttribute.class, "General coded SAML attribute" );
        COBClassModel.instance().addClassDef( "SAMLPOUAttribute",          SAMLCodedPurposeOfUseAttribute.class,"Coded SAML purpose of use attribute" );
        COBClassModel.instance().addClassDef( "SAMLCfgValue",              SAMLCfgValue.class, "static configuration value for SAML" );
        COBClassModel.instance().addClassDef( "SAMLSchemaSetValue",        SAMLSchemaSetValue.class, "value resolver that maps values from a SAML assertion using a schemeSets" );
        // Registered as "AssertionTypeValuesResolver" although the class is
        // AssertionTypeToPOUValuesResolver, while its companion item class on the next line keeps
        // its full class name as its registration name.
        COBClassModel.instance().addClassDef( "AssertionTypeValuesResolver",        AssertionTypeToPOUValuesResolver.class, "Rsolves a purpose of use for the assertion based on the received types of assertions" );
        COBClassModel.instance().addClassDef( "AssertionTypeToPOUValuesResolverItem",        AssertionTypeToPOUValuesResolverItem.class, "item to map from an assertion type to a purpose of use" );
        COBClassModel.instance().addClassDef( "SAMLAssertionValue",        SAMLAssertionValue.class, "reads values from a SAML assertion" );
        COBClassModel.instance().addClassDef( "SAMLAssertionValueResolver", SAMLAssertionValueResolver.class, "value resolver for SAML assertions");
        COBClassModel.instance().addClassDef( "SAMLAssertionItem",         SAMLAssertionItem.class, "resolves a value for SAML assertions items (no attributes)" );
        COBClassModel.instance().addClassDef( "CombinedSAMLValue",         CombinedSAMLValue.class, "groups multiple SAML values" );
        COBClassModel.instance().addClassDef( "SAMLCfgValueList",          SAMLCfgValueList.class,"list of static values for the SAML assertion");
        // Two more shortened names: "SAMLResourceContainer" for SAMLResourceContainerValue and
        // "TokenIssuer" for TokenIssuerCfg. The JWT issuer further down follows the same pattern,
        // with "JWTTokenIssuer" for JWTTokenIssuerCfg.
        COBClassModel.instance().addClassDef( "SAMLResourceContainer",     SAMLResourceContainerValue.class, "reads a value from the SAML resource container");
        COBClassModel.instance().addClassDef( "SAMLTokenIssuerValue",       SAMLTokenIssuerValue.class, "resolves a value from a specific Token Issuer map unique to each thread");
        COBClassModel.instance().addClassDef( "TokenIssuer",               TokenIssuerCfg.class, "Token issuer configuration");
        COBClassModel.instance().addClassDef( "AssertionLifeTimeCalculator", AssertionLifeTimeCalculator.class, "assertion life time calculator");
        // This is the only call in the block with four arguments: a boolean true sits between the
        // class and the description, while every other entry uses the three-argument form. What
        // the flag does is decided inside addClassDef.
        COBClassModel.instance().addClassDef( "SAMLAssertionUserLogger",   SAMLAssertionUserLogger.class, true, "logs the user and organization from a SAML assertion");
        COBClassModel.instance().addClassDef( "ActDateValue",              ActDateValue.class, "returns the actual date" );
        COBClassModel.instance().addClassDef( "ActDateMillisValue",        ActDateMillisValue.class, "returns the actual date in millis" );
        // AssertionTypeFilter is the one class here imported from the handler subpackage.
        // JWTTokenFilter comes from cfg and is registered here, outside the JWT group below.
        COBClassModel.instance().addClassDef( "AssertionTypeFilter",       AssertionTypeFilter.class, "filter for assertion types" );
        COBClassModel.instance().addClassDef( "JWTTokenFilter",            JWTTokenFilter.class, "filter on the attributes of a JWT" );
        COBClassModel.instance().addClassDef( "MassiFixItService",         MassiFixItService.class, "MassiFixItService" );
        COBClassModel.instance().addClassDef( "TestIdentities",            TestIdentities.class, "TestIdentities" );

        // JWT Token classes
        COBClassModel.instance().addClassDef( "JWTTokenCodedAttribute",    JWTTokenCodedAttribute.class,"Generic coded JWT attribute" );
        // With the entry above, this forms the JWT group. The coded, string and date attributes,
        // the item, resolver, issuer and static value all use names starting with "JWTToken", and
        // only "JWTTokenResolver" differs from its class name, JWTTokenValueResolver. The last
        // entry, UserNameTokenValueResolver, sits in this group without that prefix.
        COBClassModel.instance().addClassDef( "JWTTokenStringAttribute",   JWTTokenStringAttribute.class, "Generic String attribute" );
        COBClassModel.instance().addClassDef( "JWTTokenDateAttribute",     JWTTokenDateAttribute.class, "Generic Date attribute" );
        COBClassModel.instance().addClassDef( "JWTTokenItem",              JWTTokenItem.class, "resolves a value for JWT Token items (no attributes)" );
        COBClassModel.instance().addClassDef( "JWTTokenResolver",          JWTTokenValueResolver.class, "reads values from a JWT Token" );
        COBClassModel.instance().addClassDef( "JWTTokenIssuer",            JWTTokenIssuerCfg.class, "Token issuer configuration" );
        COBClassModel.instance().addClassDef( "JWTTokenCfgValue",          JWTTokenCfgValue.class, "static configuration value for JWT" );
        // This is the last of the 44 registrations, and all their names are distinct. They are all
        // in place by the time the SOAP and generic security class models are initialized below.
        COBClassModel.instance().addClassDef( "UserNameTokenValueResolver",          UserNameTokenValueResolver.class, "resolver to resolve values out of the UserName Container" );
        // initialize the core package
        COBClassModelSoap.init();
        // initialize the generic security package
        COBClassModelGenericSecurity.init();
    }
    /**
     * private constructor
     */
    private COBClassModelSecurity() {
    }
    /**
     * Has no body. The first call to it, or any other first use of the class, runs the static
     * block once, and later calls do nothing. TokenValidatorClient calls it before it bootstraps
     * OpenSAML and reads its configuration.
     */
    public static void init() {
        // nothing to do - calling it triggers the static initializer
    }

} // end of COBClassModelSecurity
