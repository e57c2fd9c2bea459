/*
 * Extends the SOAP service base with XDS-specific setup and error handling. afterInitCS resolves
 * the configuration once and stores it in fields: two settings, an STS endpoint, a metadata cache
 * and PIX, PDQ and XCPD client resources. The plain getters may return null. The NN getters throw
 * an SException carrying the configuration hierarchy when the item is missing. handleExceptions
 * turns protocol-specific errors on XDS transactions into an XDS registry error SOAP response and
 * passes all other errors to the superclass SOAP fault handling.
 */
package com.lanbelor.xds.service;

import com.lanbelor.cache.SusiBaseCacheProvider;
import com.lanbelor.cache.access.ObjectMapCacheAccess;
import com.lanbelor.codesystem.exception.CodeSystemException;
import com.lanbelor.codesystem.model.COBIteratorFilterClass;
import com.lanbelor.config.interfaces.WSE;
import com.lanbelor.exception.SException;
import com.lanbelor.exception.info.SExceptionInfo;
import com.lanbelor.exception.info.SExceptionInfoHl7V3Client;
import com.lanbelor.exception.info.SExceptionInfoXDS;
import com.lanbelor.susi.core.service.SusiBaseServiceImpl;
import com.lanbelor.susi.core.service.SusiService;
import com.lanbelor.susi.core.service.handler.HandlerTerminationCondition;
import com.lanbelor.susi.core.service.transaction.SusiTransactionInstance;
import com.lanbelor.susi.hl7.client.PdqV3ClientResource;
import com.lanbelor.susi.hl7.client.PixV3ClientResource;
import com.lanbelor.susi.hl7.client.XcpdV3ClientResource;
import com.lanbelor.susi.soap.SusiSoapService;
import com.lanbelor.translog.log.msg.STL;
import com.lanbelor.translog.log.obj.STLActorInstance;
import com.lanbelor.translog.log.obj.STLCurrentThreadPolicy;
import com.lanbelor.translog.xds.STLFacSoapXds;
import com.lanbelor.xds.builder.XdsRegistryResponseBuilder;
import com.lanbelor.xds.transaction.XdsTransactionInstance;

import java.util.List;

/**
 * a basic class, providing common infomation and functions for SOAP-XDS
 * in addition to the {@link SusiSoapService} this class add
 * some very special options, needed for the XDs specific messages. In
 * particular this is the handling of XDS specific exception that are NOT
 * returned as SOAP faults but as complex XDS messages.
 */
public class XdsService extends SusiSoapService
{

  private static final long               serialVersionUID            = -6607329842912479586L;

  /**
   * Set from the attribute of the same name in afterInitCS, default false.
   */
  private boolean                         addStackTraceToRegistryError = false;

  /**
   * Transient, so Java serialization skips it; it stays null when no 'stsWse' entry resolves, and
   * stsWseNN guards against that.
   */
  private transient WSE                   stsWse                      = null;

  private SusiBaseCacheProvider           xdsMetadataCache            = null;

  /**
   * The initializer 5 only holds until afterInitCS replaces it with the attribute value, or 6 when
   * the attribute is absent.
   */
  private int                             minRefIdTokenSize           = 5;

  /**
   * These three are resolved by class rather than by key, and each may remain null.
   */
  private PixV3ClientResource             pixClientResource           = null;
  private PdqV3ClientResource             pdqClientResource           = null;
  private XcpdV3ClientResource            xcpdClientResource          = null;

  /*
   * (non-Javadoc)
   * 
   * @see com.lanbelor.susi.soap.SusiSoapService#afterInitCS()
   */
  @Override
  public void afterInitCS() throws CodeSystemException
  {
    /*
     * for XDS ALWAYS requiere namespce and root element
     */
    this.actionRspNsAndRootElemRequired = true;

    // Runs after the flag above is set, so the flag is already true while the superclass
    // initialization executes.
    super.afterInitCS();

    // Replaces the existing log factory with an XDS SOAP one that keeps its type, device and
    // actor, is tied to this service's key and is not attached to the current thread; it reads
    // this.logFac, so the factory must already exist at this point.
    this.logFac = new STLFacSoapXds(this.logFac.getType(), this.logFac.getDevice(), this.logFac.getActor(), null,
                                    new STLActorInstance(this.getKey()), STLCurrentThreadPolicy.DoNotAddToCurrentThread);
    this.addStackTraceToRegistryError = this.getAttrValBool("addStackTraceToRegistryError", false);
    // Looks up the 'stsWse' entry through the configuration hierarchy; a non-WSE entry would fail
    // the cast with ClassCastException.
    this.stsWse = (WSE) this.filter().resolveHierarchical("stsWse");

    this.minRefIdTokenSize = this.getAttrValInt("minRefIdTokenSize", 6);

    this.xdsMetadataCache = (SusiBaseCacheProvider) this.filter().resolveHierarchical("XdsMetadataCache");

    // Searches the hierarchy with a class filter instead of a key, the same way as the PDQ and
    // XCPD lookups below.
    this.pixClientResource = (PixV3ClientResource) this.filter()
                                                       .resolveHierarchical(new COBIteratorFilterClass(PixV3ClientResource.class));

    this.pdqClientResource = (PdqV3ClientResource) this.filter()
                                                       .resolveHierarchical(new COBIteratorFilterClass(PdqV3ClientResource.class));

    this.xcpdClientResource = (XcpdV3ClientResource) this.filter()
                                                         .resolveHierarchical(new COBIteratorFilterClass(XcpdV3ClientResource.class));

  }

  /**
   * @return the minRefIdTokenSize
   */
  public int minRefIdTokenSize()
  {
    return this.minRefIdTokenSize;
  }

  protected void serviceStart(STL l) throws Throwable
  {
    l.debug(this.getKey() + " is started");
  }

  protected void serviceStop(STL l) throws Throwable
  {
    l.debug(this.getKey() + " is stopped");
  }

  @Override
  public SusiBaseServiceImpl.StatusAliveRsp alive(STL stl, SusiService service) throws SException
  {
    stl.debug("received alive trigger for :" + this.getKey());
    return super.alive(stl, service);
  }

  /**
   * For any XdsTransactionInstance it returns ERROR_HANDLING_DONE: it builds the registry error,
   * delegates to the SOAP fault path, or finds the errors already handled. Other transactions get
   * CONTINUE unless both exception lists are already handled.
   */
  @Override
  public HandlerTerminationCondition handleExceptions(SusiTransactionInstance trans, boolean partialErrors)
                                                                                                          throws SException
  {
    // Skipping all work here needs both the full and the partial exceptions handled.
    if (trans.exceptionsHandled() && trans.partialExceptionsHandled())
    {
      return HandlerTerminationCondition.ERROR_HANDLING_DONE;
    }
    if (trans instanceof XdsTransactionInstance)
    {
      // The finally block closes this log part on every path, including the early return.
      trans.stl().startPart(this.getClass(), "createXDSErrorRsp");
      try
      {
        XdsTransactionInstance strans = (XdsTransactionInstance) trans;
        List<SException> liste;
        // partialErrors picks the list; only its first entry decides between a registry error and
        // a SOAP fault.
        if (partialErrors)
          liste = trans.partialExceptions();
        else
          liste = trans.exceptions();
        // check if the exception is a protokoll specific error
        if (liste.get(0).getInfo().protokollSpecificError() == SExceptionInfo.ProtocolSpecificError.YES)
        {
          // Inside this branch either handled flag is enough to stop.
          if (trans.partialExceptionsHandled() || trans.exceptionsHandled())
          {
            return HandlerTerminationCondition.ERROR_HANDLING_DONE;
          }
          trans.stl().debug("The Exception is a protokolspecific one - return as XDS registry error - "
                            + (!partialErrors
                                              ? " - NO PARTIAL ERROR - clear existing soapRsp to ensure unwanted data leaking"
                                              : ""));
          if (!partialErrors)
            strans.data().soapRspMessage(null);
          // The registry error built from the transaction becomes the SOAP response.
          strans.data()
                .soapRspMessage(new XdsRegistryResponseBuilder().createXdsRegistryErrorSoap(strans));
        }
        else
        {
          trans.stl().debug("The Exception is NO protokolspecific one - return Soap Fault");
          // The superclass result is not used; the method still reports ERROR_HANDLING_DONE.
          super.handleExceptions(strans, partialErrors);
        }
      }
      finally
      {
        trans.stl().stopActPart();
      }
      return HandlerTerminationCondition.ERROR_HANDLING_DONE;
    }
    else
    {
      return HandlerTerminationCondition.CONTINUE;
    }
  }

  /**
   * @return the addStackTraceToRegistryError
   */
  public boolean addStackTraceToRegistryError()
  {
    return this.addStackTraceToRegistryError;
  }

  /**
   * @return the stsWse
   */
  public WSE stsWse()
  {
    return this.stsWse;
  }

  /**
   * @return the stsWse
   */
  public WSE stsWseNN() throws SException
  {
    // Gives callers a non-null endpoint or an STSEndpointConfigurationIsNull error naming the
    // missing key and this service.
    if (this.stsWse == null)
    {
      throw new SException(SExceptionInfoXDS.STSEndpointConfigurationIsNull,
                           "need WSE with key 'stsWse' in service :" + this.getKey(),
                           this.buildCfgHierarchyInfo());
    }
    return this.stsWse;
  }

  @Override
  public SExceptionInfo getDefaultExternalableException()
  {
    return SExceptionInfoXDS.XDSRequestFailed;
  }

  /**
   * Each call wraps the configured cache in a new ObjectMapCacheAccess bound to the caller's log.
   */
  public ObjectMapCacheAccess metadataCacheNN(STL stl) throws SException
  {
    if (this.xdsMetadataCache == null)
      throw new SException(SExceptionInfoXDS.XdsMetadataCacheServiceIsNull, this.buildCfgHierarchyInfo());
    return new ObjectMapCacheAccess(stl, this.xdsMetadataCache);
  }

  /**
   * The three NN getters follow one pattern: a null resource yields its matching 'not configured'
   * SException.
   */
  public PixV3ClientResource pixClientResourceNN() throws SException
  {
    if (this.pixClientResource == null)
      throw new SException(SExceptionInfoHl7V3Client.NOPixV3ClientConfigured, this.buildCfgHierarchyInfo());
    return this.pixClientResource;
  }

  public PdqV3ClientResource pdqClientResourceNN() throws SException
  {
    if (this.pdqClientResource == null)
      throw new SException(SExceptionInfoHl7V3Client.NOPdqV3ClientConfigured, this.buildCfgHierarchyInfo());
    return this.pdqClientResource;
  }

  public XcpdV3ClientResource xcpdClientResourceNN() throws SException
  {
    if (this.xcpdClientResource == null)
      throw new SException(SExceptionInfoHl7V3Client.NOXcpdV3ClientConfigured, this.buildCfgHierarchyInfo());
    return this.xcpdClientResource;
  }

  /**
   * Returns the field unchecked, possibly null; the PDQ getter below does the same.
   */
  public PixV3ClientResource pixClientResource() throws SException
  {
    return this.pixClientResource;
  }

  public PdqV3ClientResource pdqClientResource() throws SException
  {
    return this.pdqClientResource;
  }

}
