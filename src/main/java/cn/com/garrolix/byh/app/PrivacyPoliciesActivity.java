/*
 * Screen that inflates its layout and loads the privacy policy page into a WebView. goBack takes a
 * View so it can serve as a click handler, and it simply finishes the activity.
 */
package cn.com.garrolix.byh.app;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;

import androidx.appcompat.app.AppCompatActivity;

import cn.com.garrolix.byh.R;

public class PrivacyPoliciesActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        try {
            // The layout must be set before initViews runs, since findViewById searches only the
            // inflated view tree.
            super.setContentView(getLayoutResId());
            initViews();
        } catch (Exception e) {
        }
    }

    protected void initViews() {

        Log.d("PrivacyPoliciesActivity", "initViews: ");

        WebView myWebview = (WebView) findViewById(R.id.privacy_policies_web);
        myWebview.loadUrl("http://docs.example//mmc_privacyPolicies.html");
    }

    public void goBack(View view) {
        finish();
    }

    protected int getLayoutResId() {
        return R.layout.privacy_policies;
    }
}
