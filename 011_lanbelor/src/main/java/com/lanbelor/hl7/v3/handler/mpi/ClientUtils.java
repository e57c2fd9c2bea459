/*
 * Static helpers that build V3Client consumers from a V3ClientResource and connect each client's
 * SOAP logging handler to a transaction log. Clients come either from a transaction or from an STL
 * with assertion elements. Overloads without a mapping pass null, and those without a logging
 * context use the resource's display value. For every logged SOAP message, the logging consumer
 * records the message ids and the patient and donor ids in the log. process logs an
 * MPIIntegrationException and either rethrows it or turns a blocking one into an
 * MPIBlockingException.
 */
package com.lanbelor.hl7.v3.handler.mpi;

import com.lanbelor.exception.SException;
import com.lanbelor.hl7v3.clients.V3Client;
import com.lanbelor.hl7v3.datatype.transformer.IITransformer;
import com.lanbelor.hl7v3.extractor.SoapExtractor;
import com.lanbelor.hl7v3.ws.common.II;
import com.lanbelor.susi.hl7.client.V3ClientResource;
import com.lanbelor.susi.soap.SusiSoapTransactionInstance;
import com.lanbelor.translog.log.msg.STL;
import com.lanbelor.translog.log.obj.STLLevel;
import com.lanbelor.translog.log.obj.STLShouldLog;
import com.lanbelor.translog.log.obj.STLTag;
import com.lanbelor.translog.log.obj.StringValue;

import jakarta.xml.soap.SOAPException;
import jakarta.xml.soap.SOAPMessage;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

import org.w3c.dom.Element;

public class ClientUtils
{

  public static <T extends V3Client<?, ?>> T createClient(V3ClientResource<T> resource, Class<T> clazz, SusiSoapTransactionInstance trans)
      throws SException
  {
    T client = resource.createConsumer(trans, clazz);
    setClientLogging(client, trans.stl(), null, resource.getDisplay());
    return client;
  }

  public static <T extends V3Client<?, ?>> T createClient(V3ClientResource<T> resource, Class<T> clazz, STL stl, Element[] assertions)
      throws SException
  {
    // The assertion elements are passed on only when the resource is configured to attach them;
    // otherwise the consumer receives null.
    T client = resource.createConsumer(stl, resource.attachAssertion() ? assertions : null, clazz);
    setClientLogging(client, stl, null, resource.getDisplay());
    return client;
  }

  public static <T extends V3Client<?, ?>> T createClient(V3ClientResource<T> resource, Class<T> clazz, SusiSoapTransactionInstance trans,
      Hashtable<String, String> domainTypeMapping) throws SException
  {
    return createClient(resource, clazz, trans, domainTypeMapping, resource.getDisplay());
  }

  public static <T extends V3Client<?, ?>> T createClient(V3ClientResource<T> resource, Class<T> clazz, STL stl, Element[] assertions,
      Hashtable<String, String> domainTypeMapping) throws SException
  {
    return createClient(resource, clazz, stl, assertions, domainTypeMapping, resource.getDisplay());
  }

  public static <T extends V3Client<?, ?>> T createClient(V3ClientResource<T> resource, Class<T> clazz, SusiSoapTransactionInstance trans,
      Hashtable<String, String> domainTypeMapping, String loggingContext) throws SException
  {
    T client = resource.createConsumer(trans, clazz);
    setClientLogging(client, trans.stl(), domainTypeMapping, loggingContext);
    return client;
  }

  public static <T extends V3Client<?, ?>> T createClient(V3ClientResource<T> resource, Class<T> clazz, STL stl, Element[] assertions,
      Hashtable<String, String> domainTypeMapping, String loggingContext) throws SException
  {
    T client = resource.createConsumer(stl, resource.attachAssertion() ? assertions : null, clazz);
    setClientLogging(client, stl, domainTypeMapping, loggingContext);
    return client;
  }

  public static void setClientLogging(V3Client<?, ?> client, STL stl, Hashtable<String, String> domainTypeMapping, String loggingContext)
  {
    // With a null client or a null log, nothing is configured and the client keeps its existing
    // logging setup.
    if (client != null && stl != null)
    {
      client.getSoapLoggingHandler().setLogger(stl);
      client.getSoapLoggingHandler().setLoggingContext(loggingContext);
      // The handler's own id-indexing flag is turned off; indexing is done instead by the consumer
      // set below, through indexIds.
      client.getSoapLoggingHandler().setIndexIds(false);
      client.getSoapLoggingHandler().setLoggingConsumer((x, y) ->
      {
        try
        {
          indexIds(stl, x, domainTypeMapping);
        }
        catch (SOAPException e)
        {
          // The consumer cannot throw the checked SOAPException, so the error is logged and
          // rethrown wrapped in a RuntimeException.
          stl.error("An Error happened when indexing the Ids", e);
          throw new RuntimeException("Unable to index Identifiers", e);
        }
      });
    }
  }

  protected static void indexIds(STL stl, SOAPMessage sm, Hashtable<String, String> domainTypeMapping) throws SOAPException
  {

    java.util.List<String> messageIds = SoapExtractor.extractMessageIds(sm.getSOAPBody());
    for (String id : messageIds)
    {
      stl.addIndexIDs(id);
    }

    // A null patient id list is replaced with an empty one so that donor ids can still be added to
    // it.
    List<II> patienGroupedtIds = SoapExtractor.extractPatientGroupedIds(sm.getSOAPBody());
    if (patienGroupedtIds == null)
      patienGroupedtIds = new ArrayList<>();
    List<II> donorIds = SoapExtractor.extractDonorIds(sm.getSOAPBody());
    if (donorIds != null)
      patienGroupedtIds.addAll(donorIds);
    indexPatientIds(stl, patienGroupedtIds, domainTypeMapping);

  }

  protected static void indexPatientIds(STL stl, List<II> ids, Hashtable<String, String> domainTypeMapping)
  {
    if (ids != null && ids.size() > 0 && stl != null)
    {
      ids.stream().forEach(z ->
      {
        // Ids whose extension equals DO_NOT_CHANGE_THIS_ID, in any case, are skipped. The others
        // are logged in CX form, using the type the mapping gives for the id's root, or null when
        // there is no mapping.
        if (z != null && stl != null && !"DO_NOT_CHANGE_THIS_ID".equalsIgnoreCase(z.getExtension()))
          stl.addPatID(IITransformer.toCXFormat(z, domainTypeMapping != null ? domainTypeMapping.get(z.getRoot()) : null));
      });
    }
  }

  public static void process(MPIIntegrationException e, STL stl) throws Exception
  {
    // A null exception is ignored, so callers may pass an optional result straight in.
    if (e == null)
      return;
    stl.log(e.getInfo().getLevel(), "processing SExceptionInfoMPISync :" + e.toString());
    // A nested MPIIntegrationException cause has its own error code and level logged as well.
    if (e.getCause() instanceof MPIIntegrationException)
    {
      stl.addValue(new StringValue(STLTag.TAG_ERROR_CODE, ((MPIIntegrationException) e.getCause()).getInfo().getCode()));
      stl.log(((MPIIntegrationException) e.getCause()).getInfo().getLevel(), e.getCause());
    }

    STLShouldLog errorShouldLog = new STLShouldLog(STLLevel.ERROR);
    // If an ERROR-threshold check says the exception's level should be logged, the exception is
    // rethrown as it is. Otherwise it is recorded without an error callback.
    if (errorShouldLog.shouldLog(e.getInfo().getLevel()))
    {
      throw e;
    }
    else
    {
      e.suppressErrorCallBack(true);
      stl.addValue(new StringValue(STLTag.TAG_ERROR_CODE, e.getInfo().getCode()));
      stl.log(e.getInfo().getLevel(), e);

      // Even when not rethrown as is, a blocking exception still stops the caller, as an
      // MPIBlockingException with the same message.
      if (e.isBlocking())
        throw new MPIBlockingException(e.getMessage());
    }
  }

}
