// Stand-in for Google Play services' InstanceID: gives a stable registration token per sender and scope.
package com.google.android.gms.iid;

import android.content.Context;
import java.io.IOException;

public class InstanceID {
    private final String id;

    private InstanceID(String id) {
        this.id = id;
    }

    public static InstanceID getInstance(Context context) {
        return new InstanceID(context.getPackageName());
    }

    /**
     * Made locally; Play services fetch it remotely.
     */
    public String getToken(String senderId, String scope) throws IOException {
        return "token-" + Integer.toHexString((id + "/" + senderId + "/" + scope).hashCode());
    }
}
