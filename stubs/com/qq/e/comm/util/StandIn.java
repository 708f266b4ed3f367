/* Code the GDT ad SDK stand-ins share (no class of the SDK): load answers, popup, banner. */
package com.qq.e.comm.util;

import android.app.Activity;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

public final class StandIn {
    /** A load's answer for the stand-in's listener: the ad, or why there is none. */
    public interface Load {
        void ad();

        void noAD(AdError error);
    }

    /** The rest of what the listener of an ad in a view hears. */
    public interface Ad extends Load {
        void shown();

        void clicked();

        void closed();
    }

    /** Answers a load on the main looper: an error for an empty placement id, else the ad. */
    public static void load(final String posId, final Load load) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                AdError error = AdError.forPosId(posId);
                if (error != null) {
                    load.noAD(error);
                } else {
                    load.ad();
                }
            }
        });
    }

    /** Puts a white text button at the top end of the view and returns it. */
    public static TextView corner(FrameLayout view, String text) {
        TextView button = new TextView(view.getContext());
        button.setText(text);
        button.setTextColor(Color.WHITE);
        view.addView(button, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END));
        return button;
    }

    /** Colors the view and returns its new Close button; a click on the view is an ad click. */
    public static TextView closable(FrameLayout view, int color, final Ad ad) {
        view.setBackgroundColor(color);
        TextView close = corner(view, "Close");
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ad.closed();
            }
        });
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ad.clicked();
            }
        });
        return close;
    }

    /** An interstitial's popup: a plain view with a Close button over the activity. */
    public abstract static class Popup implements Ad {
        private final Activity activity;
        private final int color;
        private FrameLayout view;

        protected Popup(Activity activity, int color) {
            this.activity = activity;
            this.color = color;
        }

        /** Puts the popup over the activity, shown a turn later; its Close button closes it. */
        public void show() {
            view = new FrameLayout(activity);
            closable(view, color, this).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    close();
                }
            });
            activity.addContentView(view, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                    FrameLayout.LayoutParams.MATCH_PARENT));
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    shown();
                }
            });
        }

        /** Takes the popup, if there is one, off the activity and reports it closed. */
        public void close() {
            if (view == null) {
                return;
            }
            ((ViewGroup) view.getParent()).removeView(view);
            view = null;
            closed();
        }
    }

    /** A banner: a load's ad is shown a turn after it came, and nothing is reported once destroyed. */
    public abstract static class Banner implements Ad {
        private boolean destroyed = false;

        public void load(String posId) {
            StandIn.load(posId, new Load() {
                public void ad() {
                    if (destroyed) {
                        return;
                    }
                    Banner.this.ad();
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            if (!destroyed) {
                                shown();
                            }
                        }
                    });
                }

                public void noAD(AdError error) {
                    if (!destroyed) {
                        Banner.this.noAD(error);
                    }
                }
            });
        }

        public void destroy() {
            destroyed = true;
        }
    }
}
