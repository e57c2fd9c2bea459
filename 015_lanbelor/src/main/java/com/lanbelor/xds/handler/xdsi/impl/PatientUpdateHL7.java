/*
 * Sends HL7 v2.5 ADT messages to a host and port through HL7V2Client, and also writes demographics
 * into DICOM instances. Message text is assembled with every variable field passed through
 * _escape, parsed with the HAPI GenericParser, given the log context ID in MSH-14 via a Terser,
 * re-encoded and sent; the reply is then searched for an MSA acknowledgment code.
 * updatePatientDemographicsAndID sends an A47 with an MRG segment naming the old identifier. Both
 * updatePatientDemographics variants take name, birth date and sex from HTTP request headers: one
 * sends them as an A08, the other writes them into the instance.
 */
package com.lanbelor.xds.handler.xdsi.impl;

import ca.uhn.hl7v2.model.Message;
import ca.uhn.hl7v2.parser.GenericParser;
import ca.uhn.hl7v2.util.Terser;

import com.lanbelor.susi.hl7.v2.client.HL7V2Client;
import com.lanbelor.susi.http.SusiHttpTransactionInstance;
import com.lanbelor.susi.soap.MyMimeBodyPartInputStream;
import com.lanbelor.translog.log.msg.STL;

import org.dcm4che3.data.Tag;
import org.dcm4che3.data.VR;

public class PatientUpdateHL7
{

    // escapes HL7 delimiters and segment breaks in a field value; null stays null
    private String _escape(String value)
    {
        if (value == null)
            return null;
        // the backslash is replaced first because every later replacement inserts backslashes that
        // would otherwise be escaped again; for example A|B becomes A\F\B, not A\E\F\E\B.
        return value.replace("\\", "\\E\\").replace("|", "\\F\\").replace("^", "\\S\\").replace("&", "\\T\\")
                .replace("~", "\\R\\").replace("\r", "\\X0D\\").replace("\n", "\\X0A\\");
    }

    public void updatePatientDemographicsAndID(String host, int port,
            String newPatID, String newPatDomain,
            String lastname, String firstname, String birthdate, String sex,
            String oldPatID, String oldPatDomain,
            STL stl) throws Exception
    {
        HL7V2Client client = new HL7V2Client(host, ("" + port), null, null);

        // a null field value reaches the message as the text null, since _escape passes null
        // through and string concatenation prints it.
        String msg = "MSH|^~\\&|REGADT|MCM|RSP1P8|MCM|199601051530|SEC|ADT^A47|00000002|P|2.5|\r\n" +
                "EVN|A47|199601051530\r\n" +
                "PID|||" + _escape(newPatID) + "^^^" + _escape(newPatDomain) + "||" +
                _escape(lastname) + "^" + _escape(firstname) + "||" + _escape(birthdate) + "|" + _escape(sex) + "|\r\n" +
                "MRG|" + _escape(oldPatID) + "^^^" + _escape(oldPatDomain) + "|\r\n" +
                "";

        GenericParser parser = new GenericParser();

        Message rqMsg = parser.parse(msg);
        Terser terser = new Terser(rqMsg);
        // the log context ID goes into the first component of MSH-14 before encoding, so the sent
        // text differs from msg in that field.
        terser.set("/MSH-14-1", stl.contextID());

        String rsp = client.send(stl, parser.encode(rqMsg), true);

        // AE is checked first so that an error reply is reported as such; any reply without AA,
        // such as one with AR or with no MSA segment at all, fails the second check. Both are
        // plain substring searches over the whole reply.
        if (rsp.indexOf("MSA|AE") != -1)
            throw new Exception("received ERROR response :" + rsp);
        if (rsp.indexOf("MSA|AA") == -1)
            throw new Exception("received NO SUCCESS response :" + rsp);
    }

    private String _getHttpHeader(SusiHttpTransactionInstance trans, String headerName)
    {
        String value = trans.data().httpRq().getHeader(headerName);
        trans.stl().info("Http Header [" + headerName + "] [" + value + "]");
        // an empty header is treated the same as a missing one and yields null.
        if (value != null && value.length() > 0)
            return value;
        return null;
    }

    /**
     * the identifier and its issuer come from the cached patient data, while the demographics come
     * from the request headers.
     */
    public void updatePatientDemographics(String host, int port, ComputeDiff.PatientData cachePatient,
            SusiHttpTransactionInstance trans) throws Exception
    {
        // HTTPHeader

        String patID = cachePatient.patientID;
        String patDomain = cachePatient.issuerOfPatientID;

        String lastname = _getHttpHeader(trans, "LastName");
        String firstname = _getHttpHeader(trans, "FirstName");
        String birthdate = _getHttpHeader(trans, "Birthdate");
        String sex = _getHttpHeader(trans, "Sex");
        // F or M in any case is kept exactly as sent, so f stays f; any other value such as U
        // becomes O, and a missing header stays null.
        if (sex != null && !(sex.equalsIgnoreCase("F") || sex.equalsIgnoreCase("M")))
            sex = "O";

        _updatePatientDemographics(host, port, patID, patDomain,
                lastname, firstname, birthdate, sex, trans.stl());
    }

    /**
     * PatientName is joined from the two headers, so a missing first name gives a value like
     * X^null.
     */
    public void updatePatientDemographics(MyMimeBodyPartInputStream mimebin, DicomInstanceManibulator manibulator,
            ComputeDiff.PatientData cachePatient,
            SusiHttpTransactionInstance trans) throws Exception
    {

        String lastname = _getHttpHeader(trans, "LastName");
        String firstname = _getHttpHeader(trans, "FirstName");
        String birthdate = _getHttpHeader(trans, "Birthdate");
        String sex = _getHttpHeader(trans, "Sex");
        if (sex != null && !(sex.equalsIgnoreCase("F") || sex.equalsIgnoreCase("M")))
            sex = "O";

        manibulator.manibulate(mimebin, Tag.PatientName, VR.PN, lastname + "^" + firstname, trans.stl());
        manibulator.manibulate(mimebin, Tag.PatientSex, VR.CS, sex, trans.stl());
        manibulator.manibulate(mimebin, Tag.PatientBirthDate, VR.DA, birthdate, trans.stl());
    }

    /**
     * same flow as the A47 sender, but with an A08 event, a PV1 segment and no MRG segment.
     */
    private void _updatePatientDemographics(String host, int port,
            String patID, String patDomain,
            String lastname, String firstname, String birthdate, String sex,
            STL stl) throws Exception
    {
        HL7V2Client client = new HL7V2Client(host, ("" + port), null, null);

        String msg = "MSH|^~\\&|REGADT|MCM|RSP1P8|MCM|199601051530|SEC|ADT^A08|00000002|P|2.5|\r\n" +
                "EVN|A08|20190423113910||01|\r\n" +
                "PID|||" + _escape(patID) + "^^^" + _escape(patDomain) + "||" +
                _escape(lastname) + "^" + _escape(firstname) + "||" + _escape(birthdate) + "|" + _escape(sex) + "|\r\n" +
                "PV1||U|\r\n" +
                "";

        System.out.println("HL7:" + msg);

        GenericParser parser = new GenericParser();

        Message rqMsg = parser.parse(msg);
        Terser terser = new Terser(rqMsg);
        terser.set("/MSH-14-1", stl.contextID());

        String rsp = client.send(stl, parser.encode(rqMsg), true);

        if (rsp.indexOf("MSA|AE") != -1)
            throw new Exception("received ERROR response :" + rsp);
        if (rsp.indexOf("MSA|AA") == -1)
            throw new Exception("received NO SUCCESS response :" + rsp);

    }

}
