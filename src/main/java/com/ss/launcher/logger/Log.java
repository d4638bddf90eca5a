/*
 * Records one launch of an id with its time, headset state, Wi-Fi SSID and cell ids. It reads and
 * writes that record as compact JSON with short keys. It also scores how well the record matches
 * the current time and surroundings. The score is used to rank ids.
 */
package com.ss.launcher.logger;

import org.json.JSONException;
import org.json.JSONObject;

public class Log {
    private static final float NORMAL = 20f;
    private String id;
    private long timestamp;
    /**
     * 1 when a headset was plugged in, else 0.
     */
    private byte headset;
    private String ssid;
    private int cid;
    private int lac;

    public Log(String id, long timestamp, boolean headset, String ssid, int cid, int lac) {
        this.id = id;
        this.timestamp = timestamp;
        this.headset = (byte) (headset ? 1 : 0);
        this.ssid = ssid;
        this.cid = cid;
        this.lac = lac;
    }

    /**
     * "id" and "t" are required and throw JSONException if missing. The presence of "h" alone
     * means headset, whatever its value. A missing "s" gives null, and a missing "c" or "l" gives
     * 0.
     */
    public Log(JSONObject obj) throws JSONException {
        id = obj.getString("id");
        timestamp = obj.getLong("t");
        headset = (byte) (obj.has("h") ? 1 : 0);
        ssid = obj.has("s") ? obj.getString("s") : null;
        cid = obj.has("c") ? obj.getInt("c") : 0;
        lac = obj.has("l") ? obj.getInt("l") : 0;
    }

    public JSONObject toJSONObject() {
        JSONObject obj;
        try {
            obj = new JSONObject();
            obj.put("id", id);
            obj.put("t", timestamp);
            if (headset == 1) obj.put("h", 1);
            if (ssid != null) obj.put("s", ssid);
            // The cell pair is written only when both are nonzero, matching score, which ignores a
            // zero pair.
            if (cid != 0 && lac != 0) {
                obj.put("c", cid);
                obj.put("l", (double) lac);
            }
        } catch(JSONException e) {
            obj = null;
        }
        return obj;
    }

    public float score(long currentTime, boolean currentHeadset, String currentSsid, int currentCid, int currentLac) {
        // time of day in milliseconds
        long ntime = currentTime % 86400000L;
        // Both are reduced to time of day as epoch milliseconds modulo one day, so not local time.
        long ltime = timestamp % 86400000L;
        long a;

        // Circular distance on the clock: 23:00 against 01:00 gives 2 hours, not 22.
        if (ntime > ltime) a = Math.min(ntime - ltime, 86400000L + ltime - ntime);
        else a = Math.min(ltime - ntime, 86400000L + ntime - ltime);

        // AGO/31 is one day, and a is at most half a day. So t1 runs from 1 at the same time of
        // day down to 0.5 at 12 hours apart. t2 is the fraction of the month that has passed; a
        // 15.5-day-old entry gives 0.5. A timestamp in the future gives 0.
        float t1 = 1 - (a / (float) (Logger.AGO / 31));
        float t2 = Math.max(0, (currentTime - timestamp) / (float) (Logger.AGO));
        float timeScore = t1 * (1 - t2);
        float score = timeScore;

        // Each matching context adds 20 times timeScore. The cell is compared only when there is
        // no current SSID.
        if (currentHeadset && headset == 1) score += timeScore * NORMAL;
        if (currentSsid != null) {
            if (ssid != null && ssid.equals(currentSsid)) score += timeScore * NORMAL;
        } else {
            if (currentCid != 0 && currentLac != 0) {
                if (currentCid == cid && currentLac == lac) score += timeScore * NORMAL;
            }
        }

        return score;
    }

    public String getId() {
        return id;
    }

    public long getTime() {
        return timestamp;
    }
}
