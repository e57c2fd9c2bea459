/*
 * Describes one SOAP request/response action pair as a code-system resource. The request action is
 * the resource key and the response action is its value. Optional attributes give the namespace
 * and root element name for each side. All fields stay null until afterInitCS fills them. The
 * ...NotNull getters throw a CodeSystemException instead of returning null.
 */
package com.lanbelor.susi.soap;

import com.lanbelor.codesystem.exception.CodeSystemException;
import com.lanbelor.susi.core.resource.SusiResourceImpl;

public class SusiSoapAction extends SusiResourceImpl {

    private static final long serialVersionUID = 1L;
    private String rspAction;
    private String rqAction;
    private String rspNS;
    private String rspRootElem;
    private String rqNS;
    private String rqRootElem;

    /**
     * Both actions come from the resource's own key and value. Each of the four attributes
     * defaults to null when absent.
     */
    @Override
    public void afterInitCS() throws CodeSystemException {
        rqAction = getKey();
        rspAction = getValue();
        rspNS = getAttrVal("rspNS", null);
        rspRootElem = getAttrVal("rspRootElem", null);
        rqNS = getAttrVal("rqNS", null);
        rqRootElem = getAttrVal("rqRootElem", null);
    }

    public String rqAction() {
        return rqAction;

    }

    public String rspAction() {
        return rspAction;
    }

    public String rspNS() {
        return rspNS;
    }

    public String rspRootElem() {
        return rspRootElem;
    }

    public String rqNS() {
        return rqNS;
    }

    public String rqRootElem() {
        return rqRootElem;
    }

    /**
     * A missing rspNS fails here, and the message names the response action.
     */
    public String rspNSNotNull() throws CodeSystemException {
        if (rspNS == null) {
            throw new CodeSystemException("rspNS for action :" + rspAction + " is NULL");
        }
        return rspNS;
    }

    /**
     * Same rule as rspNSNotNull, applied to rspRootElem.
     */
    public String rspRootElemNotNull() throws CodeSystemException {
        if (rspRootElem == null) {
            throw new CodeSystemException("rspRootElem for action :" + rspAction + " is NULL");
        }
        return rspRootElem;
    }
}
