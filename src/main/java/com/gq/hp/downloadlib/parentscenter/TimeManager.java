package com.gq.hp.downloadlib.parentscenter;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

/**
 * Keeps the parents' time limit and the play time in preferences. Play time counts by the minute
 * while a limit is set and no rest is running; when it reaches the limit, the rest starts
 * (play time back to 0) and the rest listener fires.
 */
public class TimeManager {
    public interface RestListener {
        void onRest();
    }

    private static final long MINUTE = 60 * 1000L;
    private static TimeManager instance;

    private final Application application;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private RestListener restListener;

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            handler.postDelayed(this, MINUTE);
            if (ifRest() != 1) {
                return;
            }
            SharedPreferences preferences = preferences();
            long played = preferences.getLong("played", 0) + MINUTE;
            if (played >= preferences.getInt("limit", 0) * MINUTE) {
                preferences.edit().putLong("played", 0)
                        .putLong("restEnd", System.currentTimeMillis() + preferences.getInt("rest", 0) * MINUTE).apply();
                if (restListener != null) {
                    restListener.onRest();
                }
            } else {
                preferences.edit().putLong("played", played).apply();
            }
        }
    };

    private TimeManager(Application application) {
        this.application = application;
        handler.postDelayed(tick, MINUTE);
    }

    public static synchronized TimeManager getInstance(Application application) {
        if (instance == null || instance.application != application) {
            if (instance != null) {
                instance.handler.removeCallbacks(instance.tick);
            }
            instance = new TimeManager(application);
        }
        return instance;
    }

    private SharedPreferences preferences() {
        return application.getSharedPreferences("time_manager", Context.MODE_PRIVATE);
    }

    public void addRestListener(RestListener restListener) {
        this.restListener = restListener;
    }

    public RestListener getRestListener() {
        return restListener;
    }

    /** 0: no limit; 1: playing under a limit; 2: resting until getRestEnd(). */
    public int ifRest() {
        if (getRestEnd() > System.currentTimeMillis()) {
            return 2;
        }
        return preferences().getInt("limit", 0) > 0 ? 1 : 0;
    }

    /** When the current or last rest ends, in ms since the epoch. */
    public long getRestEnd() {
        return preferences().getLong("restEnd", 0);
    }

    public void saveTimeLimit(TimeLimitBean timeLimitBean) {
        preferences().edit().putInt("limit", timeLimitBean.getLimit()).putInt("rest", timeLimitBean.getRest()).apply();
    }
}
