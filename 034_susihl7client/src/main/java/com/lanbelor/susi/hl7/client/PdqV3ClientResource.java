package com.lanbelor.susi.hl7.client;

import com.lanbelor.config.interfaces.domain.Domain;
import com.lanbelor.exception.SException;
import com.lanbelor.exception.info.SExceptionInfoHl7V3Client;
import com.lanbelor.generalpurpose.utils.hl7.PatID;
import com.lanbelor.hl7v3.clients.PdqV3Consumer;
import com.lanbelor.hl7v3.clients.response.PdqResponse;
import com.lanbelor.hl7v3.datatype.creators.IdentifierCreator;
import com.lanbelor.hl7v3.extractor.PatientExtractor;
import com.lanbelor.hl7v3.ws.common.II;
import com.lanbelor.hl7v3.ws.interfaces.Patient;
import com.lanbelor.susi.core.resource.domain.DomainsImpl;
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

    /**
     * whether the answer holds a patient; a failed query is an SException, and so is an answer without patient when
     * errorIfNotExists
     */
    public boolean checkPatientExists(PdqResponse rsp, PatID patId, boolean errorIfNotExists) throws SException
    {
        if(!rsp.isSuccess())
            throw new SException(SExceptionInfoHl7V3Client.UnexpectedError, "PDQ query of " + patId.getXdsCX() + " failed", buildCfgHierarchyInfo(),
                    rsp.getThrowable());
        if(!rsp.getPatients().isEmpty())
            return true;
        if(errorIfNotExists)
            throw new SException(SExceptionInfoHl7V3Client.PatientDoesNotExist, "patient " + patId.getXdsCX() + " not known to the PDQ supplier " + wse().url(),
                    buildCfgHierarchyInfo());
        return false;
    }

    /**
     * the patient found for the id (with domains: the first one holding an id of one of them), null when there is none
     * and not errorIfNotExists
     */
    public Patient queryPdqPatientExists(PatID patId, List<II> otherIDsScopingOrganization, STL stl, Element[] assertions, PDQAlgorithm algorithm,
            DomainsImpl domains, boolean errorIfNotExists) throws SException
    {
        PdqResponse rsp = queryPdq(patId, otherIDsScopingOrganization, stl, assertions, algorithm);
        if(!checkPatientExists(rsp, patId, errorIfNotExists))
            return null;
        for(Patient patient : rsp.getPatients())
            if(domains == null || idOfDomains(patient, domains) != null)
                return patient;
        return null;
    }

    /** the id of the found patient in the first of the domains that it has one of; null when none */
    public PatID queryPdqPatientExistsPID(PatID patId, List<II> otherIDsScopingOrganization, STL stl, Element[] assertions, PDQAlgorithm algorithm,
            DomainsImpl domains, boolean errorIfNotExists) throws SException
    {
        Patient patient = queryPdqPatientExists(patId, otherIDsScopingOrganization, stl, assertions, algorithm, domains, errorIfNotExists);
        return patient == null ? null : idOfDomains(patient, domains);
    }

    private static PatID idOfDomains(Patient patient, DomainsImpl domains) throws SException
    {
        List<PatID> ids = new Hl7IIUtil().toXC(PatientExtractor.extractGroupedIDs(patient));
        if(domains == null)
            return ids.isEmpty() ? null : ids.get(0);
        try
        {
            for(Domain domain : domains.list())
                for(PatID id : ids)
                    if(domain.domain().equals(id.getDomain()))
                        return id;
        }
        catch(com.lanbelor.codesystem.exception.CodeSystemException e)
        {
            throw new SException(SExceptionInfoHl7V3Client.UnexpectedError, e.getMessage(), domains.buildCfgHierarchyInfo(), e);
        }
        return null;
    }
}
