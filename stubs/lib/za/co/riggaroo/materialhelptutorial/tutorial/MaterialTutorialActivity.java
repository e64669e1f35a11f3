// Stand-in for MaterialHelpTutorial's za.co.riggaroo.materialhelptutorial.tutorial.MaterialTutorialActivity: shows the
// "tutorial_items" one after another; the button on the last one returns RESULT_OK, Back returns RESULT_CANCELED.
package za.co.riggaroo.materialhelptutorial.tutorial;

import android.app.Activity;
import android.os.Bundle;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import java.util.ArrayList;
import za.co.riggaroo.materialhelptutorial.TutorialItem;

public class MaterialTutorialActivity extends Activity {
    ArrayList<TutorialItem> items;
    int page;
    LinearLayout screen;
    TextView text;
    ImageView image;
    Button next;

    @Override
    protected void onCreate(Bundle b) {
        super.onCreate(b);
        items = getIntent().getParcelableArrayListExtra("tutorial_items");
        screen = new LinearLayout(this);
        screen.setOrientation(LinearLayout.VERTICAL);
        screen.addView(text = new TextView(this));
        screen.addView(image = new ImageView(this), new LinearLayout.LayoutParams(-1, 0, 1));
        screen.addView(next = new Button(this));
        next.setOnClickListener(v -> {
            if (++page < items.size()) show();
            else {
                setResult(RESULT_OK);
                finish();
            }
        });
        setContentView(screen);
        show();
    }

    void show() {
        TutorialItem t = items.get(page);
        screen.setBackgroundColor(getColor(t.backgroundColor));
        text.setText(t.title == null ? null : t.title + "\n" + t.subTitle);
        image.setImageResource(t.drawable);
        next.setText(page == items.size() - 1 ? "Done" : "Next");
    }
}
