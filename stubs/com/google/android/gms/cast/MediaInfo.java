package com.google.android.gms.cast;

import org.json.JSONObject;

/**
 * Stand-in for the Google Cast SDK's MediaInfo: what is sent to the receiver to load. Its Builder's
 * a(String) is setContentType, a(int) setStreamType, a(MediaMetadata) setMetadata, a() build;
 * h() is getCustomData.
 */
public class MediaInfo {
    public static final int STREAM_TYPE_BUFFERED = 1;

    private final String contentId;
    private String contentType;
    private int streamType;
    private MediaMetadata metadata;
    private JSONObject customData;

    MediaInfo(String contentId) {
        this.contentId = contentId;
    }

    public String getContentId() {
        return contentId;
    }

    public String getContentType() {
        return contentType;
    }

    public MediaMetadata getMetadata() {
        return metadata;
    }

    public JSONObject h() {
        return customData;
    }

    public static class Builder {
        private final MediaInfo info;

        public Builder(String contentId) {
            info = new MediaInfo(contentId);
        }

        public Builder a(String contentType) {
            info.contentType = contentType;
            return this;
        }

        public Builder a(int streamType) {
            info.streamType = streamType;
            return this;
        }

        public Builder a(MediaMetadata metadata) {
            info.metadata = metadata;
            return this;
        }

        public MediaInfo a() {
            return info;
        }
    }
}
