/*
 * Starts MainActivity and then finishes this splash activity, so pressing Back in MainActivity
 * does not return here.
 */
package com.obtetor.apps;

import android.content.Intent;

class OpenMainRunnable
        implements Runnable
{
    final SplashActivity splashActivity;

    OpenMainRunnable(SplashActivity splashActivity)
    {
        this.splashActivity = splashActivity;
    }

    public void run()
    {
        splashActivity.startActivity(new Intent(splashActivity.getApplicationContext(), MainActivity.class));
        splashActivity.finish();
    }
}
