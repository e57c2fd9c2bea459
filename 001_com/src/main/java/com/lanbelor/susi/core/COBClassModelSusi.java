/*
 * Fills the COBClassModel registry with the element names used in SUSI configuration, each paired
 * with the class that implements it, and then hands a fixed list of further registration class
 * names to ClassForName. All of this work sits in a static initializer, so it runs once, when the
 * JVM initializes this class. The public methods have no logic of their own; calling either one
 * simply makes sure that initialization has happened. Several element names map to the same class,
 * so one implementing type can appear under different element names in a configuration.
 */
package com.lanbelor.susi.core;

import com.lanbelor.codesystem.define.COBClassModel;
import com.lanbelor.codesystem.model.CI;
import com.lanbelor.generalpurpose.utils.reflection.ClassForName;
import com.lanbelor.susi.core.exception.SusiExceptionCOB;
import com.lanbelor.susi.core.filter.DataMapInstanceFilter;
import com.lanbelor.susi.core.filter.InstanceFilterGroup;
import com.lanbelor.susi.core.filter.LocalBindAddressInstanceFilter;
import com.lanbelor.susi.core.filter.LocalHostInstanceFilter;
import com.lanbelor.susi.core.filter.SysPropInstanceFilter;
import com.lanbelor.susi.core.filter.ValueValidator;
import com.lanbelor.susi.core.resolver.ActDateResolver;
import com.lanbelor.susi.core.resolver.COBValuesResolver;
import com.lanbelor.susi.core.resolver.CfgValueResolver;
import com.lanbelor.susi.core.resolver.CfgValueResolverList;
import com.lanbelor.susi.core.resolver.CombinedValueResolverBase;
import com.lanbelor.susi.core.resolver.FilteredValueResolver;
import com.lanbelor.susi.core.resource.StringIntMappingResource;
import com.lanbelor.susi.core.resource.SusiResourceImpl;
import com.lanbelor.susi.core.resource.cert.CRLImpl;
import com.lanbelor.susi.core.resource.blockchain.HLClientCfgImpl;
import com.lanbelor.susi.core.resource.cert.KeyStoreCfgImpl;
import com.lanbelor.susi.core.resource.cert.SSLConfigImpl;
import com.lanbelor.susi.core.resource.cert.TokenIssuerKeyStore;
import com.lanbelor.susi.core.resource.cert.TokenValidatorTrustStore;
import com.lanbelor.susi.core.resource.cert.TrustStoreCfgImpl;
import com.lanbelor.susi.core.resource.cluster.SusiClusterResource;
import com.lanbelor.susi.core.resource.community.CommunitiesCfgImpl;
import com.lanbelor.susi.core.resource.community.CommunityCfgImpl;
import com.lanbelor.susi.core.resource.community.XdsRespositoryCfgImpl;
import com.lanbelor.susi.core.resource.db.SusiDBDatasource;
import com.lanbelor.susi.core.resource.domain.DomainImpl;
import com.lanbelor.susi.core.resource.domain.DomainsImpl;
import com.lanbelor.susi.core.resource.endpoint.AssertionDelegationImpl;
import com.lanbelor.susi.core.resource.endpoint.AssertionDelegationListImpl;
import com.lanbelor.susi.core.resource.endpoint.EndpointImpl;
import com.lanbelor.susi.core.resource.endpoint.EndpointsImpl;
import com.lanbelor.susi.core.resource.endpoint.STLEndpoint;
import com.lanbelor.susi.core.resource.endpoint.TCPEImpl;
import com.lanbelor.susi.core.resource.endpoint.UDPEImpl;
import com.lanbelor.susi.core.resource.endpoint.WSEConnectPropertyImpl;
import com.lanbelor.susi.core.resource.endpoint.WSEConnectPropertyListImpl;
import com.lanbelor.susi.core.resource.endpoint.WSEImpl;
import com.lanbelor.susi.core.service.GenericSusiService;
import com.lanbelor.susi.core.service.SusiCoreService;
import com.lanbelor.susi.core.service.cfgbackup.BackupDiff;
import com.lanbelor.susi.core.service.daemon.SusiDaemon;
import com.lanbelor.susi.core.service.dump.DumpCPService;
import com.lanbelor.susi.core.service.dump.DumpExceptionInfos;
import com.lanbelor.susi.core.service.dump.DumpSysProps;
import com.lanbelor.susi.core.service.handler.PostHandlerImpl;
import com.lanbelor.susi.core.service.handler.SusiHandlerGroupImpl;
import com.lanbelor.susi.core.service.handler.SusiHandlerImpl;
import com.lanbelor.susi.core.service.threadpool.SusiDynamicThreadPool;
import com.lanbelor.susi.core.service.threadpool.SusiFixedThreadPool;
import com.lanbelor.susi.core.service.threadpool.SusiSingleThreadPool;
import com.lanbelor.susi.core.service.transaction.StatusCheckTransaction;
import com.lanbelor.susi.core.service.transaction.SusiTransactionImpl;
import com.lanbelor.translog.log.cfg.ScheduledTimeSlot;

/**
* Registers the COB element names of the SUSI configuration with their implementing classes.
*/
final public class COBClassModelSusi {

    static {  
         // Each entry is added through COBClassModel.instance(). Only some entries pass true as
         // the third argument: Domains, Domain, EmailConfiguration, the trust and key stores,
         // HLClient, SSLConfig, CRL, the three thread pools, DBDatasource, Community and the two
         // assertion delegation entries. The rest use the two-argument form.
         COBClassModel.instance().addClassDef("Domains",DomainsImpl.class,true);   
         COBClassModel.instance().addClassDef("Domain",DomainImpl.class,true);
         // The email configuration class is named by its full package path here because it has no
         // import in this file.
         COBClassModel.instance().addClassDef("EmailConfiguration",com.lanbelor.susi.core.resource.email.EmailCfgImpl.class,true);   
         COBClassModel.instance().addClassDef("Endpoints",EndpointsImpl.class);   
         COBClassModel.instance().addClassDef("Resource",SusiResourceImpl.class);   
         COBClassModel.instance().addClassDef("Endpoint",EndpointImpl.class);   
         COBClassModel.instance().addClassDef("Transaction",SusiTransactionImpl.class);   
         COBClassModel.instance().addClassDef("Handler",SusiHandlerImpl.class);   
         COBClassModel.instance().addClassDef("PostHandler",PostHandlerImpl.class);   
         COBClassModel.instance().addClassDef("HandlerGroup",SusiHandlerGroupImpl.class);   
         COBClassModel.instance().addClassDef("Service",SusiCoreService.class);   
         COBClassModel.instance().addClassDef("TCPE",TCPEImpl.class);   
         COBClassModel.instance().addClassDef("UDPE",UDPEImpl.class);   
         COBClassModel.instance().addClassDef("WSE",WSEImpl.class);   
         COBClassModel.instance().addClassDef("STLEndpoint",STLEndpoint.class);   
         COBClassModel.instance().addClassDef("SusiClusterResource",SusiClusterResource.class);   
         COBClassModel.instance().addClassDef("TrustStore",TrustStoreCfgImpl.class,true);   
         COBClassModel.instance().addClassDef("KeyStore",KeyStoreCfgImpl.class,true);   
         COBClassModel.instance().addClassDef("HLClient",HLClientCfgImpl.class,true);   
         COBClassModel.instance().addClassDef("SSLConfig",SSLConfigImpl.class,true);   
         COBClassModel.instance().addClassDef("TokenIssuerKeyStore",TokenIssuerKeyStore.class,true);   
         COBClassModel.instance().addClassDef("TokenValidatorTrustStore",TokenValidatorTrustStore.class,true);   
         COBClassModel.instance().addClassDef("CRL",CRLImpl.class,true);   
         COBClassModel.instance().addClassDef("SingleThreadPool",SusiSingleThreadPool.class,true);   
         COBClassModel.instance().addClassDef("DynamicThreadPool",SusiDynamicThreadPool.class,true);   
         COBClassModel.instance().addClassDef("FixedThreadPool",SusiFixedThreadPool.class,true);   
         COBClassModel.instance().addClassDef("Daemon",SusiDaemon.class);   
         COBClassModel.instance().addClassDef("DBDatasource",SusiDBDatasource.class,true);   
         COBClassModel.instance().addClassDef("GenericService",GenericSusiService.class);   
         COBClassModel.instance().addClassDef("StringIntMapping",StringIntMappingResource.class);   
         COBClassModel.instance().addClassDef("LocalHostFilter",LocalHostInstanceFilter.class);   
         COBClassModel.instance().addClassDef("SysPropFilter",SysPropInstanceFilter.class);   
         COBClassModel.instance().addClassDef("LocalBindFilter",LocalBindAddressInstanceFilter.class);   
         COBClassModel.instance().addClassDef("ScheduledTimeSlot",ScheduledTimeSlot.class);   
         COBClassModel.instance().addClassDef("BackupDiff",BackupDiff.class);   
         COBClassModel.instance().addClassDef("DumpClasspath",DumpCPService.class);   
         COBClassModel.instance().addClassDef("DumpExceptionInfos",DumpExceptionInfos.class);   
         COBClassModel.instance().addClassDef("DumpSysProps",DumpSysProps.class);   
         COBClassModel.instance().addClassDef("ValueValidator",ValueValidator.class);   
         // IndexList, RegExList and Applications (further down) all resolve to the same class, CI,
         // so for these three the element name does not decide the object type.
         COBClassModel.instance().addClassDef("IndexList",CI.class);   
         COBClassModel.instance().addClassDef("RegExList",CI.class);   
         COBClassModel.instance().addClassDef("Communities",CommunitiesCfgImpl.class);   
         COBClassModel.instance().addClassDef("Community",CommunityCfgImpl.class,true);   
         COBClassModel.instance().addClassDef("XdsRepository",XdsRespositoryCfgImpl.class);   
         COBClassModel.instance().addClassDef("AssertionDelegationList",AssertionDelegationListImpl.class,true);   
         COBClassModel.instance().addClassDef("AssertionDelegation",AssertionDelegationImpl.class,true);   
         COBClassModel.instance().addClassDef("DataMapFilter",DataMapInstanceFilter.class);   
         COBClassModel.instance().addClassDef("StatusCheck",StatusCheckTransaction.class);   
         // Exception and Fault are two names for one class, SusiExceptionCOB; in the same way,
         // COBValuesResolver and ValuesResolver on the next lines both map to COBValuesResolver.
         COBClassModel.instance().addClassDef("Exception",SusiExceptionCOB.class);   
         COBClassModel.instance().addClassDef("Fault",SusiExceptionCOB.class);   
         COBClassModel.instance().addClassDef("COBValuesResolver",COBValuesResolver.class);   
         COBClassModel.instance().addClassDef("ValuesResolver",COBValuesResolver.class);   
         COBClassModel.instance().addClassDef("Applications",CI.class);   
         COBClassModel.instance().addClassDef("ConnectPropertyList",WSEConnectPropertyListImpl.class);   
         COBClassModel.instance().addClassDef("ConnectProperty",WSEConnectPropertyImpl.class);   
         COBClassModel.instance().addClassDef("ActDate",ActDateResolver.class);   
         COBClassModel.instance().addClassDef("CfgValue",CfgValueResolver.class);   
         COBClassModel.instance().addClassDef("CfgValueList",CfgValueResolverList.class);   
         // CombinedValue is bound directly to the base class CombinedValueResolverBase.
         COBClassModel.instance().addClassDef("CombinedValue",CombinedValueResolverBase.class);   
         COBClassModel.instance().addClassDef("FilteredValueResolver",FilteredValueResolver.class);   
         COBClassModel.instance().addClassDef("FilterGroup",InstanceFilterGroup.class);   
         // The audit client registration class is handed to ClassForName on its own, after every
         // core element above has been added and before the loop over the other parts.
         new ClassForName("com.lanbelor.atna.client.susi.COBClassModelAuditClient",true);
         // The element names of the parts are loaded the same way, so a configuration can use them
         // before any part code runs; a part that is not on the class path is skipped.
         for (String part : new String[] {"com.lanbelor.susi.soap.base.COBClassModelSoap", "com.lanbelor.susi.security.COBClassModelSecurity",
                 "com.lanbelor.xds.COBClassModelXDS", "com.lanbelor.susi.enforce.COBClassModelEnforce", "com.lanbelor.cdm.COBClassModelCDM", "com.lanbelor.susi.hl7.v2.srv.COBClassModelHL7V2Server",
                 "com.lanbelor.susi.hl7.v2.client.COBClassModelHL7V2Client", "com.lanbelor.susi.hl7.client.COBClassModelHl7Client",
                 "com.lanbelor.susi.tcpe.client.COBClassModelTCPE",
                 "com.lanbelor.cache.COBClassModelMemCache", "com.melvitro.dto.susi.COBClassModelDTO"}) {
             // ClassForName is called once per listed name, in array order, with the same true
             // flag as the audit client call above.
             new ClassForName(part, true);
         }
     };

    /**
     * Has no body; calling it makes the JVM initialize the class if that has not happened yet,
     * which runs the static block above once, and later calls add nothing.
     */
    public static void init() {
    };
    
    /**
     * Returns at once; creating the instance needed to call this method has already initialized
     * the class, so the registrations are in place by the time it runs.
     */
    public void initNonStatic() {
        return;
    }
    
}
