package com.lanbelor.susi.hl7.client;

import com.lanbelor.exception.SException;
import com.lanbelor.exception.info.SExceptionInfoHl7V3Client;
import com.lanbelor.hl7v3.extractor.AcknowledgementExtractor;
import com.lanbelor.hl7v3.ws.common.PRPAIN201306UV02;
import com.lanbelor.hl7v3.ws.common.PRPAIN201310UV02;
import com.lanbelor.hl7v3.ws.interfaces.ResponseMessage;
import com.lanbelor.susi.soap.SusiSoapTransactionInstance;
import com.lanbelor.translog.log.msg.STL;
import com.lanbelor.translog.log.obj.STLLevel;
import com.lanbelor.translog.log.obj.STLShouldLog;

/**
 * Reads the acknowledgements of an HL7 v3 answer: true when they acknowledge success, else the error details are
 * logged (and false).
 */
public class ResponseParser
{
    /** a failed answer is logged at treatExceptionAs; from ERROR on it is also an exception of the transaction */
    public static boolean parseResponse(PRPAIN201310UV02 rsp, SusiSoapTransactionInstance trans, STLLevel treatExceptionAs)
    {
        if(AcknowledgementExtractor.isSuccess(rsp))
            return true;
        String text = "PIX query failed: " + AcknowledgementExtractor.extractErrorDetails(rsp);
        if(new STLShouldLog(STLLevel.ERROR).shouldLog(treatExceptionAs))
            trans.addException(new SException(SExceptionInfoHl7V3Client.UnexpectedError, text, trans.location()));
        else
            trans.stl().log(treatExceptionAs, text);
        return false;
    }

    public static boolean parseResponse(PRPAIN201306UV02 rsp, STL stl)
    {
        return log(rsp, stl::error);
    }

    private static boolean log(ResponseMessage rsp, java.util.function.Consumer<String> error)
    {
        if(AcknowledgementExtractor.isSuccess(rsp))
            return true;
        error.accept("PDQ query failed: " + AcknowledgementExtractor.extractErrorDetails(rsp));
        return false;
    }
}
