package com.belrinix.membership.network;

import com.google.gson.JsonElement;

/**
 * Answer of the membership API: {"status": {"code": 200, "message": "..."}, "data": {...}}.
 * Code 200 is success; 607 and 608 mean the member's session is no longer valid; any other code
 * comes with a message to show.
 */
public class GsonResponse {

    public Status status;
    public JsonElement data;

    public static class Status {
        public int code;
        public String message;
    }
}
