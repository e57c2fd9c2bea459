/*
 * Registers a set of SOAP and HTTP service, transaction, filter and helper classes with the shared
 * COBClassModel instance, each under a short string name. The registration happens in the static
 * initializer, so it runs once, when the class is first initialized. Calling init() is enough to
 * trigger that step.
 */
package com.lanbelor.susi.soap.base;

import com.lanbelor.codesystem.define.COBClassModel;
import com.lanbelor.susi.http.HttpHeaderValueResolver;
import com.lanbelor.susi.http.SusiHttpService;
import com.lanbelor.susi.http.SusiHttpTransaction;
import com.lanbelor.susi.http.WSECheck;
import com.lanbelor.susi.http.filter.HttpRqContentInstanceFilter;
import com.lanbelor.susi.http.filter.UriFilter;
import com.lanbelor.susi.soap.SusiSoapAction;
import com.lanbelor.susi.soap.SusiSoapService;
import com.lanbelor.susi.soap.SusiSoapServiceCfg;
import com.lanbelor.susi.soap.SusiSoapTransaction;
import com.lanbelor.susi.soap.callbacks.sync.SyncFileSoapTransaction;
import com.lanbelor.susi.soap.filter.AssertionSPathMatchingInstanceFilter;
import com.lanbelor.susi.soap.filter.AssertionSPathNotMatchingInstanceFilter;
import com.lanbelor.susi.soap.filter.SPathMatchingInstanceFilter;
import com.lanbelor.susi.soap.filter.SPathNotMatchingInstanceFilter;
import com.lanbelor.susi.soap.filter.SimpleXmlContentInstanceFilter;
import com.lanbelor.susi.soap.filter.SoapActionContentInstanceFilter;
import com.lanbelor.susi.soap.filter.WstRstFilter;

public class COBClassModelSoap {
   /**
    * The body is empty on purpose: calling this forces class initialization, which runs the static
    * block below the first time, and later calls do nothing more.
    */
   public static void init() {};
   static {
     // Each call pairs a short name with a class, so the names on the left are the keys, and the
     // classes on the right are what they map to.
     COBClassModel.instance().addClassDef("SyncFileSoapTransaction",      SyncFileSoapTransaction.class);
     COBClassModel.instance().addClassDef("SoapAction",                   SusiSoapAction.class);
     COBClassModel.instance().addClassDef("SoapService",                  SusiSoapService.class);
     COBClassModel.instance().addClassDef("SoapServiceCfg",               SusiSoapServiceCfg.class);
     COBClassModel.instance().addClassDef("HttpService",                  SusiHttpService.class);
     COBClassModel.instance().addClassDef("HttpTransaction",              SusiHttpTransaction.class);
     COBClassModel.instance().addClassDef("SoapTransaction",              SusiSoapTransaction.class);
     // From here on the registered classes are request filters: plain HTTP and URI filters first,
     // then SOAP-specific content filters.
     COBClassModel.instance().addClassDef("HttpRqFilter",                 HttpRqContentInstanceFilter.class);
     COBClassModel.instance().addClassDef("UriFilter",                    UriFilter.class);
     COBClassModel.instance().addClassDef("SoapActionFilter",             SoapActionContentInstanceFilter.class);
     COBClassModel.instance().addClassDef("SimpleXmlFilter",              SimpleXmlContentInstanceFilter.class);
     COBClassModel.instance().addClassDef("WstRstFilter",                 WstRstFilter.class);
     COBClassModel.instance().addClassDef("SPathFilterMatch",             SPathMatchingInstanceFilter.class);
     COBClassModel.instance().addClassDef("SPathFilterNoMatch",           SPathNotMatchingInstanceFilter.class);

     // The assertion-based SPath filters are registered under the SPath names with SAML inserted,
     // one for match and one for no match.
     COBClassModel.instance().addClassDef("SPathFilterSAMLMatch",         AssertionSPathMatchingInstanceFilter.class);
     COBClassModel.instance().addClassDef("SPathFilterSAMLNoMatch",       AssertionSPathNotMatchingInstanceFilter.class);

     // Two helpers from the HTTP package complete the list.
     COBClassModel.instance().addClassDef("HttpHeaderValueResolver",      HttpHeaderValueResolver.class);
     COBClassModel.instance().addClassDef("WSECheck",                     WSECheck.class);
   }
}
