/*
 * Fans an XCA initiating retrieve out to the communities named in the request items and returns
 * one RetrieveDocumentSetResponse. execute loads the community assertions from the transaction
 * data and hands them to retrieveFromCommunities, which groups the request items by community. A
 * single group is retrieved on the calling thread and that community's reply becomes the local
 * response. Several groups run as tasks on the configured thread pool, each calling
 * retrieveFromOneCommunity, and their documents, registry responses and attachments are then
 * merged, with per-community failures recorded as partial exceptions. classLoaded must run first,
 * since it sets threadPool and maxThreads.
 */
package com.lanbelor.xds.handler;

import com.lanbelor.codesystem.exception.CodeSystemException;
import com.lanbelor.codesystem.exception.CodeSystemNotExistsException;
import com.lanbelor.config.interfaces.WSE;
import com.lanbelor.exception.InternalExternalException;
import com.lanbelor.exception.SException;
import com.lanbelor.exception.info.SExceptionInfo;
import com.lanbelor.exception.info.SExceptionInfoSTS;
import com.lanbelor.exception.info.SExceptionInfoSoap;
import com.lanbelor.exception.info.SExceptionInfoXDS;
import com.lanbelor.generalpurpose.utils.thread.BaseMultiRunnable;
import com.lanbelor.generalpurpose.utils.thread.MultiRunnableContainer;
import com.lanbelor.soap.parameter.SoapAttachment;
import com.lanbelor.susi.core.service.handler.HandlerTerminationCondition;
import com.lanbelor.susi.core.service.threadpool.SusiThreadPool;
import com.lanbelor.susi.security.saml.SAMLAssertionReader;
import com.lanbelor.susi.security.saml.WrappedSAMLAssertion;
import com.lanbelor.susi.security.transaction.SusiSoapSecurityTransaction;
import com.lanbelor.susi.soap.SusiSoapClient;
import com.lanbelor.translog.soap.STLSoap;
import com.lanbelor.xds.builder.XdsRepositoryResponseBuilder;
import com.lanbelor.xds.parser.XdsRetrieveRqParser;
import com.lanbelor.xds.parser.XdsRetrieveRspParser;
import com.lanbelor.xds.parser.obj.XdsRetrieveItem;
import com.lanbelor.xds.parser.obj.XdsRetrieveItemRsp;
import com.lanbelor.xds.transaction.XdsTransactionInstance;

import jakarta.xml.soap.SOAPException;
import jakarta.xml.soap.SOAPMessage;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.commons.lang3.ArrayUtils;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class XcaRetrieveHandlerInitiating extends XdsQueryHandler
{

  /**
   * Default limit of parallel community tasks. classLoaded overwrites it from the handler
   * attribute "maxThreads", and it is passed to MultiRunnableContainer.
   */
  private int         maxThreads = 10;
  /**
   * Stays null until classLoaded resolves "XcaThreadPool", so threaded retrieval depends on
   * classLoaded having run.
   */
  private SusiThreadPool threadPool = null;


  /**
   * Fails configuration loading early when no communities are configured or no XcaThreadPool
   * resolves in the filter hierarchy. Because of this, later calls can use threadPool without a
   * null check.
   */
  @Override
  public void classLoaded() throws CodeSystemException
  {
    super.classLoaded();
    if (communities() == null) throw new CodeSystemException("NO 'Communities' configuration found for :" + handler().buildCfgHierarchyInfo());
    maxThreads = handler().getAttrValInt("maxThreads", 10);
    threadPool = (SusiThreadPool) handler().filter().resolveHierarchical("XcaThreadPool");
    if (threadPool == null) {
      throw new CodeSystemNotExistsException("NO XcaThreadPool configured for :" + handler().buildCfgHierarchyInfo());
    }
  }


  /**
   * The retrieve is denied outright with DocumentRetrieveDenied when the transaction data holds no
   * community assertions. Otherwise all work passes to retrieveFromCommunities.
   */
  @Override
  public HandlerTerminationCondition execute(XdsTransactionInstance trans) throws SException
  {
    trans.stl().debug("start to handle XCA initiating retrieve");
    XdsRetrieveRqParser rqPraser = trans.retrieveRequestParser();

    rqPraser.checkHomeIdExists(trans.stl());

    List<WrappedSAMLAssertion> communityAssertions = communityAssertionsFromTransactionData(trans);
    trans.stl().debug("received '" + communityAssertions.size() + "' communityAssertions from TransactionDataCache for retrieve transaction");
    if (communityAssertions.size() == 0) {

      throw new SException(SExceptionInfoXDS.DocumentRetrieveDenied, "received NO treatment assertions from STS", handler().buildCfgHierarchyInfo());

    }

    return retrieveFromCommunities(communityAssertions, trans);

  }


  /**
   * Chooses between in-thread and threaded retrieval by the number of community groups. It returns
   * CONTINUE except in the single-group path, where a missing assertion or an error reply returns
   * the handler stack's error termination.
   */
  public HandlerTerminationCondition retrieveFromCommunities(List<WrappedSAMLAssertion> communityAssertions, XdsTransactionInstance trans) throws SException
  {

    // ******************************************
    // firstly perform the retrieve for each community
    // - create one query per community
    // ******************************************

    XdsRetrieveRqParser rqPraser = trans.retrieveRequestParser();
    Map<String, List<XdsRetrieveItem>> communityRQs = rqPraser.splitToCommunities();

    // For example, when every requested document belongs to one community there is exactly one
    // entry, and no task or thread container is created.
    if (communityRQs.size() == 1) {
      trans.stl().debug("Having only one community to retrieve documents - perform retrieve operation in same thread");
      // The assertion is looked up by the items' hcID. If none matches, getAssertionForHcID has
      // recorded a partial exception and the error termination is returned.
      List<XdsRetrieveItem> items = communityRQs.entrySet().iterator().next().getValue();
      // The first item's hcID stands for the whole group, relying on splitToCommunities grouping
      // items of one community together.
      WrappedSAMLAssertion wa = getAssertionForHcID(communityAssertions, trans, items.get(0).hcID());
      if (wa == null) {
        trans.stl().notice("received NO treatment assertion for community :" + items.get(0).hcID());
        trans.data().soapRspMessage(null);
        return trans.transaction().handlerStack().errorTerminationCondition();
      }
      RetrieveResponse rsp = retrieveFromOneCommunity(wa, trans, trans.stl(), items);
      // A non-null error means retrieveFromOneCommunity caught an SException and has already
      // recorded it as a partial exception, so it is only logged here.
      if (rsp.error != null) {
        trans.stl().notice("did only retrieve from one community and did not receive any result - return registry error response");

        trans.data().soapRspMessage(null);
        return trans.transaction().handlerStack().errorTerminationCondition();
      }
      // The community's response body and attachments are used unchanged as the local SOAP
      // response; no merged document is built in this path.
      trans.data().createSetSoapRsp(rsp.parser.getBodyRootElem(), trans.stl(), rsp.attachments);
      trans.exceptionsHandled(true);
      trans.partialExceptionsHandled(true);

      return HandlerTerminationCondition.CONTINUE;
    }

    // ******************************************
    // having multiple communities - submit queries on threads
    // ******************************************

    retrieveFromCommunitiesThreaded(communityRQs, communityAssertions, trans);
    return HandlerTerminationCondition.CONTINUE;
  }


  /**
   * Submits one task per community group that has a matching assertion and waits for all of them.
   * It then builds a merged RetrieveDocumentSetResponse from the successful results, and the
   * registry error list carries all recorded partial exceptions.
   */
  private void retrieveFromCommunitiesThreaded(Map<String, List<XdsRetrieveItem>> communityRQs, List<WrappedSAMLAssertion> communityAssertions, XdsTransactionInstance trans)
    throws SException
  {

    // The container runs tasks on the shared pool's executor, limited by maxThreads, and keeps
    // each task's RetrieveResponse or thrown error for the collection loop below.
    MultiRunnableContainer<Object, RetrieveResponse> threadContainer = new MultiRunnableContainer<Object, RetrieveResponse>("XcaRetrieve", maxThreads, trans.stl(), threadPool.getPool());

    trans.stl().info("having '" + communityRQs.size() + "' communities to retrieve documents");

    for (Iterator<Map.Entry<String, List<XdsRetrieveItem>>> it = communityRQs.entrySet().iterator(); it.hasNext();) {
      final Map.Entry<String, List<XdsRetrieveItem>> entry = it.next();
      String hcid = entry.getValue().get(0).hcID();

      // ******************************************
      // get assertion for HC ID
      // ******************************************

      final WrappedSAMLAssertion wa = getAssertionForHcID(communityAssertions, trans, hcid);
      // A community without an assertion gets no task. getAssertionForHcID has already added its
      // partial exception, which later ends up in the registry error list.
      if (wa == null) {

        trans.stl().notice("received NO treatment assertion for community :" + hcid);
        continue;
      }

      // ******************************************
      // submit for execution
      // ******************************************

      final STLSoap stlThread = trans.stl().stlForThread("Xca4", wa.assertionID());
      threadContainer.add(new BaseMultiRunnable<Object, RetrieveResponse>(hcid, null, stlThread) {

        @Override
        public RetrieveResponse exec(Object notUsed) throws Throwable
        {
          try {
            // The lock is on the list shared by every task, so the lazy initialisation of
            // assertion elements is serialised across threads.
            synchronized (communityAssertions) {
              // force the assertion element to be initialized before it is used in the threads
              wa.assertionElement();
            }
            // The captured entry gives each task only its own community's items.
            return retrieveFromOneCommunity(wa, trans, stlThread, entry.getValue());
          } finally {
            stlThread.commit();
          }
        }
      });
    }

    // ******************************************
    // wait for all threads finished
    // ******************************************
    try {
      // Only a failure of the waiting itself aborts the whole retrieve as
      // UnableToPerformThreadedProcessing. Errors thrown inside a task are read per runnable
      // through getError below.
      threadContainer.waitForAll();
    } catch (Throwable e) {
      throw new SException(SExceptionInfoSTS.UnableToPerformThreadedProcessing, e.getMessage(), handler().buildCfgHierarchyInfo(), e);
    }

    // Paired with stopActPart at the end of this method.
    trans.stl().startPart(getClass(), "createCollectedResponse");

    // ******************************************
    // create collected response
    // ******************************************
    Document doc = null;
    try {
      // Creates an empty RetrieveDocumentSetResponse root in the XDS-b namespace that collects the
      // document responses of every successful community.
      doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().getDOMImplementation().createDocument("urn:ihe:iti:xds-b:2007", "RetrieveDocumentSetResponse", null);
    } catch (Exception e) {
      throw new SException(SExceptionInfo.UnexpectedError, e.getMessage(), handler().buildCfgHierarchyInfo(), e);
    }

    // ******************************************
    // the handled registry responses are added to body
    // - than a complete registry response is sent back
    // ******************************************

    XdsRepositoryResponseBuilder builder = new XdsRepositoryResponseBuilder();
    // Collects the attachments of all successful communities for the single merged response.
    List<SoapAttachment> listAttachs = new ArrayList<SoapAttachment>();

    for (@SuppressWarnings("rawtypes")
    Iterator iterator = threadContainer.iterator(); iterator.hasNext();) {

      @SuppressWarnings("unchecked")

      // ******************************************
      // check every result
      // ******************************************
      BaseMultiRunnable<Object, RetrieveResponse> th = (BaseMultiRunnable<Object, RetrieveResponse>) iterator.next();

      // A task that threw contributes nothing to the response. For example, an hcID mismatch
      // raised before retrieveFromOneCommunity's try block arrives here as an SException. Any
      // other Throwable is wrapped as UnexpectedErrorWhilePerformingXCARetrieve, so the partial
      // exception list always receives an SException.
      if (th.getError() != null) {

        // ******************************************
        // the query to one community returned an error
        // ******************************************
        trans.stl().notice("retrieve from community - " + th.getThName() + " failed with error - " + th.getError().getMessage());
        if (th.getError() instanceof SException) {
          trans.addPartialException((SException) th.getError());
        } else {
          trans.addPartialException(new SException(SExceptionInfoXDS.UnexpectedErrorWhilePerformingXCARetrieve, th.getError().getMessage(), handler().buildCfgHierarchyInfo(), th.getError()));
        }
        continue;
      }

      // The error was already added as a partial exception inside retrieveFromOneCommunity, so it
      // is only logged and the community is skipped.
      if (th.getRsp().error != null) {
        
        // ******************************************
        // an error response was returned from the community
        // ******************************************
        trans.stl().notice("query to community - " + th.getThName() + " failed with error - " + th.getRsp().error.toString());
        continue;
      }

      if (trans.stl().shouldLog().debug()) {
        
        trans.stl().debug("Result for community - " + th.getThName() + " - " + th.getRsp().parser.status().toString());
      }

      // ******************************************
      // the documents are added to the responses xmlRefs
      // ******************************************
      for (XdsRetrieveItemRsp item : th.getRsp().parser.items()) {
        // hasSuccess is called once per returned document, so a community answering with zero
        // documents does not mark success. importNode copies deeply because the nodes belong to
        // the community's response document.
        builder.hasSuccess();
        doc.getDocumentElement().appendChild(doc.importNode(item.xmlRef(), true));
      }

      // ******************************************
      // add the RegistryResponse of the community
      // ******************************************
      builder.addRegistryResponse(doc.getDocumentElement(), th.getRsp().parser.getBodyRootElem(), trans.stl());
      
      // ******************************************
      // attachments of every community are added to common list
      // ******************************************
      listAttachs.addAll(th.getRsp().attachments);
    }

    // ******************************************
    // add error List with all generated errors
    // ******************************************
    builder.addRegistryErrorList(doc.getDocumentElement(), trans);

    // ******************************************
    // even if the errors were received from one or more communities
    // the communication worked fine...
    // so the local transaction is ok ->
    // the results are added to the response and everything is fine
    // ******************************************
    trans.exceptionsHandled(true);
    // Marking both kinds of exceptions as handled lets the collected response go out even though
    // some communities failed.
    trans.partialExceptionsHandled(true);

    // The merged document and the combined attachments become the local SOAP response.
    trans.data().createSetSoapRsp(doc.getDocumentElement(), trans.stl(), listAttachs);
    trans.stl().stopActPart();
  }


  /**
   * A linear search where the first assertion whose responding community ID equals hcid wins, so
   * with duplicates only the earlier one is used. With no match it records an
   * InternalExternalException that wraps NoTreatmentAssertionReceivedForHCID under
   * DocumentRetrieveDenied and returns null, so callers only need a null check.
   */
  private WrappedSAMLAssertion getAssertionForHcID(List<WrappedSAMLAssertion> communityAssertions, XdsTransactionInstance trans, String hcid) throws SException
  {
    for (WrappedSAMLAssertion wa : communityAssertions) {
      if (SAMLAssertionReader.BES_RSP_COMMUNITY_ID.read(wa, true).equals(hcid)) {
        return wa;
      }
    }
    SException ce = new InternalExternalException(new SException(SExceptionInfoXDS.NoTreatmentAssertionReceivedForHCID, hcid, handler().buildCfgHierarchyInfo()),
      SExceptionInfoXDS.DocumentRetrieveDenied);

    trans.addPartialException(ce, trans.stl());
    return null;
  }


  /**
   * Builds a CrossGatewayRetrieve request from the group's items and sends it to the endpoint
   * taken from the assertion. The assertion and username tokens are attached as security tokens,
   * and the reply is parsed. An SException inside the try becomes a RetrieveResponse carrying that
   * error, while a failure before the try (an hcID mismatch or WSE lookup) propagates to the
   * caller. The finally audit runs for both outcomes.
   */
  private RetrieveResponse retrieveFromOneCommunity(WrappedSAMLAssertion wa, XdsTransactionInstance trans, STLSoap stl4Thread, List<XdsRetrieveItem> items) throws SException
  {

    String url = wa.valuesResolverValueNN("CommunityEndpoint", trans.data());

    String rspCommunityID = SAMLAssertionReader.BES_RSP_COMMUNITY_ID.read(wa, true);
    String rspCommunityName = SAMLAssertionReader.BES_RSP_COMMUNITY_NAME.read(wa, false);

    stl4Thread.info("URL from community RSTR is :" + url + ", having '" + items.size() + "' documents to retrieve from community :" + rspCommunityID + " - "
        + rspCommunityName);
    // Only the first item is compared, which relies on every item in the group sharing one hcID.
    if (!rspCommunityID.equals(items.get(0).hcID())) {
      throw new SException(SExceptionInfoXDS.MissmatchOfHcIdOfRetrieveItemAndTreatmentAssertion, "assertion :" + rspCommunityID + ", DocumentItem :" + items.get(0).hcID(),
        handler().buildCfgHierarchyInfo());
    }
    WSE usedWSE = trans.wse4Url(url, trans.stl(), clientWse());

    // Holds the errors handed to the audit. On success it is replaced by the parser's registry
    // errors, and on failure it receives the caught exception.
    List<SException> errors = new ArrayList<SException>();

    SOAPMessage soapRq = null;
    SOAPMessage soapRsp = null;
    try {
      // ******************************************
      // create document
      // ******************************************
      Document doc = null;
      try {
        doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().getDOMImplementation().createDocument("urn:ihe:iti:xds-b:2007", "RetrieveDocumentSetRequest", null);
      } catch (Exception e) {
        throw new SException(SExceptionInfoXDS.UnexpectedError, e.getMessage(), handler().buildCfgHierarchyInfo(), e);
      }

      // ******************************************
      // the items are appended to the XCA request
      // this creates a new communities XCA request...
      // ******************************************
      for (XdsRetrieveItem item : items) {
        Node newN = doc.importNode(item.xmlRef(), true);
        doc.getDocumentElement().appendChild(newN);
      }
      // ******************************************
      // the community assertion and the user tokens are used as security tokens for outgoing
      // ******************************************
      Element[] userTokens = SusiSoapSecurityTransaction.usernameTokens4WSE(usedWSE, trans);
      // The community assertion comes first in the token array, followed by any username tokens
      // for the chosen WSE.
      Element[] securityTokens = ArrayUtils.addAll(new Element[] { wa.assertionElement() }, userTokens);

      SusiSoapClient soapClient = new SusiSoapClient(usedWSE, securityTokens, stl4Thread, trans.data());
      // No outgoing attachments are sent. lastRq is taken afterwards so the audit can include the
      // request actually sent.
      soapRsp = soapClient.processSoapMultipart(doc.getDocumentElement(), "urn:ihe:iti:2007:CrossGatewayRetrieve", new ArrayList<>()).soap();
      soapRq = soapClient.lastRq();

      trans.checkMultipartVsSimpleSoap(soapRsp);

      Element body = null;
      try {
        body = soapRsp.getSOAPBody();
      } catch (SOAPException e) {
        throw new SException(SExceptionInfoXDS.UnexpectedError, e.getMessage(), handler().buildCfgHierarchyInfo(), e);
      }
      RetrieveResponse rsp = new RetrieveResponse(new XdsRetrieveRspParser(body, trans.stl()), trans.data().soapAttachements(soapRsp, trans.stl()));
      // The same registry errors are also added to the transaction by
      // addReceivedErrorsToTransaction.
      errors = rsp.parser.status().registryErrors();

      XdsHandler.addReceivedErrorsToTransaction(rsp.parser.status(), trans);
      return rsp;
    } catch (SException e) {
      stl4Thread.warn("XCA retrieve from community '" + rspCommunityID + " - " + rspCommunityName + "', WSE '" + url + "' failed with error :" + e.getMessage());
      e.suppressErrorCallBack(true);
      // A SOAP processing failure (UnableToProcessSoapRq) is reported as
      // IHE_XDSUnavailableCommunity, naming the community ID, name and URL. The original exception
      // goes only to the log and the audit errors. Any other SException is recorded as a partial
      // exception unchanged.
      if (e.getInfo().getCode().equals(SExceptionInfoSoap.UnableToProcessSoapRq.getCode())) {
        e.log(stl4Thread);
        SException ce = new SException(SExceptionInfoXDS.IHE_XDSUnavailableCommunity, rspCommunityID + " '" + rspCommunityName + "' " + url, handler().buildCfgHierarchyInfo());
        ce.suppressErrorCallBack(true);
        trans.addPartialException(ce, stl4Thread);
        errors.add(e);
      } else {

        trans.addPartialException(e, stl4Thread);
        errors.add(e);
      }

      return new RetrieveResponse(e);
    } finally {
      // soapRq and soapRsp can still be null here when the failure happened before or during
      // sending.
      sendRespondingAudit(trans, usedWSE, wa, stl4Thread, soapRq, soapRsp, errors, new ArrayList<>());
    }

  }

  /**
   * Holds either a parser with its attachments (success) or an error with an empty attachment
   * list. Callers check error first and read parser only when error is null.
   */
  static final class RetrieveResponse
  {

    private XdsRetrieveRspParser  parser      = null;
    private SException        error       = null;
    private List<SoapAttachment> attachments = null;


    public RetrieveResponse(SException error)
    {
      super();
      this.error = error;
      this.attachments = new ArrayList<SoapAttachment>();
    }


    public RetrieveResponse(XdsRetrieveRspParser parser, List<SoapAttachment> attachments) throws SException
    {
      super();
      this.parser = parser;
      this.attachments = attachments;
    }
  }


}
