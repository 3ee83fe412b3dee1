/*
 * Fills the about screen once, when the activity is created, and wires one tap area to close it.
 * Nothing is fetched over the network and no state outlives the activity.
 */
package ir.velbelix.ticketsupport.Activity;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import ir.velbelix.ticketsupport.R;

/**
 * About screen: the app's name (its manifest label) and version, above a short fixed text.
 */
public class Aboutus extends AppCompatActivity {

    private FrameLayout closeLayout;
    private TextView appNameText, versionText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_aboutus);

        closeLayout = (FrameLayout) findViewById(R.id.fl_CloseActivityAboutus);
        closeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        appNameText = (TextView) findViewById(R.id.textViewAppNameActivityAboutus);
        // loadLabel resolves the application label from the manifest through the package manager,
        // whether that label is a string resource or literal text.
        appNameText.setText(getApplicationInfo().loadLabel(getPackageManager()));
        versionText = (TextView) findViewById(R.id.textViewVersionActivityAboutus);
        // If the package lookup fails, the version view keeps whatever text the layout gave it and
        // only the stack trace is printed.
        try {
            versionText.setText("نسخه " + getPackageManager().getPackageInfo(getPackageName(), 0).versionName);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }
}
