/*
 * Converts ad objects to and from JSON with Gson, and picks the concrete class from the object's
 * "type" string through a registry that the constructor and registerType fill. Deserializing reads
 * the base fields with underscore field naming. For a typical ad it then resolves a native-ad
 * class from a style id and fills that class's asset-id-annotated fields from a list of id-tagged
 * JSON entries. Serializing writes the same base fields and adds the native part under the key
 * that deserializing reads it from.
 */
package com.fenreria.sdk;

import com.fenreria.sdk.core.annotation.AdAssetId;
import com.google.gson.FieldNamingPolicy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Field;
import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

class AdTypeAdapter implements JsonSerializer<AdObject>, JsonDeserializer<AdObject> {

    /**
     * Maps a "type" value to the class deserialized for it; registering the same type twice keeps
     * the later class.
     */
    private Map<String, Class<? extends AdObject>> typeMap = new HashMap<>();

    public AdTypeAdapter() {
        registerType("ssp", SspAd.class);
    }

    public void registerType(String type, Class<? extends AdObject> clazz) {
        typeMap.put(type, clazz);
    }

    @Override
    public AdObject deserialize(JsonElement jsonElement, Type type, JsonDeserializationContext context) {
        String defaultStyleId = null;
        if (null == jsonElement) {
            return null;
        }

        JsonObject jsonObject = jsonElement.getAsJsonObject();
        // The element must be a JSON object with a "type" member; when the member is missing,
        // typeValue is null and the next line throws.
        JsonElement typeValue = jsonObject.get("type");
        String typeStr = typeValue.getAsString();
        // A fresh Gson without this adapter parses the concrete class, so the call does not come
        // back into deserialize; underscore naming maps keys such as style_id onto camel-case
        // fields.
        Gson gson = new GsonBuilder().setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES).create();

        // A type with no registered class yields null rather than an exception.
        Class<? extends AdObject> adObjectClass = typeMap.get(typeStr);
        if (null != adObjectClass) {
            AdObject adObject = gson.fromJson(jsonObject, adObjectClass);

            // For "sdk" ads the native part is parsed only when default_ad is true, and then
            // default_ad_styleid, if present, replaces the ad's own style id.
            if ("sdk".equals(typeStr)) {
                boolean isDefaultAd = false;
                JsonElement defaultAdElem = jsonObject.get("default_ad");
                JsonElement defaultAdStyleElem = jsonObject.get("default_ad_styleid");
                if (null != defaultAdElem) {
                    isDefaultAd = defaultAdElem.getAsBoolean();
                }

                if (null != defaultAdStyleElem) {
                    defaultStyleId = defaultAdStyleElem.getAsString();
                }

                if (!isDefaultAd) {
                    return adObject;
                }
            }

            // Example: an "sdk" ad with default_ad true and default_ad_styleid "7" is parsed with
            // style "7"; any other registered type uses its getStyleId() value.
            String styleId = null == defaultStyleId ? adObject.getStyleId() : defaultStyleId;

            JsonElement admNativeJsonElement = jsonObject.get("admnative");
            AdmNative admNative = parseNative(gson, admNativeJsonElement, styleId);
            adObject.setAdmNative(admNative);
            return adObject;
        }

        return null;
    }

    @Override
    public JsonElement serialize(AdObject adObject, Type type, JsonSerializationContext context) {
        // As in deserialize, a separate Gson keeps this serializer from being called recursively.
        Gson gson = new GsonBuilder().setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES).create();
        JsonElement adObjectElement = gson.toJsonTree(adObject);
        JsonObject jsonObject = adObjectElement.getAsJsonObject();
        JsonElement admNativeElement = gson.toJsonTree(adObject.getAdmNative());
        // Writes the native part under "admnative", the key deserialize reads it from.
        jsonObject.add("admnative", admNativeElement);
        return jsonObject;
    }


    private static AdmNative parseNative(Gson gson, JsonElement admNativeElem, String styleId) {
        if (null == admNativeElem) {
            return null;
        }

        // With no admnative element, or no class for the style id, the ad keeps a null native
        // part.
        Class<? extends AdmNative> admNativeClass = ClassResolver.resolve(styleId);
        if (null == admNativeClass) {
            return null;
        }

        AdmNative admNative = gson.fromJson(admNativeElem, admNativeClass);
        // Entries are keyed by id; when two entries share an id, the later one wins.
        Map<Integer, JsonObject> entryMap = new HashMap<>();

        if (null != admNative.getEntries()) {
            for (TypeEntry entry : admNative.getEntries()) {
                entryMap.put(entry.getId(), entry.getValue());
            }
        }

        // Fills the fields annotated with an asset id from the matching entries
        Field[] fields = admNativeClass.getDeclaredFields();
        // Only fields declared on the resolved class itself are scanned, not inherited ones.
        for (Field field : fields) {
            AdAssetId adAssetId = field.getAnnotation(AdAssetId.class);
            if (null != adAssetId) {
                // An asset id with no matching entry passes null to Gson, which returns null, so
                // the field is set to null.
                Object obj = gson.fromJson(entryMap.get(adAssetId.id()), field.getType());
                try {
                    field.setAccessible(true);
                    field.set(admNative, obj);
                } catch (IllegalAccessException e) {
                    // A field that cannot be set is logged and skipped, and the remaining fields
                    // are still filled.
                    e.printStackTrace();
                }
            }
        }
        return admNative;
    }
}
