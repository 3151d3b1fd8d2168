package com.belrinix.membership.model;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;

/**
 * The fields of the sign-up (or profile) form, in the server's order.
 */
public class MemberFields {

    public final ArrayList<MemberField> items = new ArrayList<>();

    public MemberFields(JsonArray fields) {
        if (fields != null) {
            for (JsonElement field : fields) {
                items.add(new MemberField(field.getAsJsonObject()));
            }
        }
    }

    /**
     * True when every required field has a value. Marks each required field left empty (and
     * clears the mark on the rest) so the list can show which ones are missing.
     */
    public boolean hasValidated() {
        boolean valid = true;
        for (MemberField field : items) {
            field.showRequiredIndicator = field.required && !field.isFilled();
            if (field.showRequiredIndicator) {
                valid = false;
            }
        }
        return valid;
    }

    /**
     * All values as one JSON object string, {"key": "value", ...}; a field without a value is
     * sent as "".
     */
    public String getRequestParamString() {
        JsonObject data = new JsonObject();
        for (MemberField field : items) {
            if (field.key != null) {
                data.addProperty(field.key, field.valueAsString());
            }
        }
        return data.toString();
    }
}
