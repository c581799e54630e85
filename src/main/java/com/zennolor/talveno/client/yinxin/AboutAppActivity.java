/*
 * Shows the application's name and version label, taken from the package manager, with a back
 * control that closes the screen.
 */
package com.zennolor.talveno.client.yinxin;

import android.app.Activity;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

public class AboutAppActivity extends Activity implements View.OnClickListener {

    private TextView backButton;
    private TextView titleView;
    private CameraModel cameraModel;

    @Override
    public void onClick(View view) {
        if (backButton == view) {
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView; requesting a window feature after the content is set
        // throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.about_app);

        this.cameraModel = CameraModel.getInstance(getApplicationContext());
        // Only the left title-bar button is used here, so the right one is hidden but keeps its
        // space in the layout.
        findViewById(R.id.btn2).setVisibility(View.INVISIBLE);
        backButton = (TextView) findViewById(R.id.btn1);
        titleView = (TextView) findViewById(R.id.title);
        backButton.setBackgroundResource(R.drawable.button_back_selector);

        titleView.setTypeface(cameraModel.getTypeface());
        titleView.setText(R.string.about_app);

        backButton.setOnClickListener(this);

        TextView appName = (TextView) findViewById(R.id.app_name);
        TextView appVer = (TextView) findViewById(R.id.app_ver);

        PackageInfo packageInfo = null;
        PackageManager pm = this.getPackageManager();
        ApplicationInfo appInfo = null;
        // If either lookup throws, its result stays null and the matching text view keeps whatever
        // the layout set. A failure in the second lookup does not undo the first.
        try {
            packageInfo = pm.getPackageInfo(this.getPackageName(), 0);
            appInfo = pm.getApplicationInfo(getPackageName(), 0);

        } catch (Exception e) {
        }
        if (packageInfo != null) {
            appVer.setText(packageInfo.versionName);
        }
        if (appInfo != null) {
            CharSequence name = pm.getApplicationLabel(appInfo);
            appName.setText(name);
        }
    }
}
