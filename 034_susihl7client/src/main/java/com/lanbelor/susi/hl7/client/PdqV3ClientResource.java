package com.lanbelor.susi.hl7.client;

import com.lanbelor.exception.SException;
import com.lanbelor.generalpurpose.utils.hl7.PatID;
import com.lanbelor.hl7v3.clients.PdqV3Consumer;
import com.lanbelor.hl7v3.clients.response.PdqResponse;
import com.lanbelor.hl7v3.datatype.creators.IdentifierCreator;
import com.lanbelor.hl7v3.ws.common.II;
import com.lanbelor.susi.soap.SusiSoapTransactionInstance;
import com.lanbelor.translog.log.msg.STL;

import java.util.List;

import org.w3c.dom.Element;

/**
 * The PDQ v3 client (ITI-47) of the WSE child.
 */
public class PdqV3ClientResource extends V3ClientResource<PdqV3Consumer>
{
    private static final long serialVersionUID = 1L;

    /** the match algorithms a supplier is asked for */
    public enum PDQAlgorithm
    {
        QARA
    }

    public PdqV3Consumer createConsumer(SusiSoapTransactionInstance trans) throws SException
    {
        return createConsumer(trans, PdqV3Consumer.class);
    }

    public PdqV3Consumer createConsumer(STL stl, Element[] assertions) throws SException
    {
        return createConsumer(stl, attachAssertion() ? assertions : null, PdqV3Consumer.class);
    }

    /** the patients of the id, with their ids in the other domains (all when null); a failure is in the answer */
    public PdqResponse queryPdq(PatID patId, List<II> otherIDsScopingOrganization, STL stl, Element[] assertions, PDQAlgorithm algorithm)
            throws SException
    {
        PdqV3Consumer consumer = createConsumer(stl, assertions);
        consumer.addId(IdentifierCreator.createIdentifier(patId.getDomain(), patId.getID()));
        consumer.setOtherIDsScopingOrganization(otherIDsScopingOrganization);
        if(algorithm != null)
            consumer.setMatchAlgorithm(algorithm.name());
        try
        {
            return new PdqResponse(consumer.findCandidatesQuerySend(consumer.findCandidatesQueryParse()), null);
        }
        catch(Exception e)
        {
            return new PdqResponse(null, e);
        }
    }
}
