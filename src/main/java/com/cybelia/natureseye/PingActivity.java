/*
 * Lets the user ping the server: each button tap sends a request through the API service on an I/O
 * thread, and the reply comes back on the main thread, where its text goes into a view that is
 * made visible on the first reply. Every request's subscription is held in one composite that is
 * cancelled in onDestroy, so no reply reaches the views after the activity is gone. Failures are
 * only logged.
 */
package com.cybelia.natureseye;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.cybelia.natureseye.data.model.Pong;
import com.cybelia.natureseye.data.remote.APIService;
import com.cybelia.natureseye.data.remote.ApiUtils;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

public class PingActivity extends Activity {

    private static final String TAG = "ContentValues";

    private TextView mResponseTv;
    private APIService mAPIService;
    /** The pings in flight, dropped when the activity is destroyed. */
    private final CompositeSubscription mSubscriptions = new CompositeSubscription();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ping);

        Button button = findViewById(R.id.submit_button);

        mResponseTv = findViewById(R.id.ping_response);

        // Fetched once here and reused by every ping call.
        mAPIService = ApiUtils.getAPIService();

        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                PingActivity.this.ping();
            }
        });
    }

    public void ping() {
        // Each tap adds a new, independent request, so several may be in flight at once and the
        // last reply to arrive sets the text.
        mSubscriptions.add(mAPIService.ping()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<Pong>() {
                    @Override
                    public void onCompleted() {
                        Log.i(TAG, "Ping submission complete.");
                    }

                    @Override
                    public void onError(Throwable e) {
                        Log.e(TAG, e.getLocalizedMessage());
                    }

                    @Override
                    public void onNext(Pong response) {
                        showResponse(response.toString());
                    }
                }));
    }

    @Override
    protected void onDestroy() {
        mSubscriptions.unsubscribe();
        super.onDestroy();
    }

    public void showResponse(String ping) {
        // Only GONE is switched to VISIBLE; a view left INVISIBLE stays hidden even though it
        // still gets the text.
        if (mResponseTv.getVisibility() == View.GONE) {
            mResponseTv.setVisibility(View.VISIBLE);
        }

        mResponseTv.setText(ping);
    }
}
