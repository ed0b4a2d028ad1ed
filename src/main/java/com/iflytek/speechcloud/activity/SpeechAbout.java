/*
 * Shows the about screen: a title built from the app name and the installed version, and four text
 * views whose links respond to taps.
 */
package com.iflytek.speechcloud.activity;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.widget.TextView;

import com.iflytek.speechcloud.R;

public class SpeechAbout extends Activity {
    private TextView productNameView;
    private TextView websiteView;
    private TextView forumView;
    private TextView sinaView;  
    private TextView qqView;

    private void initViews() {
        // findViewById finds these views only because onCreate sets the layout before calling
        // this.
        productNameView = (TextView) findViewById(R.id.txt_product_name);
        productNameView.setText(getProductTitle());

        websiteView = (TextView) findViewById(R.id.txt_website);
        // LinkMovementMethod makes the links in each text clickable; without it they show but do
        // nothing.
        websiteView.setMovementMethod(LinkMovementMethod.getInstance());
        
        forumView = (TextView) findViewById(R.id.txt_forum);
        forumView.setMovementMethod(LinkMovementMethod.getInstance());
        
        sinaView = (TextView) findViewById(R.id.txt_sina);
        sinaView.setMovementMethod(LinkMovementMethod.getInstance());
        
        qqView = (TextView) findViewById(R.id.txt_qq);
        qqView.setMovementMethod(LinkMovementMethod.getInstance());
    }

    private String getProductTitle() {
        // The title is the app name, two spaces, the version prefix and versionName; if the
        // package lookup fails, the title ends at the prefix.
        StringBuffer appName = new StringBuffer(getString(R.string.app_name));      
        appName.append("  ").append(getString(R.string.version_info_pre));
        try {
            appName.append(getPackageManager().getPackageInfo(getPackageName(), 0).versionName);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return appName.toString();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.about_explain);
        initViews();
    }

}
