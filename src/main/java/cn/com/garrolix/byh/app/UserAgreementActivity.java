/*
 * Screen that shows the user agreement page in a WebView inside its layout. goBack takes a View so
 * it can act as a click handler, and it finishes the activity.
 */
package cn.com.garrolix.byh.app;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;

import androidx.appcompat.app.AppCompatActivity;

import cn.com.garrolix.byh.R;

public class UserAgreementActivity extends AppCompatActivity {


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        try {
            super.setContentView(getLayoutResId());
            initViews();
        } catch (Exception e) {

        }
    }

    protected void initViews() {

        Log.d("UserAgreementActivity", "initViews: ");

        // This lookup works only after setContentView in onCreate has inflated the layout that
        // holds this view.
        WebView myWebview = (WebView) findViewById(R.id.user_agreement_web);
        myWebview.loadUrl("http://docs.example//mmc_userAgreement.html");
    }


    public void goBack(View view) {
        finish();
    }

    protected int getLayoutResId() {
        return R.layout.user_agreement;
    }

}
