package edu.gallavan.studiokit.controllers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AppCompatActivity;
import android.util.SparseArray;

import com.devspark.appmsg.AppMsg;

import edu.gallavan.studiokit.StudioKit;

/**
 * Base activity of StudioKit apps: shows the messages sent with
 * StudioKitApplication.sendCroutonBroadcast while it is in front, and hands permission results to
 * the listener registered for their request code.
 */
public class StudioKitActivity extends AppCompatActivity {

    private final SparseArray<StudioKitPermissionListener> mPermissionListeners = new SparseArray<StudioKitPermissionListener>();
    private int mNextPermissionRequestCode = 1;

    private final BroadcastReceiver mCroutonReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Bundle crouton = intent.getBundleExtra(StudioKit.CROUTON_KEY);
            int duration = crouton.getInt(StudioKit.CROUTON_STYLE_DURATION);
            AppMsg.makeText(StudioKitActivity.this, crouton.getString(StudioKit.CROUTON_MESSAGE),
                    new AppMsg.Style(duration, crouton.getInt(StudioKit.CROUTON_STYLE_RESOURCE))).show();
        }
    };

    @Override
    protected void onResume() {
        super.onResume();
        LocalBroadcastManager.getInstance(this).registerReceiver(mCroutonReceiver, new IntentFilter(StudioKit.ACTION_CROUTON));
    }

    @Override
    protected void onPause() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mCroutonReceiver);
        super.onPause();
    }

    /**
     * Keeps the listener until the result for the returned request code arrives.
     */
    public int registerPermissionListener(StudioKitPermissionListener listener) {
        int requestCode = mNextPermissionRequestCode++;
        mPermissionListeners.put(requestCode, listener);
        return requestCode;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        StudioKitPermissionListener listener = mPermissionListeners.get(requestCode);
        if (listener != null) {
            mPermissionListeners.remove(requestCode);
            listener.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    public interface StudioKitPermissionListener {
        void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults);
    }
}
