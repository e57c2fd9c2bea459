/*
 * Rewrites display values inside a successful XCA query response before it is passed on.
 * classLoaded must run first, because it builds every collaborator this handler uses: the HPD
 * organization client and its name cache, the value-set display adapter for the configured
 * classification tags, the document metadata selectors, the docType slot name and an optional
 * policy configuration. executeQueryRsp then edits each document in the parsed response: it drops
 * the old docType slot, completes author institutions from HPD, fills classification displays,
 * adds the first matching selector's key as a slot and, when configured, applies policy-based
 * slots. SubSets only get their institutions completed. Afterwards the edited DOM is saved back
 * into the SOAP response.
 */
package com.lanbelor.xds.handler.xca.responding;

import com.lanbelor.cache.SusiBaseCacheProvider;
import com.lanbelor.codesystem.access.CodeObject;
import com.lanbelor.codesystem.exception.CodeSystemException;
import com.lanbelor.config.interfaces.WSE;
import com.lanbelor.exception.SException;
import com.lanbelor.exception.info.SExceptionInfoXDS;
import com.lanbelor.hl7v3.util.CommandUtils;
import com.lanbelor.susi.core.resource.SusiResource;
import com.lanbelor.susi.core.service.handler.HandlerTerminationCondition;
import com.lanbelor.translog.log.msg.SLog;
import com.lanbelor.translog.log.msg.STL;
import com.lanbelor.translog.log.obj.STLAction;
import com.lanbelor.translog.log.obj.STLActor;
import com.lanbelor.translog.log.obj.STLActorInstance;
import com.lanbelor.translog.log.obj.STLDevice;
import com.lanbelor.translog.log.obj.STLLevel;
import com.lanbelor.translog.log.obj.STLType;
import com.lanbelor.translog.soap.contents.STLXmlElemContent;
import com.lanbelor.xds.handler.XdsQueryRspHandler;
import com.lanbelor.xds.handler.selector.XdsDocumentMetadaSelector;
import com.lanbelor.xds.parser.XdsQueryRspParser;
import com.lanbelor.xds.parser.obj.XdsDoc;
import com.lanbelor.xds.parser.obj.XdsObjBase;
import com.lanbelor.xds.parser.obj.XdsSubSet;
import com.lanbelor.xds.parser.obj.values.XdsValueStringList;
import com.lanbelor.xds.parser.tagreader.XdsTagReaderFac;
import com.lanbelor.xds.parser.tags.XdsTagBase;
import com.lanbelor.xds.parser.tags.XdsTagString;
import com.lanbelor.xds.transaction.XdsTransactionInstance;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Adapts the display values of an XDS Query Response:
 * <ol>
 *    <li>Author institutions of documents and SubSets are completed with the names retrieved from HPD</li>
 *    <li>Classification displays are completed from the configured value sets</li>
 *    <li>A docType slot is added if a fitting selector is found</li>
 *    <li>Policy-based slots are added if a policy adapter is configured</li>
 * </ol>
 */
public class XcaResponseDisplayAdapter extends XdsQueryRspHandler  {
   /**
    * Comma-separated classification identifiers used when no xdsTags attribute is set. Each entry
    * must be a key in XdsDoc.getReaderMapS(), or classLoaded throws IllegalArgumentException.
    */
   private static String DEFAULT_XDS_TAGS = "urn:uuid:41a5887f-8865-4c09-adf7-e362475b143a,urn:uuid:f0306f51-975f-434e-a61c-c59651d33983,"+
                                            "urn:uuid:f33fb8ac-18af-42cc-ae0e-ed0b0bdb91e1,urn:uuid:cccf5598-8b07-4b77-a05e-ae952c785ead,"+
                                            "urn:uuid:2c6b8cb7-8b2a-4051-b291-b1ae6a575ef4";

   /**
    * Built once in classLoaded and shared by every transaction. Lookups go through the
    * organization name cache given to its constructor.
    */
   private HPDOrganizationClient hpdClient = null;
   private String hpdOrganizationSystem = null;
   private ValueSetNameAdapter valueSetNameAdapter = null;
   /**
    * Kept in resource order. Only the first selector that matches a document adds a slot.
    */
   private List<XdsDocumentMetadaSelector> xdsDocumentMetadaSelectors = null;
   /**
    * Defaults to "urn:gen:doctype". The slot is removed from every document before the selectors
    * run, so a value already in the response never survives beside the new one.
    */
   private String slotName = null;
   /**
    * Stays null when no policyAdapterConfiguration resource exists, and then no policy-based
    * adapter is ever created.
    */
   private PolicyAdapterConfiguration policyAdapterConfiguration = null;

   @Override
   public void classLoaded() throws CodeSystemException {
      super.classLoaded();

      hpdOrganizationSystem = handler().getAttrVal("hpdOrganizationSystem");

      // A missing cache provider aborts loading, because the HPD client below cannot work without
      // it.
      SusiBaseCacheProvider organizationNameCacheProvider = (SusiBaseCacheProvider)handler().resolveHierarchical("organizationNameCacheProvider");
      if ( organizationNameCacheProvider == null ) {
         throw new CodeSystemException("organizationNameCacheProvider can not be NULL!");
      }

      // Defaults to true, so names cached before this load are dropped unless the attribute is
      // false.
      if ( handler().getAttrValBool("clearCacheProviderAtStartup",true) ) {
         // Clear the existing Cache
         STL stl = new SLog(STLType.Backend, STLDevice.SGW, STLActor.XCA, new STLActorInstance("XCAResponseDisplay"), STLAction.Action_StartService);
         try {
            organizationNameCacheProvider.clear(stl);
         } catch (SException e) {
            throw new CodeSystemException("Unable to clear the existing cache",e);
         } finally {
            // Runs in finally, so the log record is committed whether the clear succeeds or
            // throws.
            stl.commitCatched();
         }
      }
      try {
         // Defaults are errorIfInstitutionNotFoundInHPD true and keepInstitutionNameIfExisting
         // false. Any failure here, such as a bad hpdEndpoint resource, is wrapped into
         // CodeSystemException.
         hpdClient = new HPDOrganizationClient( (WSE)handler().filter().resource("hpdEndpoint"), organizationNameCacheProvider, handler().getAttrValBool("errorIfInstitutionNotFoundInHPD",true), handler().getAttrValBool("keepInstitutionNameIfExisting",false) );
      } catch (Exception e) {
         throw new CodeSystemException("Configuration could not be loaded!",e);
      }

      List<XdsTagBase> xdsTags = new ArrayList<>();
      String xdsTagsConfig = handler().getAttrVal("xdsTags", DEFAULT_XDS_TAGS);
      // Entries are split on commas without trimming. For example, "a, b" looks up " b" with a
      // leading space, finds no tag and throws.
      for (String tag : xdsTagsConfig.split(",")) {
         XdsTagBase xdsTag = XdsDoc.getReaderMapS().get(tag);
         if (xdsTag == null) {
            throw new IllegalArgumentException("No Tag Found for the following identifier: " + tag);
         }
         xdsTags.add(xdsTag);
      }

      // Language defaults to "de". Unknown codes raise an error by default, and existing displays
      // are overwritten unless keepClassificationDisplayIfExisting is true.
      valueSetNameAdapter = new ValueSetNameAdapter(xdsTags,
                                                    handler().getAttrVal("language", "de"),
                                                    handler().getAttrValBool("errorIfClassificationCodeNotFoundInValuesets", true),
                                                    handler().getAttrValBool("keepClassificationDisplayIfExisting", false));

      xdsDocumentMetadaSelectors = new ArrayList<>();
      // Each child resource of xdsDocumentMetadataSelectors is parsed into one selector. Children
      // must be SusiResource instances, or the cast fails.
      ArrayList<CodeObject> xdsDocumentMetadaSelectorsResource = handler().filter().resource("xdsDocumentMetadataSelectors").getChilds();
      for (CodeObject selectorResource : xdsDocumentMetadaSelectorsResource) {
         XdsDocumentMetadaSelector xdsDocumentMetadaSelector = new XdsDocumentMetadaSelector();
         xdsDocumentMetadaSelector.parseSelector((SusiResource)selectorResource);
         xdsDocumentMetadaSelectors.add(xdsDocumentMetadaSelector);
      }

      slotName = handler().getAttrVal("slotName", "urn:gen:doctype");

      // A null result here leaves policyAdapterConfiguration null, which executeQueryRsp reads as
      // "no policy scenarios".
      SusiResource policyAdapterConfigurationResource = handler().filter().resource("policyAdapterConfiguration", false);
      if (policyAdapterConfigurationResource != null) {
       policyAdapterConfiguration = new PolicyAdapterConfiguration();
       policyAdapterConfiguration.parseConfiguration(policyAdapterConfigurationResource);
      }
   }

   @Override
   protected HandlerTerminationCondition executeQueryRsp(XdsTransactionInstance trans) throws SException {
      XdsQueryRspParser parser = trans.queryResponseParser();
      // A failed response is left untouched, and the handler chain simply continues.
      if (parser.status().failed()) {
         trans.stl().info("Query failed, do nothing!");
         return HandlerTerminationCondition.CONTINUE;
      }
      try {
         trans.stl().info("Processing documents and SubSets");
         PolicyBasedAdapter policyBasedAdapter = null;
         if (policyAdapterConfiguration != null) {
            Element policy = null;
            if (policyAdapterConfiguration.getPolicyCacheKey() != null) {
               policy = (Element) trans.data().getCachedObject(policyAdapterConfiguration.getPolicyCacheKey());
            }
            // && binds tighter than ||. The adapter is built either when a policy was cached under
            // the configured key, or when some scenario has no policy id pattern and so does not
            // need a policy. For example, with no cached policy and one scenario whose pattern is
            // null, the adapter is still created with a null policy.
            if (policy != null || policyAdapterConfiguration.getScenarios() != null && policyAdapterConfiguration.getScenarios().stream().anyMatch(x -> x.getPolicyIdPattern() == null)) {
               trans.stl().info(CommandUtils.currentTime() + ": A Policy found in Transaction Cache, creating a Response Policy-Based Adapter");
               if (policy != null) {
                  trans.stl().addContent(STLLevel.TRACE, new STLXmlElemContent(policy,"Patient Policy"));
               }
               // One adapter per transaction, reused for every document below.
               policyBasedAdapter = new PolicyBasedAdapter(policyAdapterConfiguration,policy,trans.stl());
            } else {
               trans.stl().warn(CommandUtils.currentTime() + ": NO Policy found in Transaction Cache And No Policy Unrelated scenarios defined!");
            }
         } else {
            trans.stl().info(CommandUtils.currentTime() + ": No Policy scenarios defined!");
         }

         for (XdsDoc doc : parser.getDocs()) {
            String id = XdsDoc.T_ID.read(doc, true).value();
            trans.stl().info(CommandUtils.currentTime() + ": Processing "+" Document: " + id);
            // Opens the per-document log part closed at the end of the loop. Each inner startPart
            // is paired with its own stopActPart, so the nesting stays balanced.
            trans.stl().startPart(XcaResponseDisplayAdapter.class,"Adapting "+id);
            trans.stl().info(CommandUtils.currentTime() + ": Removing existing Slot Values");
            removeSlot(doc,slotName, trans.stl());

            trans.stl().startPart(XcaResponseDisplayAdapter.class,"Complete Instituion");
            trans.stl().info(CommandUtils.currentTime() + ": Parsing Document Institutions");
            // May return null when the document has no institutions; completeInstitutions checks
            // for that.
            XdsValueStringList institutions = XdsDoc.T_AuthorInstitution.read(doc, false);
            completeInstitutions(hpdClient, institutions, doc, hpdOrganizationSystem, XdsDoc.T_AuthorInstitution.getId(), trans.stl());
            trans.stl().stopActPart();

            trans.stl().info(CommandUtils.currentTime() + ": Completing the Classifications Display From ValueSets Config.");
            trans.stl().startPart(XcaResponseDisplayAdapter.class,"Complete Display");
            valueSetNameAdapter.completeDislay(doc, trans.stl());
            trans.stl().stopActPart();

            trans.stl().info(CommandUtils.currentTime() + ": Adding a docType Slot if a fitting selector is found.");
            trans.stl().startPart(XcaResponseDisplayAdapter.class,"Add DocType");
            for (XdsDocumentMetadaSelector selector : xdsDocumentMetadaSelectors) {
               if (selector.match(doc, trans.stl())) {
                  trans.stl().info(CommandUtils.currentTime() + ": Selector Found: " + selector.getKey());

                  trans.stl().info(CommandUtils.currentTime() + ": Adding docType Slot " + slotName + ",  with value "  + selector.getKey());
                  // Only the first matching selector is applied, because of the break below. The
                  // slot cache is cleared so that later reads of the document's slots see the new
                  // slot.
                  doc.addSlot(slotName, selector.getKey());
                  doc.getSlots_cache().clear(); //remove cache of slots
                  break;
               }
               trans.stl().info(CommandUtils.currentTime() + ": Selector Doesn't Match: " + selector.getKey());
            }
            trans.stl().stopActPart();

            trans.stl().startPart(XcaResponseDisplayAdapter.class,"Add Policy-Based Slot");
            if (policyBasedAdapter != null) {
               trans.stl().info(CommandUtils.currentTime() + ": Removing existing Slot Values");
               // Old generated and custom scenario slots are removed before adaptDocument writes
               // new ones. The equality check avoids removing the same slot name twice.
               removeSlot(doc,policyAdapterConfiguration.getGenScenarioSlotName(), trans.stl());
               if (policyAdapterConfiguration.getCustomScenarioSlotName() != null && !policyAdapterConfiguration.getGenScenarioSlotName().equals(policyAdapterConfiguration.getCustomScenarioSlotName())) {
                  removeSlot(doc,policyAdapterConfiguration.getCustomScenarioSlotName(), trans.stl());
               }
               trans.stl().info(CommandUtils.currentTime() + ": Policy-Based Adapter not null, Adapting Document");
               policyBasedAdapter.adaptDocument(doc);
            }
            trans.stl().stopActPart();
            trans.stl().stopActPart();
         }
         // SubSets only get institution completion; they get no display, docType or policy
         // processing.
         for (XdsSubSet doc : parser.getSubSets()) {
            String id = XdsDoc.T_ID.read(doc, true).value();
            trans.stl().startPart(XcaResponseDisplayAdapter.class,"Adapting "+id);
            trans.stl().info(CommandUtils.currentTime() + ": Processing documents");

            trans.stl().info(CommandUtils.currentTime() + ": Parsing SubSet Institutions");
            XdsValueStringList institutions = XdsSubSet.T_AuthorInstitution.read(doc, false);
            completeInstitutions(hpdClient,institutions, doc, hpdOrganizationSystem, XdsSubSet.T_AuthorInstitution.getId(), trans.stl());
            trans.stl().stopActPart();
         }

         // Writes the DOM edits made above back into the SOAP response message. Without this, the
         // changes would not reach the caller.
         trans.data().soapRspMessage().saveChanges();
      } catch (Exception e) {
         // SExceptions pass through unchanged. Any other exception becomes IHE_XDSRepositoryError,
         // carrying the handler's configuration hierarchy info.
         if (e instanceof SException) {
            throw (SException)e;
         } else {
            throw new SException(SExceptionInfoXDS.IHE_XDSRepositoryError, e.getMessage(), handler().buildCfgHierarchyInfo(), e);
         }
      }

      return HandlerTerminationCondition.CONTINUE;
   }

   /**
    * Edits the XML nodes behind the parsed value list in place, so the response DOM changes
    * directly. Each node's text is passed to hpdClient.completeInstitution: a non-null result
    * replaces the node value, and null keeps the old value. Used for both documents and SubSets
    * through XdsObjBase.
    */
   private static void completeInstitutions(HPDOrganizationClient hpdClient, XdsValueStringList institutions, XdsObjBase doc,
                                            String hpdOrganizationSystem, String authorCacheKey, STL stl) throws Exception {
      if (institutions != null && institutions.getXmlRef() != null) {
         stl.info(CommandUtils.currentTime() + ": Institutions NOT null, completing the list with the HPD retrieved names.");
         // Raw cast: the XML reference of a string list is handled as a list of DOM nodes.
         List<Node> nodes = (List) institutions.getXmlRef();
         for (int i = 0; i < nodes.size(); i++) {
            Node node = nodes.get(i);
            if (node != null && node.getTextContent() != null) {
               String newValue = hpdClient.completeInstitution(node.getTextContent(),hpdOrganizationSystem, stl);
               if (newValue != null) {
                  stl.info(CommandUtils.currentTime() + ": New Institution Value is NOT NULL; "+newValue+", setting it!");
                  node.setNodeValue(newValue);
               } else {
                  stl.info(CommandUtils.currentTime() + ": New Institution Value is NULL; do nothing!");
               }
            } else {
               stl.info(CommandUtils.currentTime() + ": Institution is NULL; do nothing!");
            }
         }
         // Drops the cached parsed value under this tag id, even when no node changed, so later
         // reads re-parse the updated XML instead of returning stale institutions.
         doc.getTagMap().remove(authorCacheKey); //remove the cached value from the tag map
      } else {
         stl.info(CommandUtils.currentTime() + ": Institutions or XML Node are NULL; do nothing!");
      }
   }


   /**
    * The slot is identified by a string tag that uses slotName as both id and name, read through
    * the slot tag reader. doc.removeSlot removes the slot with that name.
    */
   private static void removeSlot(final XdsDoc doc, final String slotName, STL stl) throws SException {
      doc.removeSlot(new XdsTagString(slotName, slotName, XdsTagReaderFac.getTagReaderSlot()), stl);
   }
}
