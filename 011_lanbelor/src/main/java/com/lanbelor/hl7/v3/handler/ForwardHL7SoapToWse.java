package com.lanbelor.hl7.v3.handler;

import com.lanbelor.susi.security.handler.ForwardSoapToWse;

/**
 * Forwards an HL7 v3 SOAP request to the handler's WSE and sets the peer's answer as the response
 * (008's ForwardSoapToWse); the base of the HL7 v3 handlers that work on the forwarded answer.
 */
public class ForwardHL7SoapToWse extends ForwardSoapToWse
{
}
