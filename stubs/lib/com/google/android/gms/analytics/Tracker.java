// Stand-in for Google Analytics' Tracker: records every hit it is sent, with the current screen name.
package com.google.android.gms.analytics;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Tracker {
    public final List<Map<String, String>> hits = new ArrayList<>();
    private String screenName;

    public void setScreenName(String screenName) {
        this.screenName = screenName;
    }

    public void send(Map<String, String> hit) {
        Map<String, String> h = new HashMap<>(hit);
        if (screenName != null) h.put("&cd", screenName);
        hits.add(h);
    }
}
