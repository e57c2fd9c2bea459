/*
 * Validates HL7 v2 timestamp values as dates. Each string read from the object is converted with
 * V2DateResolver.toLong, wrapped in a Date and passed to the inherited validation. It stops with
 * false at the first value that does not pass.
 */
package com.lanbelor.susi.hl7.v2.srv.resolver;

import com.lanbelor.exception.SException;
import com.lanbelor.susi.hl7.v2.client.V2ValueValidator;
import com.lanbelor.translog.log.msg.STL;

import java.util.Date;
import java.util.List;

public class V2DateValueValidator extends V2ValueValidator {

    private static final long serialVersionUID = 1L;

    @Override
    public boolean validate(Object obj, STL stl, boolean throwError) throws SException {
        List<String> val = this.readValue(obj, stl, throwError);
        for (String s : val) {
            Date d = new Date(V2DateResolver.toLong(s));
            if (!super.validate(d, stl, throwError)) {
                return false;
            }
        }
        return true;
    }

}
