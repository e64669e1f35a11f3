/*
 * Routes the first screen by stored flags. Until the tutorial flag is saved, it launches a
 * four-page MaterialTutorialActivity and waits for its result; after that, it forwards to language
 * selection, registration or the splash screen. A RESULT_OK from the tutorial stores the flag and
 * moves on to LanguageActivity, while any other result just closes this activity. mainPrefs and
 * tutorialPrefs open the same preferences file, and onResume closes this activity whenever the
 * flag is already set.
 */
package com.obbera.mobile;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;

import com.obbera.classes.AppUtils;
import com.obbera.classes.AppConfig;

import java.util.ArrayList;

import za.co.riggaroo.materialhelptutorial.TutorialItem;
import za.co.riggaroo.materialhelptutorial.tutorial.MaterialTutorialActivity;

public class Tutorial extends AppCompatActivity {

    /**
     * Request code that onActivityResult checks to recognise the tutorial's result.
     */
    private static final int TUTORIAL_REQUEST = 1234;
    String tutorialState;
    SharedPreferences tutorialPrefs ;
    SharedPreferences mainPrefs ;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View decoreView = getWindow().getDecorView();
        AppUtils.setLightStatusBar(decoreView,Tutorial.this);
        setContentView(R.layout.tutorial);
        mainPrefs = getSharedPreferences(AppConfig.preferencesName, Context.MODE_PRIVATE);
        tutorialPrefs = getSharedPreferences(AppConfig.preferencesName, Context.MODE_PRIVATE);
        String language = mainPrefs.getString(AppConfig.languagesKey, "");
        tutorialState = tutorialPrefs.getString(AppConfig.tutorialFlagKey, "");
        String phonenumber = tutorialPrefs.getString("phonenumb", "");
        // With the flag set, no language leads to LanguageActivity. A language but no phonenumb
        // leads to registration without finishing here. Otherwise the splash screen opens and this
        // activity finishes.
        if(!tutorialState.equals(""))
        {
            if(!language.equals("")) {

                if (phonenumber.equals("")) {
                    startActivity(new Intent(getBaseContext(), RegistrationActivity.class));
                    Log.v("RegistrationActivity", " " + language);
                }
               else {
                    startActivity(new Intent(getBaseContext(), SplashScreenActivity.class));
                    finish();
                    Log.v("SplashScreenActivity", " " + language);
                }
            }
            else if(language.equals(""))
            {
                Intent i = new Intent(Tutorial.this, LanguageActivity.class);
                startActivity(i);
                finish();
            }

        }
        else if(tutorialState.equals(""))
        {
            startTutorial();
        }



    }
    @Override
    public void onBackPressed()
    {
        Log.v("onbackpressed","1");
        super.onBackPressed();
    }
    @Override
    protected void onResume() {
        super.onResume();
        // The value read here is the tutorial flag, not a phone number. Once the flag is set this
        // activity finishes, which also closes it after the registration branch in onCreate.
        String phonenumber = tutorialPrefs.getString(AppConfig.tutorialFlagKey, "");
        if (!phonenumber.equals(""))
        {
            finish();
        }
        }

    @Override
    protected void onPause() {

        super.onPause();
    }

    public void startTutorial() {
        Intent mainAct = new Intent(this, MaterialTutorialActivity.class);
        mainAct.putParcelableArrayListExtra("tutorial_items", createTutorialItems(this));
        startActivityForResult(mainAct, TUTORIAL_REQUEST);
    }


    /**
     * Four pages in display order, each with no title or text, a white background and one
     * drawable.
     */
    private ArrayList<TutorialItem> createTutorialItems(Context context) {

        TutorialItem tutorialItem2 = new TutorialItem(null, null, R.color.white, R.drawable.swipe);
        TutorialItem tutorialItem3 = new TutorialItem(null, null, R.color.white, R.drawable.profile);
        TutorialItem tutorialItem4= new TutorialItem(null, null, R.color.white, R.drawable.language);
        TutorialItem tutorialItem5 = new TutorialItem(null, null, R.color.white, R.drawable.last);
        ArrayList<TutorialItem> tutorialItems = new ArrayList<>();
        tutorialItems.add(tutorialItem2);
        tutorialItems.add(tutorialItem3);
        tutorialItems.add(tutorialItem4);
        tutorialItems.add(tutorialItem5);
        return tutorialItems;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a RESULT_OK for TUTORIAL_REQUEST saves the flag. Back from the tutorial, or any
        // other result, finishes without saving, so the tutorial is shown again on the next
        // launch.
        if (resultCode == RESULT_OK && requestCode == TUTORIAL_REQUEST) {
            saveTutorialSeen();
            Intent i = new Intent(Tutorial.this, LanguageActivity.class);
            startActivity(i);
            finish();
        } else {
            Log.v("onn","1");
            finish();
        }
    }

    public void saveTutorialSeen() {
        // commit writes synchronously, so the flag is stored before onCreate or onResume read it
        // again.
        SharedPreferences.Editor editor = tutorialPrefs.edit();
        editor.putString(AppConfig.tutorialFlagKey, "1");
        editor.commit();
        tutorialState = tutorialPrefs.getString(AppConfig.tutorialFlagKey, "");

    }

}
