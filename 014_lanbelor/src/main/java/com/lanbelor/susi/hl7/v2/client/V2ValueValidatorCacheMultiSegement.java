package com.lanbelor.susi.hl7.v2.client;

import ca.uhn.hl7v2.HL7Exception;
import ca.uhn.hl7v2.model.Group;
import ca.uhn.hl7v2.model.Message;
import ca.uhn.hl7v2.model.Segment;
import ca.uhn.hl7v2.model.Structure;
import ca.uhn.hl7v2.util.SegmentFinder;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

/**
 * cache section specific content for multiple occurrences
 */
public class V2ValueValidatorCacheMultiSegement
{
    /**
     * Entries are keyed by segment name. An iterator exists only for segments that occur more than
     * once and is used up by getNextSegment.
     */
    private HashMap<String,Boolean> isMultiSeg = new HashMap<>(3);
    private HashMap<String,Iterator<Object>> iteratorMap = new HashMap<>(3);
    private HashMap<String,Object> currentlyAccessedObject = new HashMap<>(3);
    private boolean treeSearch = false;

    /**
     * c'tor
     * @param a_Seg segment to search
     * @param a_Msg message
     * @param a_TreeSearch if set a deep tree segment search will be performed (slower in case of big messages but support multi segments in deeper tree layers)
     */
    public V2ValueValidatorCacheMultiSegement(String a_Seg, Message a_Msg, boolean a_TreeSearch)
    {
        this.treeSearch = a_TreeSearch;
        addSection(a_Seg, a_Msg);
    }

    /**
     * adds a section to check multiple occurrence
     * @param a_Seg segment
     * @param a_Msg message
     */
    public void addSection(String a_Seg, Message a_Msg)
    {
        try
        {
            SegmentFinder finder = new SegmentFinder(a_Msg);
            Segment sq = finder.findSegment(a_Seg, 0);
            if(sq != null)
            {
                Object[] obj;
                try
                {
                    // Tree search collects every structure with this name at any depth. Otherwise
                    // the repetitions of the group that holds the first occurrence are taken from
                    // the root.
                    if(treeSearch)
                        obj = getAllStructures(a_Msg, a_Seg);
                    else
                        obj = finder.getRoot().getAll(finder.getCurrentGroup().getName());
                }
                catch(HL7Exception exc)
                {
                    // fall back to the structures named like the current structure
                    obj =  finder.getRoot().getAll(finder.getCurrentStructure(0).getName());
                }

                // A segment only counts as multiple when more than one structure was found. A
                // single occurrence gets no iterator.
                isMultiSeg.put(a_Seg, (obj.length > 1));
                if(isMultiSeg.get(a_Seg))
                    iteratorMap.put(a_Seg, Arrays.asList(obj).iterator());
                else
                    iteratorMap.put(a_Seg,null);
            }
            else
            {
                isMultiSeg.put(a_Seg, false);
                iteratorMap.put(a_Seg, null);
            }
        }
        catch(HL7Exception exc)
        {
            // Any HL7 error is treated as a single occurrence, so callers fall back to the first
            // segment.
            isMultiSeg.put(a_Seg, false);
            iteratorMap.put(a_Seg, null);
        }
    }

    /**
     * check if there is more than one segment
     * @param a_Seg segment
     * @return true if the segment occurs more than once and not all occurrences were accessed yet
     */
    public boolean hasNextForSegment(String a_Seg)
    {
        // Returns false for unknown or single segments, because their iterator is null.
        if(isMultiSeg.containsKey(a_Seg) && isMultiSeg.get(a_Seg))
            return iteratorMap.get(a_Seg).hasNext();

        return false;
    }

    /**
     * get next segment
     * @param a_Seg segment
     * @return next segment or null
     * @throws HL7Exception in case of internal errors
     */
    public Segment getNextSegment(String a_Seg) throws HL7Exception
    {
        if(iteratorMap.get(a_Seg) == null) return null;

        Segment sq = null;
        Object obj = null;

        if(iteratorMap.get(a_Seg).hasNext())
        {
            obj = iteratorMap.get(a_Seg).next();
            // An entry is either a group, from which the named segment is taken, or the segment
            // itself.
            if(obj instanceof Group)
                sq = (Segment)(((Group)obj).get(a_Seg));
            else
                sq = (Segment)obj;
            // The entry is remembered so that getSubSegmentsInGroup reads the group of the
            // occurrence returned last.
            currentlyAccessedObject.put(a_Seg, obj);
        }

        return sq;
    }

    /*
     * get sub Segments from a Group
     * @param a_Seg segment
     * @param a_SubSeg sub segment
     * @return list of sub segments found in the group of segments
     * @throws HL7Exception in case of internal errors
     */
    public ArrayList<Segment> getSubSegmentsInGroup(String a_Seg, String a_SubSeg) throws HL7Exception
    {
        // Returns null until getNextSegment has returned an occurrence of a_Seg. Returns an empty
        // list when that occurrence is a plain segment rather than a group.
        if(currentlyAccessedObject != null && currentlyAccessedObject.get(a_Seg) != null)
        {
            Object obj = currentlyAccessedObject.get(a_Seg);
            ArrayList<Segment> subSegmentList = new ArrayList<Segment>();

            if (obj instanceof Group)
            {
                for(Structure struct : ((Group) obj).getAll(a_SubSeg))
                {
                    // The cast requires a_SubSeg to name a segment, not a group.
                    subSegmentList.add((Segment)struct);
                }
            }
            return subSegmentList;
        }
        return null;
    }

    /**
     * getAllStructures
     * gets Structure array from the definition of a Group
     * @param a_Msg full message
     * @param a_Name Group to search for
     * @return array of Structures matching the group definition
     * @throws HL7Exception
     */
    private static Structure[] getAllStructures(Message a_Msg, String a_Name)
            throws HL7Exception
    {
        Structure[] ret = null;
        List<Structure> list = new ArrayList<Structure>();
        getAllStructures(a_Msg, a_Name, list);
        // Returns null rather than an empty array when nothing matches.
        if (list.size() > 0)
        {
            ret = list.toArray(new Structure[list.size()]);
        }
        return ret;
    }
    private static void getAllStructures(Group a_Grp, String a_Name, List<Structure> a_List) throws HL7Exception
    {
        // create a SegmentFinder from this Group
        SegmentFinder finder = new SegmentFinder(a_Grp);
        // iterate over whole group
        while (finder.hasNextChild())
        {
            finder.nextChild();
            Structure[] structures = finder.getCurrentChildReps();

            for (Structure s : structures)
            {
                // Names are matched case-insensitively. A matching group is still searched, so
                // nested matches are added after it in depth-first order.
                if (s.getName().equalsIgnoreCase(a_Name))
                {
                    a_List.add(s);
                }
                // look for sub structures if present
                if (s instanceof Group)
                {
                    getAllStructures((Group) s, a_Name, a_List);
                }
            }
        }
    }


}
