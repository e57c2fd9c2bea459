/*
 * Keeps one map, shared by the whole process, from an order id to a StatusData record for one
 * image import. The record holds counts of imported, moved and failed images, a status text and a
 * last-touch time. A caller opens an entry with startImportTransaction, adds counts through the
 * addImageImport methods or on the returned record, and closes it with stopSuccessTransaction or
 * stopFailedTransaction. The two status methods read the map back as JSON. Each lookup takes its
 * key from the request's orderId header, or from the study UID when that header is absent, and the
 * oldest-touched entries are dropped once the map grows past 2000.
 */
package com.lanbelor.xds.handler.xdsi.impl;

import com.lanbelor.json.JSONArray;
import com.lanbelor.json.JSONException;
import com.lanbelor.json.JSONObject;
import com.lanbelor.susi.http.SusiHttpTransactionInstance;
import com.lanbelor.translog.log.msg.STL;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.stream.Collectors;

public class StatusInfo {
    /**
     * Formats dateS as day.month.year hours:minutes for every record.
     */
    private static DateTimeFormatter FORMATTER = DateTimeFormatter.ofPattern("dd.MM.yyyy HH:mm");
    /**
     * An inner class that is not static, so each record belongs to a StatusInfo instance. Every
     * mutator refreshes touchedts, and touchedts is the key that decides which records are evicted
     * first.
     */
    public class StatusData {
        public long touchedts = 0;
        public String styUID;
        public String info;
        public String statusID = "";
        public String destinationAET = "";
        public String dateS = "";
        public int imageImport = 0;
        public int imageMove = 0;
        public int failedImageImport = 0;
        public int failedImageMove = 0;
        public int requestedImageCount = 0;

        public StatusData() {
            this.touchedts = System.currentTimeMillis();
            this.dateS = LocalDateTime.now().format(FORMATTER);
        }

        /**
         * Zeroes all four counters and sets the status to In Progress, so each start counts from
         * nothing. It returns this so the call can follow new directly.
         */
        public StatusData startTransaction(String styUID, String destinationAET, int requestedImageCount, String statusID) {
            this.styUID = styUID;
            this.destinationAET = destinationAET;
            this.info = "In Progress";
            this.dateS = LocalDateTime.now().format(FORMATTER);
            this.touchedts = System.currentTimeMillis();
            this.failedImageImport = 0;
            this.imageImport = 0;
            this.failedImageMove = 0;
            this.imageMove = 0;
            this.requestedImageCount = requestedImageCount;
            this.statusID = statusID;
            return this;
        }

        public void stopFailedTransaction(String infoTxt) {
            this.info = infoTxt;
            this.touchedts = System.currentTimeMillis();
        }

        public void stopSuccessTransaction() {
            this.info = "Success";
            this.touchedts = System.currentTimeMillis();
        }

        /**
         * Adds hashCode so log lines can tell apart two records that share an id, such as one
         * replaced by a later start.
         */
        public String toString() {
            return "statusID[" + this.statusID + "] styUID[" + styUID + "] info[" + info + "] destinationAET[" + destinationAET + "] imageImport [" +
                    imageImport + "] imageMove [" + imageMove + "] requestedImageCount [" + requestedImageCount + "] failedImageImport [" +
                    failedImageImport + "] failedImageMove [" + failedImageMove + "] hash [" + hashCode() + "]";
        }
        /**
         * The counter methods lock the record itself, not StatusInfo, so concurrent increments for
         * one order are not lost.
         */
        public synchronized void addImageImport() {
            this.imageImport++;
            this.touchedts = System.currentTimeMillis();
        }

        public synchronized void addImageImport(int imgCount) {
            this.touchedts = System.currentTimeMillis();
            this.imageImport += imgCount;
        }

        public synchronized void addFailedImageImport() {
            this.touchedts = System.currentTimeMillis();
            this.failedImageImport++;
        }

        public synchronized void addPlusFailedImageMove(int failedCnt) {
            this.touchedts = System.currentTimeMillis();
            this.failedImageMove += failedCnt;
        }

        public synchronized void addPlusFailedImageImport(int failedCnt) {
            this.touchedts = System.currentTimeMillis();
            this.failedImageImport += failedCnt;
        }

        public synchronized void addPlusSuccessdImageMove(int cnt) {
            this.touchedts = System.currentTimeMillis();
            this.imageMove += cnt;
        }

        /**
         * The ImportDesc header is logged and touchedts is refreshed; no other field of the record
         * changes.
         */
        public void updateStudyDesc(SusiHttpTransactionInstance trans, String desc) {
            _getHttpHeaderImportDesc(trans);
            this.touchedts = System.currentTimeMillis();
        }

        public void updateInfo(String info) {
            this.info = info;
            this.touchedts = System.currentTimeMillis();
        }

        /**
         * A header of zero or one character counts as absent, so both cases return null.
         */
        private String _getHttpHeaderImportDesc(SusiHttpTransactionInstance trans) {
            String desc = trans.data().httpRq().getHeader("ImportDesc");
            trans.stl().info("Http Header [ImportDesc] [" + desc + "]");
            if (desc != null && desc.length() > 1) {
                return desc;
            }
            return null;
        }
    }

    /**
     * An orderId of length 0 or 1 yields null, and _getID then falls back to the study UID.
     */
    private String _getHttpHeaderOrderId(SusiHttpTransactionInstance trans) {
        String id = trans.data().httpRq().getHeader("orderId");
        trans.stl().info("Http Header [orderId] [" + id + "]");
        if (id != null && id.length() > 1) {
            return id;
        }
        return null;
    }

    /**
     * Created on first use; getInstance is synchronized, so concurrent first calls still produce
     * one instance.
     */
    private static StatusInfo instance = null;
    private HashMap<String, StatusData> info = new HashMap<String, StatusData>();

    public static synchronized StatusInfo getInstance() {
        if (instance == null) {
            instance = new StatusInfo();
        }
        return instance;
    }
    private StatusInfo() {
    }
    private static int MaxData = 2000;

    // Entries ordered by last touch time, oldest first
    private Map<String, StatusData> _sort() {
        // Collects into a new LinkedHashMap so the sorted order survives. The merge function never
        // runs because the source keys are unique. Every caller holds the StatusInfo lock, so info
        // cannot change while it is streamed.
        return info.entrySet()
                .stream().sorted((e1, e2) -> {
                    if (e1.getValue().touchedts > e2.getValue().touchedts) return 1;
                    else if (e1.getValue().touchedts == e2.getValue().touchedts) return 0;
                    else
                        return -1;
                }).collect(Collectors.toMap(Map.Entry::getKey, Map.Entry::getValue,
                (e1, e2) -> e1, LinkedHashMap::new));
    }

    /**
     * Runs only when the map already holds more than MaxData entries, then drops the four oldest.
     * Example: at 2000 entries a new id is added, giving 2001. The next new id finds 2001 > 2000,
     * removes four to reach 1997, and its put brings the map to 1998.
     */
    private void _checkRemove(SusiHttpTransactionInstance trans) {
        if (info.size() > MaxData) {
            trans.stl().info("start to  remove from statusmap [" + info.size() + "]");
            int delCounter = 0;
            // Removing from info while looping over this sorted copy does not disturb the loop.
            Map<String, StatusData> sortedMap = _sort();
            for (String key : sortedMap.keySet()) {
                StatusData stattmp = info.remove(key);
                trans.stl().info("REMOVE statusInfo " + stattmp);
                delCounter++;
                // delCounter is tested after it is incremented, so the loop stops after the fourth
                // removal.
                if (delCounter > 3)
                    break;
            }
            trans.stl().info("finished remove [" + info.size() + "]");
        }
    }

    public String getStatusID(String styUid, SusiHttpTransactionInstance trans) {
        return _getID(styUid, trans);
    }

    /**
     * Example: an orderId header of A17 makes A17 the key; a missing header, or one of length 1,
     * makes the study UID the key.
     */
    private String _getID(String styUid, SusiHttpTransactionInstance trans) {
        String id = _getHttpHeaderOrderId(trans);
        if (id != null)
            return id;
        return styUid;
    }

    public synchronized void removeStatusData(String id) {
        info.remove(id);
    }

    public synchronized StatusData getStatusData(String id) {
        return info.get(id);
    }

    public synchronized StatusData getStatusData(String styUid, SusiHttpTransactionInstance trans) {
        return info.get(_getID(styUid, trans));
    }
    /**
     * The unsynchronized public methods use this to look up the record under the lock, but their
     * later change to the record happens outside it.
     */
    private synchronized StatusData _getStatusData(String styUid, SusiHttpTransactionInstance trans) {
        return info.get(_getID(styUid, trans));
    }

    /**
     * Returns null and records nothing when no destination AET is given. Any entry with the same
     * id is replaced by a new record with zeroed counters. Eviction is checked only for a new id,
     * so restarting an order never drops other entries.
     */
    public synchronized StatusData startImportTransaction(String styUid, String destinationAET, int requestedImageCount, SusiHttpTransactionInstance trans) {
        if (destinationAET == null || destinationAET.length() == 0) {
            return null;
        }
        StatusData data = this._getStatusData(styUid, trans);
        if (data == null) {
            _checkRemove(trans);
        }
        String id = _getID(styUid, trans);
        trans.stl().info("Add new Import status entry [" + id + "]");
        StatusData stdata = new StatusData().startTransaction(styUid, destinationAET, requestedImageCount, id);
        info.put(id, stdata);
        return stdata;
    }

    public void updateStudyDesc(String styUid, SusiHttpTransactionInstance trans, String desc) {
        StatusData data = this._getStatusData(styUid, trans);
        if (data == null)
            return;
        data.updateStudyDesc(trans, desc);
    }

    /**
     * The record is logged before and after the change; a missing entry is logged as null and
     * skipped.
     */
    public void addImageImport(String styUid, SusiHttpTransactionInstance trans) {
        StatusData data = _getStatusData(styUid, trans);
        trans.stl().info("addImageImport one image StatusData [" + data + "]");
        if (data == null)
            return;
        data.addImageImport();
        trans.stl().info("end addImageImport StatusData [" + data + "]");
    }

    public void addImageImport(String styUid, SusiHttpTransactionInstance trans, int imgCount) {
        StatusData data = _getStatusData(styUid, trans);
        trans.stl().info("addImageImport " + imgCount + " images StatusData [" + data + "]");
        if (data == null)
            return;
        data.addImageImport(imgCount);
        trans.stl().info("end addImageImport " + imgCount + " images StatusData [" + data + "]");
    }

    public void stopFailedTransaction(String styUid, String infoTxt, SusiHttpTransactionInstance trans) {
        StatusData data = this._getStatusData(styUid, trans);
        trans.stl().info("stopFailedTransaction  StatusData [" + data + "]");
        if (data == null)
            return;
        data.stopFailedTransaction(infoTxt);
        trans.stl().info(infoTxt);
    }

    /**
     * Picks the final status from the counters. Any failed import or move gives a failure text. It
     * begins "Instances couldn't be retrieved" when nothing succeeded, and "Some Instances" when
     * at least one image was imported or moved. Example: failedImageImport 2 with imageImport 5
     * gives the "Some Instances" text.
     */
    public void stopSuccessTransaction(String styUid, SusiHttpTransactionInstance trans) {
        StatusData data = this._getStatusData(styUid, trans);
        trans.stl().info("stopSuccessTransaction  StatusData [" + data + "]");
        if (data == null)
            return;
        // Gives " and moved to [AET]" when the record has a destination, and "." otherwise.
        String moveTxt = (data.destinationAET != null && data.destinationAET.length() > 0) ? " and moved to [" + data.destinationAET + "]" : ".";
        if (data.failedImageImport > 0 || data.failedImageMove > 0) {
            String txt = "Instances couldn't be retrieved from Elga " + moveTxt;
            if (data.imageMove > 0 || data.imageImport > 0) {
                txt = "Some Instances couldn't be retrieved from Elga " + moveTxt;
            }
            data.stopFailedTransaction(txt);
            trans.stl().info("stopFailedTransaction [" + data + "]");
        } else {
            data.stopSuccessTransaction();
            trans.stl().info("stopSuccessTransaction [" + data + "]");
        }
    }
    /**
     * Answers a poll for one order. The orderid request parameter is used as the exact map key,
     * with no fallback to the study UID. Returns null when the parameter is missing or the id is
     * unknown.
     */
    public synchronized JSONObject status(SusiHttpTransactionInstance trans) throws JSONException {
        String id = trans.data().httpRq().getParameter("orderid");
        trans.stl().info("Got status request for [" + id + "]");
        trans.stl().info("info:" + info);
        if (id == null)
            return null;
        StatusData data = info.get(id);
        if (data == null)
            return null;
        JSONObject js = new JSONObject();
        js.put("actStatus", data.info);
        js.put("requestId", id);
        js.put("imagesImported", data.imageImport);
        js.put("imagesMoved", data.imageMove);
        js.put("failedImageImport", data.failedImageImport);
        js.put("failedImageMove", data.failedImageMove);
        js.put("requestedImageCount", data.requestedImageCount);
        js.put("requestTimeStamp", data.dateS);
        js.put("moveDestination", data.destinationAET);
        return js;
    }

    /**
     * Lists every entry, oldest-touched first, and puts the total count in rows. desc is always
     * empty, and a null destination becomes an empty string.
     */
    public synchronized JSONObject status(STL stl) throws JSONException {
        JSONObject jdata = new JSONObject();
        jdata.put("rows", info.size());
        JSONArray entries = new JSONArray();
        Map<String, StatusData> sortedMap = _sort();
        for(Map.Entry<String, StatusData> data : sortedMap.entrySet()) {
            StatusData s = data.getValue();
            JSONObject js = new JSONObject();
            js.put("desc", "");
            js.put("info", s.info);
            js.put("styuid", s.styUID);
            js.put("cdt", s.dateS);
            js.put("daet", s.destinationAET == null ?  "" : s.destinationAET);
            entries.put(js);
        }
        jdata.put("entries", entries);
        return jdata;
    }

}
