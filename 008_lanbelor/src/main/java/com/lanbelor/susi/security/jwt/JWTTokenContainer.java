/*
 * Gives access to the JWT tokens that a transaction carries as WrappedJWTToken values. listContent
 * returns the raw token strings in the order that list() yields them. The static assertionForType
 * helper fetches the container cached in the transaction under "JWTTokenContainer" and picks a
 * token according to the type argument.
 */
package com.lanbelor.susi.security.jwt;

import com.lanbelor.exception.SException;
import com.lanbelor.exception.info.SExceptionInfoWSSE;
import com.lanbelor.susi.core.service.transaction.SusiTransactionData;
import com.lanbelor.susi.security.SecurityTokenContainer;

import java.util.ArrayList;
import java.util.List;

public final class JWTTokenContainer extends SecurityTokenContainer<WrappedJWTToken>
{
    
    public JWTTokenContainer() 
    {
    }
    
    /**
     * Each entry is the original encoded token string from getToken, not its decoded claims.
     */
    public List<String> listContent() throws SException
    {
        List<String> listE = new ArrayList<String>();
        for (final WrappedJWTToken wrappedToken  : this.list()) 
        {
            listE.add(wrappedToken.getDecodedToken().getToken());
        }
        return listE;
    }
    
    public static WrappedJWTToken assertionForType(final SusiTransactionData trans, final Object type) throws SException
    {
        WrappedJWTToken ret = null;
        // The container must already be cached in the transaction under exactly this key;
        // otherwise an SException is thrown.
        final JWTTokenContainer aContainer = (JWTTokenContainer) trans.getCachedObject("JWTTokenContainer");
        if (aContainer == null) 
        {
            throw new SException(SExceptionInfoWSSE.SAMLAssertionContainerIsNull, "JWTAssertionContainer");
        }
        if (type != null) 
        {
            // A String[] goes to the array overload of assertionNN. Any other non-null type is
            // cast to String, so a type of some other class fails with ClassCastException.
            if (type instanceof String[]) 
            {
                ret = aContainer.assertionNN((String[])type);
            }
            else 
            {
                ret = aContainer.assertionNN((String)type);
            }
        }
        else 
        {
            // With no type given, the container's single token is requested.
            ret = aContainer.singleAssertion();
        }
        return ret;
    }
    
}
