package com.obtetor.apps;

import android.content.Intent;

class OpenMainRunnable
        implements Runnable
{
    final SplashActivity splashActivity;

    OpenMainRunnable(SplashActivity splashactivity)
    {
        splashActivity = splashactivity;
    }

    public void run()
    {
        splashActivity.startActivity(new Intent(splashActivity.getApplicationContext(), MainActivity.class));
        splashActivity.finish();
    }
}
