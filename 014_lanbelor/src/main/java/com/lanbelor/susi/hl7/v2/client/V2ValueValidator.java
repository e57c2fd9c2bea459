package com.lanbelor.susi.hl7.v2.client;

import ca.uhn.hl7v2.HL7Exception;
import ca.uhn.hl7v2.model.Segment;
import ca.uhn.hl7v2.util.Terser;

import com.lanbelor.codesystem.exception.CodeSystemException;
import com.lanbelor.exception.SException;
import com.lanbelor.exception.info.SExceptionInfoHL7V2Client;
import com.lanbelor.susi.core.filter.ValueValidator;
import com.lanbelor.translog.log.msg.STL;

import java.util.ArrayList;
import java.util.List;

/**
 * a {@link ValueValidator} implementation which accepts a {@link V2ValueValidatorCache} of a HAPI message and validates an attribute;
 * the cache has to be transferred as param.<br>
 * <b>attributes:</b>
 * <ul>
 *  <li><b>attribute</b><br>
 *   expected format:
 *   <ul>
 *    <li>[/]SEGMENT-FIELD[(repetition)]-COMPONENT-SUBCOMPONENT</li>
 *   </ul>
 *  </li>
 * </ul>
 */
public class V2ValueValidator extends ValueValidator
{
    /**
     * Defaults: component -1, subcomponent 1, and repFix -1, which means all repetitions are read.
     */
    private String segment = null;
    private int field = 1;
    private int component = -1;
    private int subcomponent = 1;
    private int repFix = -1;
    private static final long serialVersionUID = 1L;

    /**
     * CS initialization
     * @throws CodeSystemException by internal errors
     */
    @Override
    public void afterInitCS() throws CodeSystemException
    {
        super.afterInitCS();

        // The attribute needs at least SEGMENT-FIELD, because comps[1] is read unconditionally.
        // For example, "/PID-3(1)-5-2" gives segment PID, field 3, repFix 1, component 5 and
        // subcomponent 2. "MSH-9-1" gives MSH, field 9, component 1, repFix -1.
        String[] comps = attribute().split("-");
        segment = comps[0];
        if(segment.startsWith("/")) segment = segment.substring(1);
        if(segment.startsWith(".")) segment = segment.substring(1);

        int i = comps[1].indexOf("(");
        if(i != -1)
        {
            String org = comps[1];
            comps[1] = comps[1].substring(0,i);
            // The number in parentheses is compared with the zero-based loop index in readValue,
            // so "(0)" selects the first repetition.
            repFix = Integer.parseInt(org.substring(i+1,org.indexOf(")")));
        }

        field = Integer.parseInt(comps[1]);
        if(comps.length > 2) component = Integer.parseInt(comps[2]);
        if(comps.length > 3) subcomponent = Integer.parseInt(comps[3]);
    }

    /** the segment the attribute names (e.g. OBX of "/OBX-2-1") */
    public String segment()
    {
        return segment;
    }

    /**
     * perform validation
     * @throws SException by internal errors
     * @param a_Obj object which has to be validated
     * @param a_STL stl
     * @param a_ThrowOnNegativeResult if set an exception will be raised in case of negative validation result
     * @return validation result: true, false if the validation failed and a_ThrowOnNegativeResult is not set otherwise an exception will be raised
     */
    @Override
    public boolean validate(Object a_Obj,STL a_STL,boolean a_ThrowOnNegativeResult) throws SException
    {
        // Any object other than a cache is validated by the generic ValueValidator.
        if(!(a_Obj instanceof V2ValueValidatorCache))
        {
            a_STL.trace("received NO hapi message for validation - call normal generic ValueValidator");
            return super.validate(a_Obj,a_STL,a_ThrowOnNegativeResult);
        }

        List<String> values = readValue(a_Obj,a_STL,a_ThrowOnNegativeResult);
        // An empty value list is passed on as null, so an absent field counts as missing for the
        // null check.
        boolean isValid = super.validate(values.size() == 0 ? null : values,a_STL,a_ThrowOnNegativeResult);
        return isValid;
    }

    /**
     * read the values of the configured attribute
     * @throws SException by internal errors
     * @param a_Obj object which has to be validated
     * @param a_STL stl
     * @param a_ThrowOnNegativeResult if set an exception will be raised in case of negative validation result
     * @return read values
     */
    protected List<String> readValue(Object a_Obj,STL a_STL,boolean a_ThrowOnNegativeResult) throws SException
    {
        V2ValueValidatorCache finder = (V2ValueValidatorCache)a_Obj;

        Segment seq;
        try
        {
            // next() goes through the cache, so repeated calls can move to later occurrences of a
            // segment that occurs more than once.
            seq = finder.next(segment);
        }
        catch(HL7Exception exc)
        {
            throw new SException(SExceptionInfoHL7V2Client.UnableToReadSegment,exc.getMessage(),buildCfgHierarchyInfo(),exc);
        }

        if(seq == null) return new ArrayList<>(0);

        int rep;
        try
        {
            // This is the number of repetitions of the field in this segment occurrence.
            rep = seq.getField(field).length;
        }
        catch(HL7Exception exc)
        {
            throw new SException(SExceptionInfoHL7V2Client.UnableToReadSegment,exc.getMessage(),buildCfgHierarchyInfo(),exc);
        }

        a_STL.debug("validate :"+attribute()+", segment :"+segment+", field :"+field+", rep :"+rep+", repFix :"+repFix);

        List<String> values = new ArrayList<>(3);
        for(int i = 0; i < rep; i++)
        {
            // When repFix is set, every repetition except that one is skipped, so at most one
            // value is returned.
            if(repFix != -1 && repFix != i)
            {
                a_STL.debug("ignore rep :"+i+", repFix :"+repFix);
                continue;
            }
            try
            {
                values.add(Terser.get(seq,field,i,component,subcomponent));
            }
            catch(HL7Exception exc)
            {
                throw new SException(SExceptionInfoHL7V2Client.UnableToReadValueUsingTerser,exc.getMessage(),buildCfgHierarchyInfo(),exc);
            }
        }

        return values;
    }
}
