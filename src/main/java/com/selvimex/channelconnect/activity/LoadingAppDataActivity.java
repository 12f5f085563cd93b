/*
 * Shows progress while AppDataHolder downloads the complete app data cache, then returns RESULT_OK
 * to the caller. onCreate sets the initial zero-percent state and starts the download at once.
 * Each ResultReceiver callback updates the bar and the percent text from its message, and the
 * screen finishes when a callback reports RESULT_SUCCESS.
 */
package com.selvimex.channelconnect.activity;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.selvimex.channelconnect.R;
import com.selvimex.channelconnect.common.AppDataHolder;

/**
 * Shows the progress while the complete app data cache is downloaded
 */
public class LoadingAppDataActivity extends Activity {
    ProgressBar progressBar;
    TextView textView, textPercent;
    Button button_skip;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        overridePendingTransition(R.anim.slide_from_right, R.anim.slide_to_left);
        setContentView(R.layout.activity_loading_app_data);
        // Read from the launch extras; it defaults to false when there are no extras.
        boolean isSkipEnabled=false;
        if(getIntent().getExtras()!=null)
        {
            isSkipEnabled=getIntent().getExtras().getBoolean("isSkipEnabled",false);
        }
        textView = (TextView)findViewById(R.id.txt_downloading_cache);
        textPercent = (TextView)findViewById(R.id.txt_progressPercent);
        button_skip=(Button)findViewById(R.id.button_skip);
        if(isSkipEnabled) {
            button_skip.setVisibility(View.GONE);
        }else{
            button_skip.setVisibility(View.GONE);
        }
        progressBar = (ProgressBar) findViewById(R.id.cacheprogressBar);
        progressBar.setProgress(0);
        textView.setText("Updating App Data...");
        textPercent.setText("0%");
        downloadAppData();
    }

    protected void downloadAppData()
    {
        try {
            // The Handler is created on the UI thread during onCreate, so onReceiveResult runs
            // there and can update the views directly.
            AppDataHolder.downloadCompleteAppCache(this, new ResultReceiver(new Handler()) {
                @Override
                protected void onReceiveResult(int resultCode, Bundle resultData) {
                    if (resultData != null) {
                        String message = resultData.getString(ResultReceiver.RESULT_MESSAGE);
                        Log.d(LoadingAppDataActivity.class.getName(), message);
                        // The message must be a whole-number string: "45" moves the bar to 45 and
                        // shows "45%".
                        int p = Integer.parseInt(message);
                        progressBar.setProgress(p);
                        textPercent.setText(message + "%");

                    }
                    // Progress and completion can arrive in one call; the data is shown first,
                    // then the activity closes.
                    if (resultCode == ResultReceiver.RESULT_SUCCESS) {
                        setResult(RESULT_OK,null);
                        finish();
                        overridePendingTransition(R.anim.slide_from_left, R.anim.slide_to_right);}
                }
            });
        }catch (Exception e){
            setResult(RESULT_OK,null);
            finish();
            overridePendingTransition(R.anim.slide_from_left, R.anim.slide_to_right);
        }
    }

    /**
     * The single View parameter matches the signature Android requires for an android:onClick
     * handler; skipping returns the same RESULT_OK as success.
     */
    public void onSkipPressed(View view){
        setResult(RESULT_OK,null);
        finish();
        overridePendingTransition(R.anim.slide_from_left, R.anim.slide_to_right);
    }

    @Override
    public void onBackPressed() {
        // Back is ignored while the app data is loading
    }
}
