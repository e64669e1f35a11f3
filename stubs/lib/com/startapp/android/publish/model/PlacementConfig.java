// Stand-in for the ad SDK's PlacementConfig: a placement's settings (none are read by the request package).
package com.startapp.android.publish.model;

public class PlacementConfig {
}
