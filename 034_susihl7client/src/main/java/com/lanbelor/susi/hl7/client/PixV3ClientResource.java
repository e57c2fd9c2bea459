package com.lanbelor.susi.hl7.client;

import com.lanbelor.exception.SException;
import com.lanbelor.exception.info.SExceptionInfoHl7V3Client;
import com.lanbelor.generalpurpose.utils.hl7.PatID;
import com.lanbelor.hl7v3.clients.PixV3Consumer;
import com.lanbelor.hl7v3.clients.UpdateReasonCode;
import com.lanbelor.hl7v3.clients.response.AcknowledgementDetail;
import com.lanbelor.hl7v3.clients.response.PixResponse;
import com.lanbelor.hl7v3.clients.response.V3Response;
import com.lanbelor.hl7v3.datatype.creators.IdentifierCreator;
import com.lanbelor.hl7v3.ws.common.II;
import com.lanbelor.hl7v3.ws.interfaces.Patient;
import com.lanbelor.susi.security.transaction.SusiSoapSecurityTransactionInstance;
import com.lanbelor.susi.soap.SusiSoapTransactionInstance;
import com.lanbelor.translog.log.msg.STL;

import com.google.common.cache.Cache;
import com.google.common.cache.CacheBuilder;

import java.util.List;
import java.util.concurrent.TimeUnit;

import org.w3c.dom.Element;

/**
 * The PIX v3 client (ITI-45 query, ITI-44 feeds) of the WSE child. PIX queries answered by the manager are kept for
 * cacheMinutes (default 5) for {@link #queryCachedPix}.
 */
public class PixV3ClientResource extends V3ClientResource<PixV3Consumer>
{
    private static final long serialVersionUID = 1L;
    /** the not-found detail code of an ITI-45 answer (unknown key identifier) */
    private static final String NOT_FOUND = "204";

    private transient Cache<String, PixQueryRsp> cache;

    public PixV3Consumer createConsumer(SusiSoapTransactionInstance trans) throws SException
    {
        return createConsumer(trans, PixV3Consumer.class);
    }

    /**
     * the ids of the patient in the returned domains (all when null); a patient that the manager does not know (AE with
     * detail 204) has none, any other failure is an SException
     */
    public PixQueryRsp queryForIdentfiers(PatID patId, List<II> returnedDomains, STL stl, Element[] assertions) throws SException
    {
        PixV3Consumer consumer = createConsumer(stl, attachAssertion() ? assertions : null, PixV3Consumer.class);
        PixResponse rsp = consumer.getIdentifiersQuery(IdentifierCreator.createIdentifier(patId.getDomain(), patId.getID()), returnedDomains);
        if(!rsp.isSuccess())
        {
            boolean notFound = rsp.getThrowable() == null && rsp.getAcknowledgementDetails().stream()
                    .anyMatch(d -> ((AcknowledgementDetail)d).getDetailCode() != null && NOT_FOUND.equals(((AcknowledgementDetail)d).getDetailCode().getCode()));
            if(!notFound)
                throw new SException(SExceptionInfoHl7V3Client.UnexpectedError, "PIX query of " + patId.getXdsCX() + " failed", buildCfgHierarchyInfo(),
                        rsp.getThrowable());
            stl.warn("patient " + patId.getXdsCX() + " not known to the PIX manager " + wse().url());
        }
        return new PixQueryRsp(new Hl7IIUtil().toXC(rsp.getPatientIds()));
    }

    /** {@link #queryForIdentfiers}, answered from the cache when cached and the patient was queried before */
    public PixQueryRsp queryCachedPix(PatID patId, boolean cached, SusiSoapSecurityTransactionInstance trans) throws SException
    {
        synchronized(this)
        {
            if(cache == null)
                cache = CacheBuilder.newBuilder().expireAfterWrite(getAttrValInt("cacheMinutes", 5), TimeUnit.MINUTES).build();
        }
        PixQueryRsp rsp = cached ? cache.getIfPresent(patId.getXdsCX()) : null;
        if(rsp == null)
        {
            rsp = queryForIdentfiers(patId, null, trans.stl(), attachAssertion() ? trans.assertionElements4WSE(wse()) : null);
            cache.put(patId.getXdsCX(), rsp);
        }
        else
            trans.stl().debug("PIX answer of " + patId.getXdsCX() + " from the cache");
        return rsp;
    }

    /** the record revised feed (ITI-44) of the patient; a failure is in the answer */
    public V3Response recordRevised(Patient patient, UpdateReasonCode reason, Element[] assertions, STL stl) throws SException
    {
        return createConsumer(stl, attachAssertion() ? assertions : null, PixV3Consumer.class).recordRevised(patient, reason);
    }
}
