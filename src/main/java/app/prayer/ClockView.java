/*
 * Shows an analog clock by rotating three hand images placed in a given RelativeLayout, while this
 * view draws nothing itself. The constructor builds the hands and sets the minute and hour angles.
 * While the view is attached, a repeating countdown invalidates it about once a second, and time
 * broadcasts call updateTime. Each onDraw also calls updateTime, which turns the second hand and,
 * at second 59, the minute and hour hands. Attach and detach start and stop the timer and receiver
 * together.
 */
package app.prayer;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.os.CountDownTimer;
import android.os.Handler;
import android.text.format.Time;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import java.util.Date;
import java.util.TimeZone;

public class ClockView extends View {

    /**
     * Runs ten seconds with one-second ticks and restarts itself in onFinish. It keeps
     * invalidating the clock until onDetachedFromWindow cancels it.
     */
    public class TickTimer extends CountDownTimer {
        public TickTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            ticker.start();

        }

        @Override
        public void onTick(long millisUntilFinished) {
            invalidate();
        }
    }

    /**
     * Created with the view, so it binds to the constructing thread's looper. The time receiver's
     * callbacks run on that thread.
     */
    private final Handler handler = new Handler();
    private final int secondHandId;
    private final int minuteHandId;
    private final int hourHandId;
    private final RelativeLayout container;
    private final Boolean enabled;
    private final Context context;
    ImageView secondHand;
    ImageView minuteHand;
    ImageView hourHand;
    RotateAnimation lastAnimation;
    Resources resources;
    TickTimer ticker = new TickTimer(10000, 1000);
    private Date currentTime = new Date();

    public ClockView(Context context, int secondHandId, int minuteHandId, int hourHandId, RelativeLayout container,
                     int clockID) {
        super(context);
        this.secondHandId = secondHandId;
        this.minuteHandId = minuteHandId;
        this.hourHandId = hourHandId;
        this.container = container;
        this.enabled = true;
        this.context = context;
        setId(clockID);
        setupHands();
        invalidate();
    }

    /**
     * Rotates half a degree per minute since midnight, so 720 minutes make a full turn. For
     * example, 3:30 gives (180 + 30) / 2 = 105 degrees, and 15:30 gives 465, which is the same
     * position. Start and end angles match, so the hand jumps rather than sweeps.
     */
    private RotateAnimation createHourAnimation(float hour, int minute) {
        RotateAnimation ra =
                new RotateAnimation(((hour * 60) + minute) / 2, ((hour * 60) + minute)
                        / 2 + 0, Animation.RELATIVE_TO_SELF, 0.5f,
                        Animation.RELATIVE_TO_SELF, 0.5f);
        ra.setInterpolator(new LinearInterpolator());
        ra.setDuration(500);
        ra.setFillAfter(true);
        return ra;
    }

    /**
     * Sweeps from unit * minute to the next step's angle around the image center and holds the end
     * angle. With unit 6, second 30 turns from 180 to 186 degrees, leaving the hand one step ahead
     * of the given value.
     */
    private RotateAnimation createMinuteAnimation(float minute, int unit, int duration) {
        RotateAnimation ra =
                new RotateAnimation(unit * minute, unit * (minute + 1),
                        Animation.RELATIVE_TO_SELF, 0.5f,
                        Animation.RELATIVE_TO_SELF, 0.5f);
        ra.setInterpolator(new LinearInterpolator());
        ra.setDuration(duration);
        ra.setFillAfter(true);
        return ra;
    }

    private ImageView createHandView(int hand) {
        // Each hand is as tall as the container's layout height and centered in it, so all hands
        // share one pivot. The cast requires the container to carry RelativeLayout.LayoutParams.
        int height = ((RelativeLayout.LayoutParams) container.getLayoutParams()).height;
        Drawable drawable = resources.getDrawable(hand);
        ImageView view = new ImageView(context);
        RelativeLayout.LayoutParams params =
                new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, height);
        params.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
        view.setLayoutParams(params);
        view.setImageDrawable(drawable);
        return view;
    }

    private void setupHands() {
        try {
            if (null != container) {
                // Clears earlier children so that rebuilding does not stack a second set of hands.
                container.removeAllViews();
            }
            resources = context.getResources();
            if (null == container) {
                Logs.logDebug("layout is Null");
            } else {
                if (enabled) {
                    secondHand = createHandView(secondHandId);
                    container.addView(secondHand);
                }
                minuteHand = createHandView(minuteHandId);
                container.addView(minuteHand);

                hourHand = createHandView(hourHandId);
                container.addView(hourHand);
            }
            lastAnimation = createMinuteAnimation(currentTime.getMinutes(), 6, 100);
            minuteHand.startAnimation(lastAnimation);

            lastAnimation =
                    createHourAnimation(currentTime.getHours(), currentTime.getMinutes());
            hourHand.startAnimation(lastAnimation);
        } catch (Exception e) {
            Logs.logDebug(e.toString());
        }
    }

    public void updateTime() {
        try {
            Date now = new Date();
            int hour = now.getHours();
            int minute = now.getMinutes();
            int second = now.getSeconds();
            lastAnimation = createMinuteAnimation(second, 6, 350);
            secondHand.startAnimation(lastAnimation);
            // The minute and hour hands move only in the last second of each minute. At that point
            // the minute hand is set to the coming minute's angle.
            if (59 == second) {
                lastAnimation = createMinuteAnimation(minute, 6, 100);
                minuteHand.startAnimation(lastAnimation);
                lastAnimation = createHourAnimation(hour, minute);
                hourHand.startAnimation(lastAnimation);
            }
        } catch (Exception e) {
        }
    }

    private final BroadcastReceiver timeChangeReceiver = new BroadcastReceiver() {
        @Override public void onReceive(Context context, Intent intent) {

            String action = intent.getAction();
            // On a time zone change, currentTime is rebuilt from a Time for the new zone's ID.
            // Each of the three actions then ends in updateTime and a redraw.
            if (action.equals(Intent.ACTION_TIMEZONE_CHANGED)) {
                String tz = intent.getStringExtra("time-zone");
                Time time = new Time(TimeZone.getTimeZone(tz).getID());
                currentTime =
                        new Date(time.year, time.month, time.monthDay, time.hour, time.minute, time.second);
            }
            updateTime();

            invalidate();
        }
    };

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_TIME_TICK);
        filter.addAction(Intent.ACTION_TIME_CHANGED);
        filter.addAction(Intent.ACTION_TIMEZONE_CHANGED);
        if (enabled) {
            // Registering with the handler delivers the broadcasts on the view's thread. The same
            // enabled check guards unregistering, so registering and unregistering stay paired.
            getContext().registerReceiver(timeChangeReceiver, filter, null, handler);
            ticker.start();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (enabled) {
            ticker.cancel();
            getContext().unregisterReceiver(timeChangeReceiver);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Each redraw, whether from the ticker or a broadcast, advances the hand animations.
        updateTime();
    }
}
