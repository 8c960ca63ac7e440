/*
 * Draws an analog clock face with hour, minute and second hands, reading the current time from a
 * Calendar fixed to GMT+3 and copying its fields into an android Time object. The constructor
 * loads the four drawables and sizes the dial from the screen metrics. onMeasure reports that
 * precomputed size, and onDraw centres and rotates each drawable around the middle of the view.
 * Two sources move the hands: a broadcast receiver, registered while attached, reacts to minute
 * ticks and to clock or zone changes, and a ClockTimer counting down in one-second steps
 * recomputes every angle and invalidates the view on each tick. The boundsDirty and secondChanged
 * flags, set by those updaters and by onSizeChanged, tell onDraw when to reset drawable bounds.
 */
package com.zenlator.RamadanTimes;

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
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;

import java.util.Calendar;
import java.util.TimeZone;

public class ClockView extends View {

    /**
     * Static, so it is shared by every instance; it names the zone for each Time built in the
     * constructor, onAttachedToWindow and the receiver, while every Calendar read uses the literal
     * GMT+3 instead.
     */
    public static String timeZoneId = "GMT+3";
    private Time time;

    /**
     * Counts down 10 seconds in 1-second steps, and onFinish restarts it, so it ticks about once a
     * second until cancelled; onAttachedToWindow starts it and onDetachedFromWindow cancels it.
     */
    ClockTimer tickTimer = new ClockTimer(10000, 1000);

    Calendar calendar;

    Context context;

    private Drawable faceDrawable;
    private Drawable hourHandDrawable;
    private Drawable minuteHandDrawable;
    private Drawable secondHandDrawable;
    private int faceWidth;
    private int faceHeight;
    /**
     * Fractional hour and minute values: 3:30:00 gives minutes 30.0 and hours 3.5, which onDraw
     * turns into an hour hand at 105 degrees.
     */
    private float hours;
    private float minutes;
    private boolean receiverRegistered;
    private final Handler handler = new Handler();
    /**
     * Set whenever the time or the size changes; onDraw clears it and resets the dial, hour and
     * minute hand bounds only on that frame.
     */
    private boolean boundsDirty;
    /**
     * Copies of the size given to setMeasuredDimension; onDraw centres on half of these values.
     */
    private int measuredWidth;
    private int measuredHeight;
    /**
     * Written by updateScale and static, so the last constructed view sets them for all instances;
     * onMeasure uses them directly as the view's width and height.
     */
    private static double dialHalfWidth;
    private static double dialHalfHeight;

    /**
     * Set on each ClockTimer tick and cleared by onDraw, which resets the second hand bounds only
     * on that frame.
     */
    boolean secondChanged = false;

    /**
     * Second hand rotation in degrees, s * 6, so 15 seconds gives 90.
     */
    float secondAngle = 0;

    public ClockView(final Context context, final AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ClockView(final Context context, final AttributeSet attrs,
                     final int defStyle) {
        super(context, attrs, defStyle);
        final Resources r = context.getResources();
        // The styled attributes are obtained and recycled at once, and no value is read from them.
        context.obtainStyledAttributes(attrs,
                R.styleable.AnalogClock, defStyle, 0).recycle();

        this.context = context;


        faceDrawable = r.getDrawable(R.drawable.clock_face);
        hourHandDrawable = r.getDrawable(R.drawable.timing_clock_hour_hand);
        minuteHandDrawable = r.getDrawable(R.drawable.timing_clock_minute_hand);
        secondHandDrawable = r.getDrawable(R.drawable.timing_clock_second_hand);

        // Calendar.HOUR is the 12-hour field (0 to 11) and Calendar.MONTH is zero based, as Time's
        // month is; the hand maths divides hours by 12.
        calendar = Calendar.getInstance(TimeZone.getTimeZone("GMT+3"));
        time = new Time(TimeZone.getTimeZone(timeZoneId).getID());
        time.set(calendar.get(Calendar.SECOND), calendar.get(Calendar.MINUTE), calendar.get(Calendar.HOUR),
                calendar.get(Calendar.DATE), calendar.get(Calendar.MONTH), calendar.get(Calendar.YEAR));

        // Must be read before updateScale, which divides the display width by faceWidth.
        faceWidth = faceDrawable.getIntrinsicWidth();
        faceHeight = faceDrawable.getIntrinsicHeight();

        // Determine the dial size from the screen size
        updateScale(this.context);
    }


    /**
     * Sizes the dial from the whole display, not from the parent layout: for an aspect ratio up to
     * 2.0 the face is scaled to the display width, and above that the height is divided by a fixed
     * 400. Example: a 1080x1920 display (aspect 0.5625) with a 540 px face gives scale 2.0, so a
     * half width of 540, then 459 after the 15% cut.
     */
    private void updateScale(Context context) {
        // determining screen size in pixels
        DisplayMetrics displayMetrics = new DisplayMetrics();
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        wm.getDefaultDisplay().getMetrics(displayMetrics);
        int displayWidth = displayMetrics.widthPixels;
        int displayHeight = displayMetrics.heightPixels;
        float displayAspect = (float) displayWidth / (float) displayHeight;

        float scale;
        if (displayAspect <= 2.0f) {
            // scale the dial to the screen width
            scale = ((float) displayWidth) / faceWidth;
        } else {
            // on very wide screens scale by the screen height
            scale = ((float) displayHeight) / 400.0f;
        }
        dialHalfWidth = faceWidth * scale / 2.0f;
        dialHalfHeight = faceHeight * scale / 2.0f;
        // reducing dial width and height by 15%
        dialHalfWidth = dialHalfWidth * (0.85);
        dialHalfHeight = dialHalfHeight * (0.85);
    }

    /**
     * Rereads GMT+3 time into time and derives fractional minutes and hours, e.g. 10:20:30 gives
     * minutes 20.5 and hours about 10.342. It leaves secondAngle alone and only flags bounds, so
     * the caller must invalidate to redraw.
     */
    private void updateTime() {
        calendar = Calendar.getInstance(TimeZone.getTimeZone("GMT+3"));
        time.set(calendar.get(Calendar.SECOND), calendar.get(Calendar.MINUTE), calendar.get(Calendar.HOUR),
                calendar.get(Calendar.DATE), calendar.get(Calendar.MONTH), calendar.get(Calendar.YEAR));
        minutes = time.minute + time.second / 60.0f;
        hours = time.hour + minutes / 60.0f;
        boundsDirty = true;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The flag stops a repeated attach from registering the receiver twice; passing handler
        // makes onReceive run on the thread that constructed this view.
        if (!receiverRegistered) {
            receiverRegistered = true;
            final IntentFilter filter = new IntentFilter();
            // this action fires each minute
            filter.addAction(Intent.ACTION_TIME_TICK);
            // this action fires when the time is set
            filter.addAction(Intent.ACTION_TIME_CHANGED);
            // this action fires when the time zone changes
            filter.addAction(Intent.ACTION_TIMEZONE_CHANGED);
            getContext().registerReceiver(timeReceiver, filter, null, handler);
        }

        // A fresh Time for timeZoneId is filled by updateTime, and then the per-second timer is
        // started on every attach.
        time = new Time(timeZoneId);
        updateTime();

        tickTimer.start();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (receiverRegistered) {
            // The timer is cancelled only inside the registered branch, so it stops together with
            // the receiver.
            tickTimer.cancel();
            getContext().unregisterReceiver(timeReceiver);
            receiverRegistered = false;
        }
    }


    /*broadcast receiver for time and time zone changes*/
    private final BroadcastReceiver timeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(final Context context, final Intent intent) {
            if (intent.getAction().equals(Intent.ACTION_TIMEZONE_CHANGED)) {
                final String tz = intent.getStringExtra("time-zone");
                time = new Time(TimeZone.getTimeZone(tz).getID());
            }
            // Reached for every registered action: time is rebuilt for timeZoneId, refilled by
            // updateTime, and invalidate schedules onDraw.
            time = new Time(timeZoneId);
            updateTime();
            invalidate();
        }
    };

    @Override
    protected void onDraw(final Canvas canvas) {
        super.onDraw(canvas);

        // Both flags are copied to locals and cleared up front, so each change resets bounds on
        // one frame only; later frames reuse those bounds.
        final boolean changed = boundsDirty;

        if (changed) {
            // Bounds are recalculated only when flagged.
            boundsDirty = false;
        }
        final boolean secondMoved = secondChanged;
        if (secondMoved) {
            secondChanged = false;
        }

        final int availableWidth = measuredWidth;
        final int availableHeight = measuredHeight;

        final int x = availableWidth / 2;
        final int y = availableHeight / 2;

        final Drawable dial = faceDrawable;
        final int w = dial.getIntrinsicWidth();
        final int h = dial.getIntrinsicHeight();

        boolean scaled = false;

        // When the stored size is smaller than the face's intrinsic size, the whole canvas is
        // scaled about the centre by the smaller ratio, e.g. 459x459 against a 540x540 face gives
        // 0.85. The matching restore is at the end of the method.
        if (availableWidth < w || availableHeight < h) {
            scaled = true;
            final float scale = Math.min((float) availableWidth / (float) w,
                    (float) availableHeight / (float) h);
            canvas.save();
            canvas.scale(scale, scale, x, y);
        }

        if (changed) {
            // Bounds are centred on (x, y) using integer halves, so an odd width of 101 yields
            // bounds 100 wide.
            dial.setBounds(x - (w / 2), y - (h / 2), x + (w / 2), y + (h / 2));
        }
        dial.draw(canvas);

        // Twelve hours make a full turn, 30 degrees per hour. Each hand gets its own save and
        // restore so its rotation does not carry into the next hand.
        final float hoursAngle = hours / 12.0f * 360.0f;
        canvas.save();
        canvas.rotate(hoursAngle, x, y);
        final Drawable hourHand = hourHandDrawable;
        if (changed) {
            final int w2 = hourHand.getIntrinsicWidth();
            final int h2 = hourHand.getIntrinsicHeight();
            hourHand.setBounds(x - (w2 / 2), y - (h2 / 2), x + (w2 / 2), y
                    + (h2 / 2));
        }
        hourHand.draw(canvas);
        canvas.restore();

        // Sixty minutes make a full turn, 6 degrees per minute, e.g. 20.5 minutes is 123 degrees.
        final float minutesAngle = minutes / 60.0f * 360.0f;
        canvas.save();
        canvas.rotate(minutesAngle, x, y);
        final Drawable minuteHand = minuteHandDrawable;
        if (changed) {
            final int w3 = minuteHand.getIntrinsicWidth();
            final int h3 = minuteHand.getIntrinsicHeight();
            minuteHand.setBounds(x - (w3 / 2), y - (h3 / 2), x + (w3 / 2), y
                    + (h3 / 2));
        }
        minuteHand.draw(canvas);
        canvas.restore();


        // second hand

        canvas.save();
        // The second hand angle comes from ClockTimer, not from the time fields, and its bounds
        // are reset only on the first frame after a tick.
        canvas.rotate(secondAngle, x, y);
        if (secondMoved) {
            final int w1 = secondHandDrawable.getIntrinsicWidth();
            final int h1 = secondHandDrawable.getIntrinsicHeight();
            secondHandDrawable.setBounds(x - (w1 / 2), y - (h1 / 2), x + (w1 / 2), y
                    + (h1 / 2));
        }

        secondHandDrawable.draw(canvas);
        canvas.restore();

        // Undoes the scale saved above, and only when it was applied, keeping saves and restores
        // balanced.
        if (scaled) {
            canvas.restore();
        }

    }

    @Override
    protected void onMeasure(final int widthMeasureSpec,
                             final int heightMeasureSpec) {
        final int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        final int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        final int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        final int heightSize = MeasureSpec.getSize(heightMeasureSpec);

        // default scale factors
        float sx = 1.0f;
        float sy = 1.0f;

        // A factor drops below 1 only when a bounded spec is smaller than the face, e.g. 270
        // available against a 540 face gives 0.5.
        if (widthMode != MeasureSpec.UNSPECIFIED) {
            if (widthSize < faceWidth) {
                sx = widthSize / (float) faceWidth;
            }
        }
        if (heightMode != MeasureSpec.UNSPECIFIED) {
            if (heightSize < faceHeight) {
                sy = heightSize / (float) faceHeight;
            }
        }

        float scale = Math.min(sx, sy);

        // The reported size is the dial half-size from updateScale cast to int, e.g. 459.85
        // becomes 459, whatever the measure specs allow.
        int width = (int) dialHalfWidth;
        int height = (int) dialHalfHeight;

        measuredWidth = width;
        measuredHeight = height;

        setMeasuredDimension(width, height);
    }

    @Override
    protected void onSizeChanged(final int w, final int h, final int oldw,
                                 final int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Makes the next onDraw recompute dial and hand bounds for the new size.
        boundsDirty = true;
    }

    /**
     * Drives the per-second update; as an inner class it writes the enclosing view's time fields
     * and flags directly.
     */
    public class ClockTimer extends CountDownTimer {


        public ClockTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            // Restarts the same timer when its 10 seconds run out, so ticks continue until cancel
            // is called.
            tickTimer.start();
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Same reading as updateTime plus the second hand angle, e.g. 45 seconds gives 270.
            // secondChanged is set before invalidate so the next onDraw resets the second hand
            // bounds.
            calendar = Calendar.getInstance(TimeZone.getTimeZone("GMT+3"));
            time.set(calendar.get(Calendar.SECOND), calendar.get(Calendar.MINUTE), calendar.get(Calendar.HOUR),
                    calendar.get(Calendar.DATE), calendar.get(Calendar.MONTH), calendar.get(Calendar.YEAR));
            int h = time.hour;
            int m = time.minute;
            int s = time.second;
            minutes = m + s / 60.0f;
            hours = h + minutes / 60.0f;
            secondAngle = s * 6;
            secondChanged = true;
            invalidate();
        }
    }

}
