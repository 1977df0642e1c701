// Stand-in for the game's ad framework: one ad request, and the record of what the agent told it.
package com.norneVio;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ADParam {
    private final int id;
    private final String code;
    private final Map<String, String> values = new HashMap<String, String>();
    private final List<String> record = new ArrayList<String>();

    /** keyValues: key, value, key, value... (the fly-in's x, y, width and height). */
    public ADParam(int id, String code, String... keyValues) {
        this.id = id;
        this.code = code;
        for (int i = 0; i + 1 < keyValues.length; i += 2) {
            values.put(keyValues[i], keyValues[i + 1]);
        }
    }

    public int getId() {
        return id;
    }

    public String getCode() {
        return code;
    }

    public String getValue(String key) {
        return values.get(key);
    }

    public void setStatusLoadSuccess() {
        record.add("loadSuccess");
    }

    public void setStatusLoadFail() {
        record.add("loadFail");
    }

    public void setStatusOpened() {
        record.add("opened");
    }

    public void openSuccess() {
        record.add("openSuccess");
    }

    public void openFail() {
        record.add("openFail");
    }

    public void onClicked() {
        record.add("clicked");
    }

    public void setStatusClosed() {
        record.add("closed");
    }

    @Override
    public String toString() {
        return "ADParam{id=" + id + ", code=" + code + ", " + record + "}";
    }
}
