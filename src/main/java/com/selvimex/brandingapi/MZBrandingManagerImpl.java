/*
 * Turns flat brand.properties entries into typed branding objects. init loads the key/value pairs
 * once; each getBrandingProperties call then takes the keys of one class, nests them into a JSON
 * tree and lets Gson fill an instance of that class.
 */
package com.selvimex.brandingapi;

import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.io.InputStream;
import java.util.Properties;

/**
 * Reads brand.properties, where a key names a branding class (simple name) and a field path:
 * "MZBrandCommon.navBarColor=#1565C0", "MZBrandCommon.navTitle.textColor=#FFFFFF". The branding
 * object of a class is built from its keys (fields left out stay unset).
 */
class MZBrandingManagerImpl implements MZBrandingManager {

    private final Properties properties = new Properties();

    @Override
    public void init(InputStream brandProperties) {
        try {
            properties.load(brandProperties);
        } catch (Exception e) {
            Log.e("MZBrandingManager", "brand.properties: " + e.getMessage());
        }
    }

    @Override
    public Object getBrandingProperties(String brandingClassName) {
        try {
            // brandingClassName must be fully qualified for Class.forName, while keys are matched
            // on the simple name alone.
            Class<?> type = Class.forName(brandingClassName);
            String prefix = type.getSimpleName() + ".";
            JsonObject json = new JsonObject();
            for (String key : properties.stringPropertyNames()) {
                if (!key.startsWith(prefix)) {
                    continue;
                }
                // "MZBrandCommon.navTitle.textColor" gives the path [navTitle, textColor]:
                // navTitle becomes a nested object and textColor a string inside it.
                String[] path = key.substring(prefix.length()).split("\\.");
                JsonObject node = json;
                for (int i = 0; i < path.length - 1; i++) {
                    // A segment that already holds a plain value is replaced by an object.
                    if (!node.has(path[i]) || !node.get(path[i]).isJsonObject()) {
                        node.add(path[i], new JsonObject());
                    }
                    node = node.getAsJsonObject(path[i]);
                }
                node.addProperty(path[path.length - 1], properties.getProperty(key).trim());
            }
            return new Gson().fromJson(json, type);
        } catch (Exception e) {
            // An unknown class or a value Gson cannot convert is logged here and yields null.
            Log.e("MZBrandingManager", brandingClassName + ": " + e.getMessage());
            return null;
        }
    }
}
