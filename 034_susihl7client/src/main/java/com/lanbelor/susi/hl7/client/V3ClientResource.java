package com.lanbelor.susi.hl7.client;

import com.lanbelor.codesystem.exception.CodeSystemException;
import com.lanbelor.config.interfaces.WSE;
import com.lanbelor.config.interfaces.security.SSLConfigType;
import com.lanbelor.exception.SException;
import com.lanbelor.exception.info.SExceptionInfoHl7V3Client;
import com.lanbelor.hl7v3.clients.V3Client;
import com.lanbelor.hl7v3.ws.common.II;
import com.lanbelor.susi.core.resource.SusiResourceImpl;
import com.lanbelor.susi.security.transaction.SusiSoapSecurityTransaction;
import com.lanbelor.susi.soap.SusiSoapTransactionInstance;
import com.lanbelor.translog.log.msg.STL;

import java.util.List;

import org.w3c.dom.Element;

/**
 * A configured HL7 v3 client: the WSE child is the peer; the IIResource children sendingDevice, senderOrganization,
 * receiverDevice and receiverOrganization name the devices of the messages; a SoapClientResource child with
 * version="SOAP1_1" sends SOAP 1.1 (default 1.2); attachAssertion (default true) sends the transaction's SAML
 * assertions for the WSE. The key is the id attribute.
 *
 * <pre>
 * &lt;PixV3ClientResource id="pixClient"&gt;&lt;WSE url="..."/&gt;&lt;IIResource key="sendingDevice" root="1.2.3"/&gt;&lt;/PixV3ClientResource&gt;
 * </pre>
 */
public class V3ClientResource<T extends V3Client<?, ?>> extends SusiResourceImpl
{
    private static final long serialVersionUID = 1L;
    private static final List<String> altKeys = List.of("id");

    private WSE wse;

    @Override
    public List<String> alternativeKeyAttribute()
    {
        return altKeys;
    }

    @Override
    public void afterInitCS() throws CodeSystemException
    {
        wse = (WSE)getChilds().stream().filter(WSE.class::isInstance).findFirst()
                .orElseThrow(() -> new CodeSystemException("no WSE configured in " + buildCfgHierarchyInfo()));
    }

    public WSE wse()
    {
        return wse;
    }

    public WSE getWSE()
    {
        return wse;
    }

    public boolean attachAssertion()
    {
        return getAttrValBool("attachAssertion", true);
    }

    private II ii(String key)
    {
        try
        {
            for(Object c : getChilds())
                if(c instanceof IIResource ii && key.equals(ii.getKey()))
                    return ii.createII();
            return null;
        }
        catch(CodeSystemException e)
        {
            throw new IllegalStateException(e);
        }
    }

    public II sendingDevice()
    {
        return ii("sendingDevice");
    }

    public II senderOrganization()
    {
        return ii("senderOrganization");
    }

    public II receiverDevice()
    {
        return ii("receiverDevice");
    }

    public II receiverOrganization()
    {
        return ii("receiverOrganization");
    }

    /** a client of the transaction: its STL, and its assertions for the WSE when attachAssertion */
    public T createConsumer(SusiSoapTransactionInstance trans, Class<T> clazz) throws SException
    {
        return createConsumer(trans.stl(), attachAssertion() ? SusiSoapSecurityTransaction.assertionElements4WSE(wse, trans) : null, clazz);
    }

    /** a client of class clazz pointed at the WSE (TLS for https), logging into stl */
    public T createConsumer(STL stl, Element[] assertions, Class<T> clazz) throws SException
    {
        try
        {
            T client = clazz.getDeclaredConstructor().newInstance();
            client.setEndpoint(wse);
            if(wse.url().toLowerCase().startsWith("https"))
                client.setSSLConfiguration(wse.sslConfig(SSLConfigType.Client));
            client.setSender(sendingDevice(), senderOrganization());
            client.setReceiver(receiverDevice(), receiverOrganization());
            client.setSoap12(getChilds().stream().noneMatch(c -> "SoapClientResource".equals(c.getKey()) && "SOAP1_1".equals(c.getAttrVal("version"))));
            client.setAssertion(assertions);
            client.getSoapLoggingHandler().setLogger(stl);
            return client;
        }
        catch(Exception e)
        {
            throw new SException(SExceptionInfoHl7V3Client.UnexpectedError, "cannot create the client " + clazz.getSimpleName(),
                    buildCfgHierarchyInfo(), e);
        }
    }
}
