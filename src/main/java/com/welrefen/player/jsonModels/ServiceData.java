/*
 * Gson fills these fields from the JSON keys of the same names. A key missing from an answer
 * leaves its getter returning null, and an answer without a result object leaves getResult
 * returning null.
 */
package com.welrefen.player.jsonModels;

/**
 * The converter web service's answer to validate: {"result": {...}}. Its other answers have the
 * same form with fewer fields (RedirectDownload, ProccessDownload).
 */
public class ServiceData {
    private Result result;

    public Result getResult() {
        return result;
    }

    public static class Result {
        private String id_process;
        private String serverId;
        private String dPageId;
        private String title;
        private String keyHash;
        private String serverUrl;
        private String status;

        /**
         * The getter names keep the JSON keys' spelling, such as id_process and dPageId, because
         * Gson maps the fields by those names.
         */
        public String getId_process() {
            return id_process;
        }

        public String getServerId() {
            return serverId;
        }

        public String getDPageId() {
            return dPageId;
        }

        public String getTitle() {
            return title;
        }

        public String getKeyHash() {
            return keyHash;
        }

        public String getServerUrl() {
            return serverUrl;
        }

        public String getStatus() {
            return status;
        }
    }
}
