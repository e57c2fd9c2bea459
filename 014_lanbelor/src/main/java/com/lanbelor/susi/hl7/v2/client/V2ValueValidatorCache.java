package com.lanbelor.susi.hl7.v2.client;

import ca.uhn.hl7v2.HL7Exception;
import ca.uhn.hl7v2.model.Message;
import ca.uhn.hl7v2.model.Segment;
import ca.uhn.hl7v2.util.SegmentFinder;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * cache section specific content
 */
public class V2ValueValidatorCache
{
    private HashMap<String,Segment> sqCache = new HashMap<>(3);
    private SegmentFinder sqFinder = null;
    private V2ValueValidatorCacheMultiSegement multiSeg = null;
    private boolean currSegment = false;
    private boolean treeSearch = false;

    /**
     * c'tor
     * @param a_Msg message
     */
    public V2ValueValidatorCache(Message a_Msg)
    {
        sqFinder = new SegmentFinder(a_Msg);
    }

    /**
     * c'tor
     * @param a_Msg message
     * @param a_TreeSearch true if the message structure will be searched (slower)
     */
    public V2ValueValidatorCache(Message a_Msg, boolean a_TreeSearch)
    {
        this.treeSearch = a_TreeSearch;
        sqFinder = new SegmentFinder(a_Msg);
    }

    /**
     * returns the cached segment or searches it in the message
     * @throws HL7Exception in case of internal errors
     * @param a_Seg segment
     * @return segment (might be null if the segment is not present in the message)
     */
    public Segment segment(String a_Seg) throws HL7Exception
    {
        // The finder is reset on every lookup, so each search starts at the beginning of the
        // message.
        sqFinder.reset();
        Segment sq = sqCache.get(a_Seg);
        if(sq == null)
        {
            // Only the first occurrence is searched here. Further occurrences are tracked by the
            // multi-segment helper, which is created on the first hit and extended for later
            // segment names.
            sq = sqFinder.findSegment(a_Seg,0);
            if(sq != null)
            {
                if(multiSeg == null)
                    multiSeg = new V2ValueValidatorCacheMultiSegement(a_Seg, sq.getMessage(),treeSearch);
                    else
                    multiSeg.addSection(a_Seg,sq.getMessage());
            }
        }
        // A null result is cached as well. Because get() returns null for it, the next call
        // searches again.
        sqCache.put(a_Seg,sq);
        return sq;
    }

    /**
     * has an additional segment
     * @param a_Seg segment
     * @return true if another segment is present
     */
    public boolean hasNext(String a_Seg)
    {
        if(multiSeg != null)
            return multiSeg.hasNextForSegment(a_Seg);

        return false;
    }

    /**
     * return next segment result
     * @throws HL7Exception in case of internal errors
     * @param a_Seg segment
     * @return segment
     */
    public Segment next(String a_Seg) throws HL7Exception
    {
        // The cache only advances once the segment has been read at least once and more
        // occurrences remain. Otherwise the first occurrence is returned.
        if(sqCache.get(a_Seg) != null && multiSeg != null && multiSeg.hasNextForSegment(a_Seg))
        {

            // keepCurrentSegment makes exactly one call return the same segment again and then
            // clears the flag.
            if(!currSegment)
                sqCache.put(a_Seg,multiSeg.getNextSegment(a_Seg));
            else
                currSegment = false;
            return sqCache.get(a_Seg);
        }

        return segment(a_Seg);
    }

    /**
     * keep the current segment
     */
    public void keepCurrentSegment()
    {
        currSegment = true;
    }

    /**
     * get sub Segments from a Group
     * @param a_Seg segment
     * @param a_SubSeg sub segment
     * @return list of sub segments found in the group of segments
     * @throws HL7Exception in case of internal errors
     */
    public ArrayList<Segment> getSubSegmentsFromGroup(String a_Seg, String a_SubSeg) throws HL7Exception
    {
        if(multiSeg != null)
            return multiSeg.getSubSegmentsInGroup(a_Seg,a_SubSeg);

        // Null means no segment with multiple occurrences has been found yet.
        return null;
    }

}
