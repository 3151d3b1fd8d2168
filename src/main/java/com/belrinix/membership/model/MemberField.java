package com.belrinix.membership.model;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

/**
 * One registration or profile field as the server sends it:
 * {"key": "member_name", "label": "First name", "type": "text", "required": true,
 * "options": ["..."], "value": "..."}. The type is one of text, email, password and date (any
 * other is text); a field with options is chosen from them. The value is the one already stored
 * (profile) and may be absent.
 */
public class MemberField {

    public enum FieldType {
        TEXT, EMAIL, PASSWORD, DATE;

        static FieldType from(String type) {
            if ("email".equalsIgnoreCase(type)) return EMAIL;
            if ("password".equalsIgnoreCase(type)) return PASSWORD;
            if ("date".equalsIgnoreCase(type)) return DATE;
            return TEXT;
        }
    }

    public final String key;
    public final String label;
    public final FieldType type;
    public final boolean required;
    public final List<String> options = new ArrayList<>();

    /**
     * What the member typed or chose; dates as yyyy-MM-dd. Null until set.
     */
    public String enteredValue;

    /**
     * Set by MemberFields.hasValidated(): true on a required field left empty, so its row shows
     * the required marker.
     */
    public boolean showRequiredIndicator = false;

    public MemberField(JsonObject json) {
        key = getString(json, "key");
        String text = getString(json, "label");
        label = (text != null) ? text : key;
        type = FieldType.from(getString(json, "type"));
        JsonElement required = json.get("required");
        this.required = required != null && !required.isJsonNull() && required.getAsBoolean();
        JsonElement options = json.get("options");
        if (options != null && options.isJsonArray()) {
            for (JsonElement option : (JsonArray) options) {
                this.options.add(option.getAsString());
            }
        }
        enteredValue = getString(json, "value");
    }

    private static String getString(JsonObject json, String name) {
        JsonElement element = json.get(name);
        return (element == null || element.isJsonNull()) ? null : element.getAsString();
    }

    public boolean hasOptions() {
        return !options.isEmpty();
    }

    /**
     * The entered value, or "" when none.
     */
    public String valueAsString() {
        return (enteredValue == null) ? "" : enteredValue;
    }

    public void setValue(String value) {
        enteredValue = value;
    }

    public boolean isFilled() {
        return enteredValue != null && enteredValue.trim().length() > 0;
    }
}
