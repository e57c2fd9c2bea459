/*
 * Query contract, generic in result type A and include-all flag type B; QuidoQuery binds them to
 * JSONArray and Boolean.
 */
package com.lanbelor.xds.handler.xdsi.dicom;

import java.io.IOException;

public interface queryI<A,B>
{
    public A queryStudy (String studyUID, B includeAllfields) throws Exception;
    public A queryInstanceBySeriesUID (String studyUID, String seriesUID, B includeAllfields) throws Exception ;

    public void connect() throws Exception ;
    public void disconnect() throws IOException;

}
