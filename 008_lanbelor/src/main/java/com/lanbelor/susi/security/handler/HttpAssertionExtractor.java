/*
 * Static helpers that read the Authorization header, split it into a type and a token, and check
 * the type against an allowed list. The token is then either wrapped in a WrappedJWTToken or
 * Base64-decoded and parsed as an XML document. Overloads take a transaction, a servlet request or
 * a header lookup function, and all of them funnel into the function-based methods. Each rejection
 * is raised as an InternalExternalException carrying WSSE_InvalidSecurity as its outer info.
 */
package com.lanbelor.susi.security.handler;

import com.lanbelor.exception.InternalExternalException;
import com.lanbelor.exception.SException;
import com.lanbelor.exception.info.SExceptionInfoWSSE;
import com.lanbelor.susi.http.SusiHttpTransactionInstance;
import com.lanbelor.susi.security.jwt.WrappedJWTToken;
import com.lanbelor.translog.log.msg.STL;
import com.lanbelor.xml.reader.XmlReader;

import jakarta.servlet.http.HttpServletRequest;

import java.io.IOException;
import java.util.List;
import java.util.function.Function;

import javax.xml.parsers.ParserConfigurationException;

import org.apache.commons.codec.binary.Base64;
import org.w3c.dom.Document;
import org.xml.sax.SAXException;

public class HttpAssertionExtractor {

    public static TokenHolder extractTokenContent(final SusiHttpTransactionInstance trans, final List<String> possibleTokenTypes) throws SException {
        return extractTokenContent(trans.data().httpRq(), possibleTokenTypes, trans.stl());
    }

    public static TokenHolder extractTokenContent(final HttpServletRequest theRequest, final List<String> possibleTokenTypes, final STL stl) throws SException {
        // The servlet request's getHeader serves as the header lookup, so the function-based
        // overloads do all the work.
        return extractTokenContent(theRequest::getHeader, possibleTokenTypes, stl);

    }

    /**
     * Tries "Authorization" and then "authorization", which covers lookups that match names
     * case-sensitively; if both are absent it throws WSSE_SecurityTokenUnavailable. This overload
     * does not check the type.
     */
    public static TokenHolder extractTokenContent(final Function<String, String> headerValueExtractor, final STL stl) throws SException {
        stl.info("Extracting the Authorization Header.");
        String authorization = headerValueExtractor.apply("Authorization");
        if(authorization == null) {
            authorization = headerValueExtractor.apply("authorization");
        }
        if(authorization == null) {
            throw new InternalExternalException(new SException(SExceptionInfoWSSE.WSSE_SecurityTokenUnavailable, HttpAssertionExtractor.class.getName()),
                    SExceptionInfoWSSE.WSSE_InvalidSecurity);
        }

        stl.info("Authorization Header Extracted. Parsing the Content!");
        // The header must split on single spaces into exactly two parts: "Bearer abc" gives type
        // "Bearer" and token "abc", while "Bearer" alone or "Bearer  abc" with two spaces is
        // rejected.
        final String[] authParts = authorization.split(" ");

        if(authParts.length != 2) {
            throw new InternalExternalException(new SException(SExceptionInfoWSSE.WSSE_SecurityTokenUnavailable, HttpAssertionExtractor.class.getName()),
                    SExceptionInfoWSSE.WSSE_InvalidSecurity);
        }
        String type = authParts[0];
        String token = authParts[1];
        stl.info("Provided Token Type: "+type);


        return new TokenHolder(token, type);
    }

    public static TokenHolder extractTokenContent(final Function<String, String> headerValueExtractor, final List<String> possibleTokenTypes, final STL stl)
            throws SException {
        
        TokenHolder token = extractTokenContent(headerValueExtractor, stl);
        // List.contains makes the check case-sensitive: "bearer" fails against a list holding
        // "Bearer".
        if(token != null && !possibleTokenTypes.contains(token.getType())) {
            throw new InternalExternalException(new SException(SExceptionInfoWSSE.WSSE_UnsupportedSecurityToken, HttpAssertionExtractor.class.getName()),
                    SExceptionInfoWSSE.WSSE_InvalidSecurity);
        }
        return token;
    }

    public static WrappedJWTToken extractToken(final SusiHttpTransactionInstance trans, final List<String> possibleTokenTypes) throws SException {
        return extractToken(trans.data().httpRq(), possibleTokenTypes, trans.stl());
    }

    public static WrappedJWTToken extractToken(final Function<String, String> headerValueExtractor, final List<String> possibleTokenTypes, final STL stl)
            throws SException {

        final TokenHolder holder = extractTokenContent(headerValueExtractor, possibleTokenTypes, stl);

        stl.info("Returning the token");
        // The wrapper receives the raw token string and the log, and the declared type is then set
        // on it.
        final WrappedJWTToken ret = new WrappedJWTToken(holder.getToken(), stl);
        ret.type(holder.getType());
        return ret;

    }

    public static WrappedJWTToken extractToken(final HttpServletRequest theRequest, final List<String> possibleTokenTypes, final STL stl) throws SException {
        return extractToken(theRequest::getHeader, possibleTokenTypes, stl);
    }

    public static Document extractAssertionDocument(final SusiHttpTransactionInstance trans, final List<String> possibleTokenTypes) throws SException {

        Document ret = null;

        final TokenHolder holder = extractTokenContent(trans, possibleTokenTypes);
        // The token is treated as Base64-encoded XML, and the decoded bytes go straight to
        // XmlReader.
        byte[] documentContent = Base64.decodeBase64(holder.getToken());

        trans.stl().info("Parsing Document");
        try {
            ret = new XmlReader().read(documentContent);
        } catch (SAXException | IOException | ParserConfigurationException e) {
            // Parse failures report the configuration hierarchy of the handler currently executing
            // on the transaction.
            throw new InternalExternalException(new SException(SExceptionInfoWSSE.UnableToDecodeBase64SAMLResponseElement, trans.actHandlerExecuted().buildCfgHierarchyInfo(), e),
                    SExceptionInfoWSSE.WSSE_InvalidSecurity);
        }
        trans.stl().info("Document parsed Successfully");
        return ret;
    }
}
