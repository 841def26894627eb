/*
 * Holds the description of a saved audio file and converts it to and from a compact JSON string:
 * its file name, creation time, word count, list index, a format version and the list of items it
 * contains. fromJson rebuilds an object whose items hold only ids, and the AudioFileInfo setters
 * fill in title, artist, album and path afterwards. toJson writes the same keys that fromJson
 * reads, so a string produced by one can be read back by the other.
 */
package com.bratenix.dictionarylibrary.player;

import java.util.ArrayList;

import app.listener.Analytics;

import org.json.JSONArray;
import org.json.JSONObject;

class AudioFileDataInfo {
    private String fileName;
    private long createdTime;
    private int wordCount;

    /**
     * Raw list; every element must be an AudioFileInfo, because toJson casts each one and keeps
     * only its item id.
     */
    private ArrayList items;
    /**
     * Written by toJson as "vr" and overwritten by fromJson; objects built with the public
     * constructor keep 1.
     */
    private int version = 1;
    private int listIndex;

    private AudioFileDataInfo() {
    }

    AudioFileDataInfo(String fileName, int wordCount, int listIndex) {
        this.fileName = fileName;
        this.wordCount = wordCount;
        this.listIndex = listIndex;
        // Creation time is stamped here in epoch milliseconds and kept as "gt" through a JSON
        // round trip.
        this.createdTime = System.currentTimeMillis();
    }

    /**
     * Returns null for null or empty input, and also when any key is missing or has the wrong
     * type: the JSON library throws, and the catch logs the error and discards the partly filled
     * object.
     */
    public static AudioFileDataInfo fromJson(String json) {

        if (json == null || json.isEmpty()) {
            return null;
        }

        AudioFileDataInfo result = new AudioFileDataInfo();

        try {

            JSONObject obj = new JSONObject(json);
            result.version = obj.getInt("vr");
            result.fileName = obj.getString("fn");
            result.createdTime = obj.getLong("gt");
            result.wordCount = obj.getInt("wd");
            result.listIndex = obj.getInt("li");
            JSONArray ids = obj.getJSONArray("ids");
            // Each id becomes an AudioFileInfo with only itemId set; an empty "ids" array yields
            // an empty list, not null.
            ArrayList list = new ArrayList();
            for (int i = 0; i < ids.length(); i++) {
                list.add(new AudioFileInfo(ids.getInt(i)));
            }

            result.items = list;

        } catch (Exception ex) {
            Analytics.log("AudioFileDataInfo.getFromJson", ex);
            return null;
        }

        return result;
    }

    public ArrayList<AudioFileInfo> getItems() {
        return items;
    }

    public String getFileName() {
        return fileName;
    }

    public String toJson() {
        // Without a name or items there is nothing to serialize, so null is returned; items must
        // be set first, for example through setItems.
        if (fileName == null || items == null) {
            return null;
        }

        int[] ids = new int[items.size()];
        for (int i = 0; i < items.size(); i++) {
            // The cast sits outside the try block, so an element that is not an AudioFileInfo
            // throws instead of returning null.
            AudioFileInfo info = (AudioFileInfo) items.get(i);
            ids[i] = info.getItemId();
        }

        try {

            JSONObject obj = new JSONObject();
            obj.put("vr", version);
            obj.put("fn", fileName);
            obj.put("gt", createdTime);
            obj.put("wd", wordCount);
            obj.put("li", listIndex);
            obj.put("ids", new JSONArray(ids));

            return obj.toString();

        } catch (Exception ignored) {
        }
        return null;
    }

    public int getWordCount() {
        return wordCount;
    }

    public void setItems(ArrayList items) {
        this.items = items;
    }

    /**
     * Item entry whose itemId is fixed at construction; when built from JSON the other fields stay
     * null until their setters are called.
     */
    static class AudioFileInfo {
        private final int itemId;
        private String title;
        private String artist;
        private String album;
        private String path;

        AudioFileInfo(int itemId) {
            this.itemId = itemId;
        }

        AudioFileInfo(String title, String artist, String album, String path, int itemId) {
            this.title = title;
            this.artist = artist;
            this.album = album;
            this.path = path;
            this.itemId = itemId;
        }

        public String getTitle() {
            return title;
        }

        public String getArtist() {
            return artist;
        }

        public int getItemId() {
            return itemId;
        }

        public String getPath() {
            return path;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public void setArtist(String artist) {
            this.artist = artist;
        }

        public void setAlbum(String album) {
            this.album = album;
        }

        public void setPath(String path) {
            this.path = path;
        }
    }

}
