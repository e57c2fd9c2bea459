/*
 * Produces a Base64 copy of the raw request message text held by the HL7 v2 transaction, first
 * encoding the text as UTF-8 bytes. Only the single-value path gives content; the list path always
 * returns an empty list.
 */
package com.lanbelor.susi.hl7.v2.srv.resolver;

import com.lanbelor.codesystem.exception.CodeSystemException;
import com.lanbelor.exception.SException;
import com.lanbelor.susi.core.resolver.SusiValuesResolver;
import com.lanbelor.susi.core.resolver.ValueResolverBase;
import com.lanbelor.susi.core.service.transaction.SusiTransactionData;
import com.lanbelor.susi.hl7.v2.srv.transaction.V2TransactionData;
import com.lanbelor.translog.log.msg.STL;

import java.util.ArrayList;
import java.util.Base64;
import java.util.List;

/**
 * Resolveelement for the Dump of HL7V2 Messages. Example here:
 * <pre>
{@code
  <DumpRawMsg value="#dumpMsg#"/>
 * }
 * </pre>
 */
public class V2DumpMsgResolver extends ValueResolverBase<Object> {

    private static final long serialVersionUID = 1L;

    @Override
    public void afterInitCS() throws CodeSystemException {
        super.afterInitCS();
    }

    @Override
    public String resolveValue(SusiTransactionData data, Object instanceMap, STL stl) throws SException {
        // The cast sits outside the try block, so data that is not V2TransactionData throws
        // ClassCastException to the caller instead of getting the empty-string fallback.
        V2TransactionData v2Data = (V2TransactionData) data;

        try {
            // A message with no raw text gives an empty string, the same result as a failed
            // encoding, so callers cannot tell the two cases apart.
            if (v2Data.rqMsgStr() == null) {
                return "";
            }

            // Currently no real detection of Message Encoding and Charset
            byte[] text = v2Data.rqMsgStr().getBytes("UTF-8");

            // Uses the basic Base64 alphabet with padding and no line breaks.
            return Base64.getEncoder().encodeToString(text);
        } catch (Exception e) {
            // Any encoding failure is only logged as a warning, and processing continues with an
            // empty value.
            stl.warn(e);
            // Return empty string on failure
            return "";
        }
    }

    @Override
    public List<String> resolveValueList(SusiTransactionData data, Object instanceMap, STL stl) throws SException {
        // Returns a new empty list, so list-based use of this resolver never sees the dump.
        return new ArrayList<>(0);
    }

    @Override
    public SusiValuesResolver.ValuesResolverType type() {
        return SusiValuesResolver.ValuesResolverType.HL7V2;
    }
}
