package com.zalsanex.keralapscmultiplechoice;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.util.Linkify;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Covers the no-argument Handler constructor and the NetworkInfo APIs used for pre-23 devices.
 */
@SuppressWarnings("deprecation")
public class WelcomeActivity extends AppCompatActivity {

    /**
     * Holds "OK" or "NG" from the connection check in onCreate.
     */
    String connectionState="";
    final Handler handler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_welcome);

        if (getSupportActionBar() != null) {
            getSupportActionBar().hide();
        }

        TextView textPolicy = findViewById(R.id.txtUniqId);
        textPolicy.setText(R.string.policy);
        Linkify.addLinks(textPolicy, Linkify.ALL);

        // Connection State
        connectionState = isConnected(this) ? "OK" : "NG";


        // The connection state is taken in onCreate, not when the 4000 ms delay ends. Without a
        // network the screen stays here with a toast and never retries. onDestroy drops the
        // pending step, so leaving within the delay opens nothing.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Continue to the quiz selector only when a network connection is available
                if (connectionState.equals("OK")) {
                    Intent homeIntent = new Intent(WelcomeActivity.this, SelectorActivity.class);
                    startActivity(homeIntent);
                } else {
                    Toast.makeText(WelcomeActivity.this,"Network connection is not available",Toast.LENGTH_LONG).show();

                }
            }
        },4000);



    }

    // Returns true when the active network is WiFi, cellular or VPN
    private boolean isConnected(Context context) {
        boolean result = false;
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // getActiveNetwork needs API 23. Older devices fall back to NetworkInfo types.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // A missing ConnectivityManager, active network or capabilities leaves the result
            // false. Transports other than WiFi, cellular or VPN, such as Ethernet, also count as
            // no connection.
            if (cm != null) {
                NetworkCapabilities capabilities = cm.getNetworkCapabilities(cm.getActiveNetwork());
                if (capabilities != null) {
                    if (capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)) {
                        result = true;
                    } else if (capabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)) {
                        result = true;
                    } else if (capabilities.hasTransport(NetworkCapabilities.TRANSPORT_VPN)) {
                        result = true;
                    }
                }
            }
        } else {
            if (cm != null) {
                NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
                if (activeNetwork != null) {
                    if (activeNetwork.getType() == ConnectivityManager.TYPE_WIFI) {
                        result = true;
                    } else if (activeNetwork.getType() == ConnectivityManager.TYPE_MOBILE) {
                        result = true;
                    } else if (activeNetwork.getType() == ConnectivityManager.TYPE_VPN) {
                        result = true;
                    }
                }
            }
        }
        return result;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // finishAffinity closes every activity below this one in the task, so Back here leaves the
        // app.
        finishAffinity();
    }
}
