// Stand-in for the Google Cast framework's ExpandedControllerActivity: a screen with a seek bar, a status text and control buttons.
package com.google.android.gms.cast.framework.media.widget;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

public class ExpandedControllerActivity extends AppCompatActivity {
    private SeekBar seekBar;
    private TextView statusText;
    private final ImageView[] buttons = new ImageView[4];

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.addView(seekBar = new SeekBar(this));
        layout.addView(statusText = new TextView(this));
        for (int i = 0; i < buttons.length; i++) layout.addView(buttons[i] = new ImageView(this));
        setContentView(layout);
    }

    public SeekBar getSeekBar() {
        return seekBar;
    }

    public TextView getStatusTextView() {
        return statusText;
    }

    public ImageView getButtonImageViewAt(int index) {
        return buttons[index];
    }
}
