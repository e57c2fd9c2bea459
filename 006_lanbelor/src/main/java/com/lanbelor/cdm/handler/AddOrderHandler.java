/*
 * Turns the addOrder entries cached on the SOAP transaction into CDM orders, inserts them into the
 * database, and can also answer with a SOAP status document. classLoaded resolves the datasource,
 * the PIX client and the allowed domain list once. For each entry, execute then builds an initial
 * order, validates it and expands it into per-domain orders. Delete types yield at most one order,
 * for the request patient ID's own domain. Other types go through a PIX query and yield at most
 * one order per returned patient ID. Commit or rollback is left to a callback registered on the
 * transaction.
 */
package com.lanbelor.cdm.handler;

import com.lanbelor.cdm.OrderValidator;
import com.lanbelor.cdm.define.model.CDDStatus;
import com.lanbelor.cdm.define.model.OrderStatus;
import com.lanbelor.cdm.define.model.OrderType;
import com.lanbelor.cdm.define.soap.AddOrderRequest;
import com.lanbelor.cdm.define.soap.AddOrderResponse;
import com.lanbelor.cdm.define.soap.DeleteItemQueryResponse;
import com.lanbelor.cdm.persistence.CDMDBAccess;
import com.lanbelor.codesystem.exception.CodeSystemException;
import com.lanbelor.config.interfaces.Community;
import com.lanbelor.config.interfaces.domain.Domains;
import com.lanbelor.exception.SException;
import com.lanbelor.exception.info.SExceptionInfoCDM;
import com.lanbelor.generalpurpose.utils.hl7.PatID;
import com.lanbelor.generalpurpose.utils.hl7.PatIdImpl;
import com.lanbelor.generalpurpose.utils.id.IDGeneratorException;
import com.lanbelor.generalpurpose.utils.id.IDGeneratorGUID;
import com.lanbelor.generalpurpose.utils.time.TimeTool;
import com.lanbelor.susi.core.resource.domain.CheckDomain;
import com.lanbelor.susi.core.service.handler.HandlerTerminationCondition;
import com.lanbelor.susi.hl7.client.PixQueryRsp;
import com.lanbelor.susi.hl7.client.PixV3ClientResource;
import com.lanbelor.susi.security.transaction.SusiSoapSecurityTransactionInstance;
import com.lanbelor.translog.log.msg.STL;
import com.lanbelor.translog.log.obj.STLContentObjToString;
import com.lanbelor.xml.creation.XmlCreator;
import com.melvitro.dto.cdm.CDMOrderDto;
import com.melvitro.dto.db.DtoConnect;
import com.melvitro.dto.susi.DBCommitRollbackHandler;
import com.melvitro.dto.susi.DtoDSService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.joda.time.DateTime;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * 
 * <code>AddOrderHandler.java</code><br>
 * Handles the CDM addOrder soap calls, creates the orders per domain and stores them in the db
 */
public class AddOrderHandler extends CDMBaseHandler<SusiSoapSecurityTransactionInstance>
{
  
  /**
   * Resolved in classLoaded from DtoDatasourceCDM, falling back to DtoDatasource. Each execute
   * call wraps it in a new connection.
   */
  private DtoDSService datasource = null;
  
  private PixV3ClientResource pixClient = null;
  
  /**
   * The domains for which orders may be created. addOrderForDomain checks both the raw domain ID
   * and its hcIDReplacer-prefixed form against it.
   */
  private CheckDomain addOrderDomains = null;
  
  /**
   * When true, execute builds and sets a SOAP response that lists each inserted order. When false,
   * no response document is created here.
   */
  private boolean setAddOrderSoapRsp = false;
  
  /**
   * Prefix tried when a raw ID does not match. It is read from the hcIDReplacer attribute and
   * defaults to urn:oid:.
   */
  private String hcIDReplacer = null; 

  @Override
  public void classLoaded() throws CodeSystemException
  {
    // The base class resolves Communities here, and getComForDomain and getComForDomAndApp depend
    // on it.
    super.classLoaded();
    this.hcIDReplacer = handler().getAttrVal("hcIDReplacer", "urn:oid:");
    this.setAddOrderSoapRsp = handler().getAttrValBool("setAddOrderSoapRsp", false);
    this.datasource = (DtoDSService) handler().filter().resolveHierarchical("DtoDatasourceCDM");
    // A missing datasource or PIX client makes the handler fail at load time rather than on its
    // first request.
    if (datasource == null)
    {
      this.datasource = (DtoDSService) handler().filter().resolveHierarchical("DtoDatasource");
    }
    if (datasource == null)
    {
      throw new CodeSystemException("DtoDatasourceCDM is null in: " + handler().buildCfgHierarchyInfo());
    }

    this.pixClient = (PixV3ClientResource) handler().filter().resolveHierarchical("PixClient");
    if (pixClient == null)
    {
      throw new CodeSystemException("PixClient is null in: " + handler().buildCfgHierarchyInfo());
    }
    
    // The parent key and handler key, joined by a slash, identify this handler to CheckDomain.
    this.addOrderDomains = new CheckDomain(handler().filter().resolveDomains("addOrderDomains"), 
        handler().parentObject().getKey() + "/" + handler().getKey(), "addOrderDomains");
  }

  @SuppressWarnings("unchecked")
  @Override
  public HandlerTerminationCondition execute(SusiSoapSecurityTransactionInstance trans) throws SException
  {
    STL stl = trans.stl();
    stl.startPart(this.getClass(), "addOrders");
    
    // Each call gets a new access object and connection wrapper. The finally block hands that
    // connection to the commit/rollback callback.
    CDMDBAccess dba = new CDMDBAccess(
        new DtoConnect(datasource, stl));
    
    try
    {
      //read the cached addOrder values of the soap message
      String cacheObjName = "" + AddOrderRequest.NodeName;
      // Each map holds one AddOrder element's values, keyed by the names in
      // AddOrderRequest.AddOrder.Attribute. type must be cached as an Integer and timestamp as a
      // DateTime, or the casts below fail.
      ArrayList<HashMap<String, Object>> addOrders = (ArrayList<HashMap<String, Object>>) trans.data().getCachedObject(cacheObjName);

      // A missing cache entry stops the call before any database work.
      if (addOrders == null)
      {
        throw SExceptionInfoCDM.NO_ADDORDERS_FOUND.exception(handler().buildCfgHierarchyInfo());
      }
      
      Document response = null;
      // The response starts as SUCCESS and is only downgraded after every entry is processed, so
      // its status covers all orders from all entries.
      if (this.setAddOrderSoapRsp)
      {
        trans.stl().debug("setAddOrderSoapRsp == true - add SOAP response for addCMDOrder transaction");
        try
        {
          //create soap rsp
          response = XmlCreator.createDocumentWithNS(AddOrderResponse.NodeName.toString(), 
              DeleteItemQueryResponse.Namespace.toString());
          // The namespace comes from DeleteItemQueryResponse and is reused for each Order child
          // element below.
          response.getDocumentElement().setAttribute(AddOrderResponse.Attribute.status.toString(), "SUCCESS");
        }
        catch (Exception e)
        {
          throw SExceptionInfoCDM.CN_CREATE_RSP.exception(
              this.handler().buildCfgHierarchyInfo(), e);
        }
      }
      
      // nothingWorks stays null until the first insert, then remains true only while every insert
      // has returned 0; minimumOneFailed turns true on the first 0. Example: results 1 and 0 give
      // PartialSuccess, results 0 and 0 give FAILURE, and no inserts at all leave SUCCESS.
      Boolean nothingWorks = null;
      boolean minimumOneFailed = false;
      //parse each addOrder section
      for (HashMap<String, Object> addOrder : addOrders)
      {
        String bpkgh = (String) addOrder.get("" + AddOrderRequest.AddOrder.Attribute.bpkgh);
        OrderType type = OrderType.valueOf((Integer) addOrder.get("" + AddOrderRequest.AddOrder.Attribute.type));
        DateTime timestamp = (DateTime) addOrder.get("" + AddOrderRequest.AddOrder.Attribute.timestamp);
        String docid = (String) addOrder.get("" + AddOrderRequest.AddOrder.Attribute.docid);
        
        stl.debug("received addOrder values: bpkgh: " + bpkgh +
            ", type: " + type +
            ", docid: " + docid +
            ", timestamp: " + timestamp);
        
        //create initial order
        CDMOrderDto order = createInitialOrder(bpkgh, type, timestamp, docid);
        // createInitialOrder sets no lpid or home community; createOneOrder adds those for each
        // split order.
        stl.trace(new STLContentObjToString(order, "initial Order"));
        
        // validate added orders (check if all mandator params are present)
        new OrderValidator(order).validate();
        // Validation runs once on the initial order, before any PIX query or database lookup.
        List<CDMOrderDto> orders = new ArrayList<CDMOrderDto>();
        boolean closeConnection = false;
        // The four delete types use the request patient ID's own domain and commit right after
        // their inserts. Every other type is expanded through PIX.
        switch (type)
        {
          // create delete order for the domain of the xds patient id
          case GDADelete:
          case RTMDelete:
          case NOEBISOrderedDelete:
          case NOEBISDocumentUUIDDelete:
            orders = createDeleteOrder(order, dba, stl);
            closeConnection = true;
            break;

          // split orders for all domains in pix list          
          default:
            orders = splitOrder(order, trans, stl);
        }
        
        // A transaction is opened only if none is open, because a delete entry earlier in the list
        // closes the connection with closeAndCommit.
        if (!dba.getDtoConnect().connectionOpen()) {
          dba.getDtoConnect().openTransaction();
        }

        // Each order is inserted with false as the second argument. A result of 0 counts as a
        // failure for the overall status.
        for (CDMOrderDto oneOrder : orders)
        {
          stl.debug(new STLContentObjToString(oneOrder, "added Order"));
          
          //add to db
          int result = dba.insertOrder(oneOrder, false);
          
          if (nothingWorks == null)
          {
            nothingWorks = result == 0;
          }
          else
          {
            nothingWorks = nothingWorks && result == 0;
          }
          minimumOneFailed = minimumOneFailed || result == 0;
          
          if (response != null)
          {
            Element orderElement = response.createElementNS(DeleteItemQueryResponse.Namespace.toString(), "Order");
            // Per-order status is SUCCESS only when the insert returned exactly 1.
            orderElement.setAttribute("status", result == 1 ? "SUCCESS" : "FAILURE");
            orderElement.setAttribute("id", oneOrder.getOrderid());
            orderElement.setAttribute("patient", oneOrder.getBpkgh());
            orderElement.setAttribute("document", oneOrder.getDocid());
            response.getDocumentElement().appendChild(orderElement);
          }
          
        }
        
        // Delete entries commit and close right after their own inserts. Other entries leave the
        // transaction open for the callback registered in finally.
        if (closeConnection) 
        {
          dba.getDtoConnect().closeAndCommit();
        }
        
      }
      
      if (response != null)
      {
        // nothingWorks is still null when no order was inserted, which keeps the SUCCESS status
        // set when the response was created.
        if (nothingWorks != null && nothingWorks)
        {
          response.getDocumentElement().setAttribute(AddOrderResponse.Attribute.status.toString(), "FAILURE");
        }
        else
        {
          if (minimumOneFailed)
          {
            response.getDocumentElement().setAttribute(AddOrderResponse.Attribute.status.toString(), "PartialSuccess");
          }
        }
        // Only the document element is handed over as the SOAP response.
        trans.data().createSetSoapRsp(response.getDocumentElement(), trans.stl());
      }
    }
    catch (Exception e)
    {
      // Exceptions from the try block are rethrown wrapped as CN_ADD_ORDER, with the handler's
      // configuration path.
      throw SExceptionInfoCDM.CN_ADD_ORDER.exception(
        handler().buildCfgHierarchyInfo(), e);
    }
    finally
    {
      // Runs whether the call succeeds or fails. It registers the connection with the transaction
      // so that commit or rollback happens there, and it closes the STL part opened at the start.
      new DBCommitRollbackHandler(
          dba.getDtoConnect()).
            addCommitRollbackCallBack(trans);
      
      stl.stopActPart();
    }
    return HandlerTerminationCondition.CONTINUE;
  }

  /**
   * Builds at most one order for a delete type from the request's own patient ID, with no PIX
   * lookup. It returns an empty list when an order already exists, or when the ID's domain is not
   * in addOrderDomains. An unparsable ID throws NO_VAILD_CX_PATID, and a listed domain with no
   * community throws from getComForDomain.
   */
  private List<CDMOrderDto> createDeleteOrder(CDMOrderDto order, final CDMDBAccess dba, final STL stl) throws Exception
  {
    List<CDMOrderDto> orders = new ArrayList<CDMOrderDto>();
    String bpkgh = order.getBpkgh();
    PatID impl = null;
    
    try
    {
      impl = new PatIdImpl(bpkgh);
    }
    catch (Exception e)
    {
      throw SExceptionInfoCDM.NO_VAILD_CX_PATID.exception(
          handler().buildCfgHierarchyInfo(), e);
    }
    
    // check if order is not already stored
    String docId = order.getDocid();
    // Duplicates are detected by document ID and order type only; the patient ID is not part of
    // the lookup.
    boolean found = dba.checkOrderExistsForDocId(docId, OrderType.ofOrder(order));
    if (!found)
    {
      // check if domain is part of configuration
      String xdsDomId = impl.getDomain();
      boolean addForDom = addOrderForDomain(xdsDomId, stl);
      if (addForDom)
      {
        // create order
        Community community = getComForDomain(xdsDomId);
        CDMOrderDto oneOrder = createOneOrder(order, impl, community.communityID());
        stl.debug("add order for xdsPatientId '" + bpkgh + "' and docId '" + docId + "'");
        orders.add(oneOrder);
      }
      else
      {
        stl.trace("did not find domain '" + xdsDomId + "'in addOrderDomains --> no order created");
      }
    }
    else
    {
      stl.debug("order for xdsPatientId '" + bpkgh + "' and docId '" + docId + "' already stored --> new order ignored");
    }
    return orders;
  }

  /**
   * @param bpkgh
   * @param type
   * @param timestamp
   * @param docid
   * @return
   * @throws IDGeneratorException
   */
  private CDMOrderDto createInitialOrder(String bpkgh, OrderType type, DateTime timestamp, String docid) 
      throws IDGeneratorException
  {
    // Every new order starts with request count 0, CDD status UNKNOWN, status INCUBATION and a
    // fresh GUID as its order ID.
    CDMOrderDto order = new CDMOrderDto();
    //add basic values to order-dto
    //set xdspatient id
    order.setBpkgh(bpkgh);
    //set order type
    order.setType(type.value());
    //set docid if order type is document, repair or a delete type
    if (type == OrderType.Document || type == OrderType.Repair ||
        type == OrderType.GDADelete || type == OrderType.RTMDelete ||
        type == OrderType.NOEBISOrderedDelete || type == OrderType.NOEBISDocumentUUIDDelete)
    {
      // Types outside this list, such as OptOut, never get the request's docid, even when one was
      // sent.
      order.setDocid(docid);
    }
    //set timestamp of order
    order.setTimestamp(TimeTool.dateTime2Date(timestamp));
    //set initial cddrqcnt to 0
    order.setCddrqcnt(0);
    //set initial cddstatus
    order.setCddstatus(CDDStatus.UNKNOWN.value());
    //set initial order status to incubation
    order.setStatus(OrderStatus.INCUBATION.value());
    //set orderid
    order.setOrderid(IDGeneratorGUID.instance().generate());
    
    return order;
  }

  /**
   * @param order
   * @param trans
   * @return
   * @throws Exception
   */
  private List<CDMOrderDto> splitOrder(CDMOrderDto order, SusiSoapSecurityTransactionInstance trans, final STL stl) throws Exception
  {
    // For non-delete types, the request patient ID is parsed and sent to PIX. Each returned
    // patient ID in a listed domain may get its own order.
    String bPKGH = order.getBpkgh();
    stl.info("bPKGH used for PIX-Query: " + bPKGH);
    PatID impl = null;
    
    try
    {
      impl = new PatIdImpl(bPKGH);
    }
    catch (Exception e)
    {
      throw SExceptionInfoCDM.NO_VAILD_CX_PATID.exception(
          handler().buildCfgHierarchyInfo(), e);
    }
    
    // The cachedPixQueryResult attribute, which defaults to true, is passed on to queryCachedPix.
    PixQueryRsp pixRsp = pixClient.queryCachedPix(impl, 
        handler().getAttrValBool("cachedPixQueryResult", true), trans);
    
    List<CDMOrderDto> orders = new ArrayList<CDMOrderDto>();
    // An unknown patient is only logged and yields an empty list. The entry then inserts nothing
    // and does not change the response status.
    if (pixRsp.patientExists())
    {
      List<PatID> ids = pixRsp.getIDs();
      stl.debug("patient has '" + ids.size() + "' patID(s)");
      for (PatID patID : ids)
      {
        // split orders by domain id, community id and application
        String domid = patID.getDomain();
        
        // add order only if domain is relevant
        boolean addForDom = addOrderForDomain(domid, stl);
        
        if (addForDom)
        {
        
          Community community = null;
          
          // The switch picks a community for each type. continue skips this patient ID without
          // creating an order, and break goes on to createOneOrder below.
          OrderType orderType = OrderType.ofOrder(order);
          switch (orderType)
          {
          
            case OptOut:
              // add order for the community of the domain
              community = getComForDomain(domid);
              community.communityID();
              break;
              
            case Document:
              // add order only if communityID of document matches communityID of xdsPatID
              community = getComForDomain(domid);
              // Document orders go only to the community whose ID equals the document's home
              // community ID, either directly or with hcIDReplacer prefixed. Example: community
              // urn:oid:1.2.3 matches a document whose extracted ID is 1.2.3.
              String communityId = community.communityID();
              String docComId = extractComIdFromElgaDoc(order.getDocid());
              
              boolean comIdMatch = communityId.equals(docComId);
              if (!comIdMatch)
              {
                comIdMatch = communityId.equals(this.hcIDReplacer + docComId);
              }
              
              stl.debug("communityId '" + communityId + 
                  "' of domain '" + domid + 
                  "' matches communityId of document '" + docComId + "': " + comIdMatch);
              if (!comIdMatch)
              {
                stl.debug("don't add order for domId: " + domid);
                continue;
              }
              stl.debug("add order for domId: " + domid);
              break;
              
            case OptOutEBef:
            case OptOutEMed:
              // add order if community has application
              community = getComForDomAndApp(domid, orderType.application(), stl);
              boolean comHasApp = (community != null);
              if (!comHasApp)
              {
                stl.debug("don't add order for domId: " + domid);
                continue;
              }
              community.communityID();
              stl.debug("add order for domId: " + domid);
              break;
              
            // Any other type, including Repair, creates no order for any patient ID.
            default:
              // create no order
              continue;
          }
          
          // The patient ID returned by PIX, not the one in the request, becomes the order's lpid.
          CDMOrderDto oneOrder = createOneOrder(order, patID, community.communityID());
          orders.add(oneOrder);
        }
        else
        {
          stl.trace("did not find domain '" + domid + "'in addOrderDomains--> no order created");
        }
      }
    }
    else
    {
      stl.warn("no patient found with patID: " + impl + " --> no orders created");
    }
    
    return orders;
  }

  /**
   * @param initalOrder
   * @param patId
   * @param communityId
   * @return
   * @throws Exception
   */
  private CDMOrderDto createOneOrder(CDMOrderDto initalOrder, PatID patId, String communityId) 
      throws Exception
  {
    CDMOrderDto oneOrder = new CDMOrderDto();
    // Starts from the initial order's values via copyValuesTo. It then sets lpid to the patient
    // ID's XDS CX form and sets the home community ID.
    initalOrder.copyValuesTo(oneOrder);
    
    oneOrder.setLpid(patId.getXdsCX());
    oneOrder.setHomecomid(communityId);
    
    return oneOrder;
  }

  /**
   * extracts the homecommunityID from a elga document entry docid
   * e.g. 1.2.40.0.10.1.4.3.1^^^&1.2.40.0.10.1.11.2&ISO^14688-10ELGA_Befund^urn:ihe:iti:xds:2018:contentCode^2.16.840.1.113883.2.20.3.10^&1.2.40.0.34.5.31&ISO
   * 
   * @param docid
   * @return
   * @throws SException if docid := null or extraction fails
   */
  private String extractComIdFromElgaDoc(String docid) throws SException
  {
    // A null or blank document ID throws NO_HOMECOMID_IN_DOCID with no cause attached.
    if (docid != null && docid.trim().length() != 0)
    {
      try
      {
        // Takes the text from two characters after the last caret up to, but not including, the
        // last four characters. Example: a^&1.2.3&ISO has its last caret at index 1 and length 12,
        // so substring(3, 8) gives 1.2.3. A start index past the end throws, which is then mapped
        // to NO_HOMECOMID_IN_DOCID.
        String homeComId = docid.substring(docid.lastIndexOf("^") + 2, docid.length() - 3 - 1);
        
        return homeComId;
      }
      catch (IndexOutOfBoundsException e)
      {
        throw SExceptionInfoCDM.NO_HOMECOMID_IN_DOCID.exception(
            handler().buildCfgHierarchyInfo(),
            e);
      }
    }
    else
    {
      throw SExceptionInfoCDM.NO_HOMECOMID_IN_DOCID.exception(
          handler().buildCfgHierarchyInfo());
    }
  }

  /**
   * finds a community containing the specified domainId in the domains list
   * 
   * @param domainId
   * @return
   * @throws Exception
   * @throws SException
   */
  @SuppressWarnings({ "unchecked", "rawtypes" })
  private Community getComForDomain(String domainId) throws Exception
  {
    // Returns the first community in list order whose domains contain the ID. If there is none it
    // throws NO_HOMECOMID_FOR_DOMAINID, so callers never receive null.
    for (Community community : (List<Community>) (List) communities().list())
    {
      Domains doms = community.domains();
      if (doms != null && doms.domainExists(domainId))
      {
        return community;
      }
    }
    throw SExceptionInfoCDM.NO_HOMECOMID_FOR_DOMAINID.exception(handler().buildCfgHierarchyInfo());
  }
  
  /**
   * finds a community containing the specified domainId in the domains list and the application id of in the list of applications of the community
   * 
   * @param domainId
   * @param app
   * @return
   * @throws Exception
   */
  @SuppressWarnings({ "unchecked", "rawtypes" })
  private Community getComForDomAndApp(String domainId, String app, STL stl) throws Exception
  {
    // Like getComForDomain, but a community must also have the application. The first community
    // matching both is returned, and null is returned instead of throwing when none matches.
    for (Community community : (List<Community>) (List) communities().list())
    {
      Domains doms = community.domains();
      if (doms != null && doms.domainExists(domainId))
      {
        if (community.hasApplication(app))
        {
          stl.debug("community '" + community.communityID() + "' of domain '" + domainId + "' has application '" + app + "': true");
          return community;
        }
        else
        {
          stl.trace("community '" + community.communityID() + "' does match domain '" + domainId + "' but not application '" + app + "'");
        }
      }
      else
      {
        stl.trace("community '" + community.communityID() + "' does NOT match domain '" + domainId + "'");
      }
    }
    return null;
  }
  
  /**
   * Checks if a order should be added to a domain.
   * 
   * @param domainId
   * @return
   * @throws SException
   */
  private boolean addOrderForDomain(String domainId, STL stl) throws SException
  {
    // Example: with hcIDReplacer urn:oid: and domain 1.2.3, a configured entry urn:oid:1.2.3 is
    // found on the second check.
    boolean domainFound = this.addOrderDomains.checkDomain(domainId, stl);
    if (!domainFound)
    {
      stl.trace("did not find domain, try with hcIDReplacer :" + this.hcIDReplacer);
      domainFound = this.addOrderDomains.checkDomain(this.hcIDReplacer + domainId, stl);
    }
    return domainFound;
  }
}
