/*
 * Builds the model rows the DAO tests save, with every field set to a non-null string and logos
 * derived from the id. It also supplies the Robolectric application that the DAOs take as their
 * Context. Tests pass only the fields they vary, and change others on the returned object before
 * saving.
 */
package com.obbera.db;

import android.content.Context;

import com.obbera.model.Bundle2;
import com.obbera.model.BundlePrice;
import com.obbera.model.OwnedContent;
import com.obbera.model.Service2;
import com.obbera.model.ServicePrice;
import com.obbera.model.Video;

import org.robolectric.RuntimeEnvironment;

/** Rows built the way the bootstrap (InitializeTask) and the screens fill them from the server's JSON. */
final class Rows {
    /**
     * Only static factories, so the class is never instantiated.
     */
    private Rows() {}

    static Context ctx() {
        return RuntimeEnvironment.getApplication();
    }

    /**
     * fromSearch "0" makes a catalogue row, and tests set "1" afterwards to stand for a search
     * result. isHotNew is "1" here, unlike in bundles and videos.
     */
    static Service2 service(String id, String name, String type, String isMovie, String status) {
        Service2 s = new Service2();
        s.id = id;
        s.name = name;
        s.description = name + " description";
        s.type = type;
        s.logo = "http://127.0.0.1/" + id + ".png";
        s.isPpm = "0";
        s.isPpv = "0";
        s.isFree = "0";
        s.status = status;
        s.favId = "0";
        s.isFav = "0";
        s.logoBig = "http://127.0.0.1/" + id + "_big.png";
        s.isMovie = isMovie;
        s.isOwnership = "1";
        s.fromSearch = "0";
        s.isHotNew = "1";
        return s;
    }

    static Bundle2 bundle(String id, String name, String status) {
        Bundle2 b = new Bundle2();
        b.id = id;
        b.name = name;
        b.description = name + " description";
        b.logo = "http://127.0.0.1/" + id + ".png";
        b.status = status;
        b.fromSearch = "0";
        b.isHotNew = "0";
        b.logoBig = "http://127.0.0.1/" + id + "_big.png";
        return b;
    }

    static Video video(String id, String name, String serviceId, String status) {
        Video v = new Video();
        v.videoId = id;
        v.name = name;
        // The title is the name plus " title", which OwnedContentDaoTest reads back for movie-one.
        v.title = name + " title";
        v.description = name + " description";
        v.videoDuration = "01:30:00";
        v.logo = "http://127.0.0.1/" + id + ".png";
        v.price = "100";
        v.serviceId = serviceId;
        v.status = status;
        v.trailer = "0";
        v.isTrailer = "0";
        v.fromSearch = "0";
        v.isHotNew = "0";
        v.isFav = "0";
        v.favId = "0";
        v.logoBig = "http://127.0.0.1/" + id + "_big.png";
        // rating holds the text "NULL", not a Java null.
        v.rating = "NULL";
        v.duration = "48";
        return v;
    }

    /**
     * disconnectTime 3600 here, and 600 for service prices, are the values the price tests read
     * back.
     */
    static BundlePrice bundlePrice(String bundleId, String balance, String planModel) {
        BundlePrice p = new BundlePrice();
        p.balance = balance;
        p.duration = "720";
        p.disconnectTime = "3600";
        p.planModel = planModel;
        p.bundleId = bundleId;
        return p;
    }

    static ServicePrice servicePrice(String serviceId, String balance, String planModel) {
        ServicePrice p = new ServicePrice();
        p.serviceId = serviceId;
        p.balance = balance;
        p.duration = "24";
        p.disconnectTime = "600";
        p.planModel = planModel;
        return p;
    }

    /** As ProfileFragment stores the "content" array of the user's profile; JSON nulls arrive as "null". */
    static OwnedContent owned(String bundleId, String serviceId, String objectName, String type, String orderId) {
        // isRenew "1" is the starting state that the renew test switches off for one order.
        // disconnectTime 7200 and isDisconnect "1" are asserted on the owned lists.
        OwnedContent o = new OwnedContent();
        o.bundleId = bundleId;
        o.serviceId = serviceId;
        o.objectName = objectName;
        o.expires = "2030-01-01 00:00:00";
        o.type = type;
        o.isRenew = "1";
        o.orderId = orderId;
        o.disconnectTime = "7200";
        o.isDisconnect = "1";
        o.serviceType = "";
        return o;
    }
}
