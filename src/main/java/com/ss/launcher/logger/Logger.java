/*
 * Keeps launch history as Log entries in a time-ordered in-memory list. It stores the same entries
 * as one JSON object per line in day files named yyMMdd. load reads all files once, in name order.
 * writeLog prunes entries and files older than 31 days, then appends a new entry built from
 * StateTracker's cached state. getCurrentScores sums each id's scores, and getLastRunTime gives
 * each id's newest time. The loading flag blocks writes and resets while load runs.
 */
package com.ss.launcher.logger;

import android.content.Context;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class Logger {
    /**
     * 31 days in milliseconds; Log.score divides it by 31 to get one day.
     */
    static final long AGO = 31 * 24 * 60 * 60 * 1000L; // a month
    private static final String LOG_DIR = "log";
    /**
     * Enforced in load only; writeLog adds without trimming.
     */
    private static final int MAX = 1000; // total log entries
    private LinkedList<Log> logs = new LinkedList<>();
    /**
     * Fixed-width digits make the string order of file names match date order within a century.
     */
    private SimpleDateFormat df = new SimpleDateFormat("yyMMdd", Locale.US);
    private File dir;
    /**
     * Stays 0 until a reset or a write whose stream closes successfully.
     */
    private long lastModified = 0;
    private boolean loaded = false;
    private boolean loading = false;
    private StateTracker tracker;

    public Logger(Context context, StateTracker stateTracker) {
        tracker = stateTracker;
        dir = new File(context.getFilesDir(), LOG_DIR);
        dir.mkdirs();
    }

    public File getLogDir() {
        return dir;
    }

    public boolean isLoaded() {
        return loaded;
    }

    public boolean resetAllLogs() {
        // While load runs, nothing is deleted and false is returned; otherwise every file in the
        // directory is removed.
        if (loading) return false;

        if (dir != null) {
            File[] list = dir.listFiles();
            if (list != null) {
                for (int i = 0; i < list.length; i++)
                    list[i].delete();
            }
        }
        logs.clear();
        lastModified = System.currentTimeMillis();

        return true;
    }

    public void load() {
        if (loaded) return;

        File[] list = dir.listFiles();
        // Null when the directory can't be listed; loaded stays false so a later call retries.
        if (list == null) return;

        loading = true;

        // sort by file names (date)
        Arrays.sort(list, new Comparator<File>() {
            @Override
            public int compare(File lhs, File rhs) {
                // Day order across files plus append order within each file keeps the list
                // chronological, which clearOlds relies on.
                return lhs.getName().compareTo(rhs.getName());
            }
        });

        for (int i = 0; i < list.length; i++) {
            File f = list[i];
            BufferedReader r = null;
            try {
                r = new BufferedReader(new InputStreamReader(new FileInputStream(f)));
            } catch(FileNotFoundException e) {}
            // A file that can't be opened is skipped.
            if (r == null) continue;

            try {
                String line;
                while ((line = r.readLine()) != null) {
                    try {
                        Log log = new Log(new JSONObject(line));
                        logs.add(log);
                        // Dropping the oldest keeps the newest 1000 entries when the files hold
                        // more.
                        if (logs.size() > MAX) logs.removeFirst();
                    } catch(JSONException e) {}
                }
            } catch(IOException e) {
            } finally {
                try { r.close(); } catch(IOException e) {}
            }
        }

        loading = false;
        loaded = true;
    }

    public void writeLog(String id) {
        // Writes made while loading are dropped silently.
        if (loading) return;

        clearOlds();
        deleteOldFiles();

        long time = System.currentTimeMillis();
        Log log = new Log(id, time, tracker.isHeadsetPlugged(), tracker.getWifiSsid(), tracker.getCid(), tracker.getLac());
        logs.add(log);

        String filename = df.format(time);
        FileOutputStream out = null;
        try {
            // Opened in append mode on today's file, so each call adds one line.
            out = new FileOutputStream(new File(dir, filename), true);
            out.write(log.toJSONObject().toString().getBytes());
            out.write("\n".getBytes()); // line feed
        } catch(Exception e) {
            e.printStackTrace();
        }
        if (out != null) {
            try {
                out.close();
                // lastModified advances only when the file closed without error.
                lastModified = System.currentTimeMillis();
            } catch(IOException e) {
                e.printStackTrace();
            }
        }
    }

    private void deleteOldFiles() {
        // file names are dates in "yyMMdd" and basic character ordering is correct
        String date = df.format(System.currentTimeMillis() - AGO);
        File[] list = dir.listFiles();
        if (list != null) {
            for (int i = 0; i < list.length; i++) {
                if (list[i].getName().compareTo(date) < 0)
                    list[i].delete();
            }
        }
    }

    private void clearOlds() {
        long ago = System.currentTimeMillis() - AGO;
        for (Iterator<Log> iter = logs.iterator(); iter.hasNext(); ) {
            if (iter.next().getTime() < ago) iter.remove();
            else break; // sorted in time, so just simply break here
        }
    }

    public HashMap<String, Float> getCurrentScores() {
        HashMap<String, Float> scores = new HashMap<>();
        // Pruned first so expired entries add nothing.
        clearOlds();

        long time = System.currentTimeMillis();
        for (int i = 0; i < logs.size(); i++) {
            Log log = logs.get(i);
            float score = log.score(time, tracker.isHeadsetPlugged(), tracker.getWifiSsid(), tracker.getCid(), tracker.getLac());
            // Scores add up, so an id logged three times gets the sum of three scores and frequent
            // ids rank higher.
            score += scores.containsKey(log.getId()) ? scores.get(log.getId()) : 0f;
            scores.put(log.getId(), score);
        }

        return scores;
    }

    /**
     * @return map of (key, timestamp of last run)
     */
    public HashMap<String, Long> getLastRunTime() {
        HashMap<String, Long> result = new HashMap<>();
        // Scanning from the newest end, the first time seen for an id is its latest.
        for (int i = logs.size() - 1; i >= 0; i--) {
            Log log = logs.get(i);
            if (!result.containsKey(log.getId()))
                result.put(log.getId(), log.getTime());
        }
        return result;
    }

    public long getLastModifiedTime() {
        return lastModified;
    }
}
