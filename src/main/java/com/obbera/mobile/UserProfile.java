/*
 * Only sets the fragment_profile layout and writes a verbose log entry when the activity is
 * created; onCreate runs no other logic and none of the declared fields are set.
 */
package com.obbera.mobile;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;

public class UserProfile extends Activity
{
    Button logoutButton;
    Button editButton;
    ExpandableListView expandableList;
    TextView titleView;
    TextView subtitleView;

    HashMap<String, ArrayList<Object[]>> childItems;
    ArrayList<Object[]> groupItems;
    boolean loaded = false;

    String userName = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.fragment_profile);

        Log.v("UserProfile","1");
    }

}
