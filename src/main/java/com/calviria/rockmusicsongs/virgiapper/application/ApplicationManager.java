/*
 * Prepares process-wide services when the app starts. It stores the Application in a static
 * Context, then runs a guarded one-time ads setup on the shared settings object under that
 * object's lock, and finally obtains the Firebase Analytics instance.
 */
package com.calviria.rockmusicsongs.virgiapper.application;

import a3.t_2;

import android.app.Application;
import android.content.Context;
import android.os.RemoteException;

import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.Objects;

import u7.b_2;

import w6.f1_2;

import app.di.component.bq;
import app.di.component.d_2;
import app.di.component.dr;
import app.di.component.jr;
import app.di.component.n00;
import app.di.component.nn;

public class ApplicationManager extends Application {

    /**
     * Points at the Application itself once onCreate has run and is null before then, so code
     * reading it must not run earlier.
     */
    public static Context instance;


    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;

        // Mobile Ads SDK initialization
        bq settingManager = bq.a();
        synchronized (settingManager.b) {
            // The block runs only while both flags are false, and the first flag is set before any
            // work, so re-entering onCreate skips the setup.
            if (!settingManager.d && !settingManager.e) {
                settingManager.d = true;
                try {
                    if (t_2.w == null) {
                        t_2.w = new t_2();
                    }
                    t_2.w.b(this, null);
                    settingManager.c(this);
                    settingManager.c.g2(new n00());
                    settingManager.c.b();
                    settingManager.c.N0(null, new b_2<>(null));
                    Objects.requireNonNull(settingManager.f);
                    Objects.requireNonNull(settingManager.f);
                    jr.a(this);
                    dr<Boolean> flag = jr.i3;
                    // Only when the looked-up flag is false and the string from settingManager.b()
                    // does not end in "0" is the message logged and a new d_2 stored in
                    // settingManager.g.
                    if (!nn.d.c.a(flag).booleanValue() && !settingManager.b().endsWith("0")) {
                        f1_2.f("Google Mobile Ads SDK initialization functionality unavailable for this session. Ad requests can be made at any time.");
                        settingManager.g = new d_2(settingManager, 1);
                    }
                } catch (RemoteException e) {
                    f1_2.j("MobileAdsSettingManager initialization failed", e);
                }
            }
        }

        // Obtain the FirebaseAnalytics instance.
        FirebaseAnalytics.getInstance(this);
    }


}
