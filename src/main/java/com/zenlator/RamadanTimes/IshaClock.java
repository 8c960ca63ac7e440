/*
 * Draws an analog dial whose hands point at a fixed time of day taken from per-month string arrays
 * in resources, indexed by today's day of month. The constructor picks today's entry, stores it in
 * Live.ishaTime, parses it into hour and minute, and sizes the view from the screen metrics. While
 * attached and not in preview, a self-restarting countdown timer invalidates the view once per
 * second. onDraw scales the dial to fit the measured size and rotates each hand around the centre.
 */
package com.zenlator.RamadanTimes;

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
import android.view.Display;
import android.view.View;
import android.view.WindowManager;

import java.util.Calendar;

public class IshaClock extends View {

	
	private final Handler tickHandler = new Handler();
	/**
	 * Half the screen-derived face size times 0.85, computed in computeScale and used directly as
	 * the measured width and height.
	 */
	double faceHeight=0,faceWidth=0;
	private String[] timesJanuary;
	private String[] timesFebruary;
	private String[] timesMarch;
	private String[] timesApril;
	private String[] timesMay;
	private String[] timesJune;
	private String[] timesJuly;
	private String[] timesAugust;
	private String[] timesSeptember;
	private String[] timesOctober;
	private String[] timesNovember;
	private String[] timesDecember;
	private double scaleFactor;
	Calendar calendar;
	private String todayTime;
	int month,dayOfMonth;

	/**
	 * Passed to drawHand on each draw; onTick resets it to 0.
	 */
	float tickAngle = 0;
	boolean tickPending = false;

	/**
	 * Counts down 10 s in 1 s ticks. onFinish restarts it, so ticks continue until
	 * onDetachedFromWindow cancels it.
	 */
	TickTimer ticker = new TickTimer(10000, 1000);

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
			// The hand angles come from the hour and minute fields, which only setTime changes.
			// This redraw therefore repaints the hands at the same positions.
			time.setToNow();
			tickAngle = 0;

			tickPending = true;
			invalidate();
		}
	}
	
	private boolean receiverRegistered;
	private boolean isPreview;
	private Context context;
	private boolean  redrawPending;

	private Drawable faceDrawable;
	private Drawable hourHand;
	private Drawable minuteHand;

	private Time time;

	private int faceIntrinsicWidth;
	private int faceIntrinsicHeight;
    
	private int measuredWidth;
	private int measuredHeight;

	private float minute;
	private float hour;
	

	public IshaClock(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public IshaClock(Context context, AttributeSet attrs,int defStyle) {
		super(context, attrs, defStyle);

		Resources resources = context.getResources();
		// The styled attributes are obtained and recycled at once, without any value being read
		// from them.
		context.obtainStyledAttributes(attrs,
				R.styleable.AnalogClock, defStyle, 0).recycle();
		
		timesJanuary = getResources().getStringArray(R.array.January);
		timesFebruary = getResources().getStringArray(R.array.February);
		timesMarch = getResources().getStringArray(R.array.March);
		timesApril = getResources().getStringArray(R.array.April);
		timesMay = getResources().getStringArray(R.array.May);
		timesJune = getResources().getStringArray(R.array.June);
		timesJuly = getResources().getStringArray(R.array.July);
		timesAugust = getResources().getStringArray(R.array.August);
		timesSeptember = getResources().getStringArray(R.array.September);
		timesOctober = getResources().getStringArray(R.array.October);
		timesNovember = getResources().getStringArray(R.array.November);
		timesDecember = getResources().getStringArray(R.array.December);
		
		 calendar = Calendar.getInstance();
	     // Calendar.MONTH is zero-based, so 0 selects January and 11 December.
	     month=calendar.get(Calendar.MONTH);
	     dayOfMonth=calendar.get(Calendar.DAY_OF_MONTH);
		
		 if(month==0)
		 {
			 // Days are 1-based and arrays 0-based, so 5 March reads timesMarch[4]. Each month's
			 // array needs at least as many entries as that month has days, or the lookup throws.
			 todayTime=timesJanuary[dayOfMonth-1];		 
		 }
		 else if(month==1)
		 {
			 todayTime=timesFebruary[dayOfMonth-1];	
		 }
		 else if(month==2)
		 {
			 todayTime=timesMarch[dayOfMonth-1];	
		 }
		 else if(month==3)
		 {
			 todayTime=timesApril[dayOfMonth-1];	
		 }
		 else if(month==4)
		 {
			 todayTime=timesMay[dayOfMonth-1];	
		 }
		 else if(month==5)
		 {
			 todayTime=timesJune[dayOfMonth-1];	
		 }
		 else if(month==6)
		 {
			 todayTime=timesJuly[dayOfMonth-1];	
		 }
		 else if(month==7)
		 {
			 todayTime=timesAugust[dayOfMonth-1];	
		 }
		 else if(month==8)
		 {
			 todayTime=timesSeptember[dayOfMonth-1];	
		 }
		 else if(month==9)
		 {
			 todayTime=timesOctober[dayOfMonth-1];	
		 }
		 else if(month==10)
		 {
			 todayTime=timesNovember[dayOfMonth-1];	
		 }
		 else if(month==11)
		 {
			 todayTime=timesDecember[dayOfMonth-1];	
		 }
		 Live.ishaTime=todayTime;
		
		String ishaTime=todayTime;
		// Expects "h:m:s" with at least three colon-separated numeric parts. Fewer parts or a
		// non-number throws, and the view fails to construct. The seconds are parsed but setTime
		// ignores them.
		String[] parts = ishaTime.split(":");
		
		int hour = Integer.parseInt(parts[0].trim());
		int minute = Integer.parseInt(parts[1].trim()); 
		int second = Integer.parseInt(parts[2].trim());
		
		setTime(hour,minute,second);
		
		// A numeric tag of "0" makes this a preview, which never starts the ticker. Any other
		// number does not. With no tag, isPreview keeps its default false.
		if (getTag() != null) {
			String tag = (String) getTag();
			int j = Integer.parseInt(tag);
			if (j == 0) {
				isPreview = true;
			} else {
				isPreview = false;
			}
		}

		this.context = context;
		faceDrawable= resources.getDrawable(R.drawable.isha_clock_face);
		hourHand = resources.getDrawable(R.drawable.hour_hand);
		minuteHand= resources.getDrawable(R.drawable.min_hand);
		time = new Time();

		faceIntrinsicWidth = faceDrawable.getIntrinsicWidth();
		faceIntrinsicHeight = faceDrawable.getIntrinsicHeight();		
		
		computeScale(context);
	}
	
	private void computeScale(Context context) {
        DisplayMetrics dm = new DisplayMetrics();

        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        display.getMetrics(dm);

        int screenWidth = dm.widthPixels;
        int screenHeight = dm.heightPixels;

        // For phone-shaped screens (ratio ≤ 2), scaleWidth makes the face as wide as the screen.
        // The final width is then screenWidth / 2 × 0.85, so a 1080-pixel-wide screen gives 459
        // pixels whatever the drawable's size. Height keeps the face's aspect ratio.
        float ratio = (float) screenWidth / (float) screenHeight;
        float scaleWidth;

        if (ratio <= 2f) {
            scaleWidth = (float) screenWidth / (float) faceIntrinsicWidth;
        } else {
            scaleWidth = (float) screenHeight / 400f;
        }
        scaleFactor=0.85;
        faceWidth=(double) (faceIntrinsicWidth * scaleWidth) / 2 * scaleFactor;
        faceHeight=(double) (faceIntrinsicHeight * scaleWidth) / 2 * scaleFactor;
    }

	private void setTime(int hour, int minute, int second) {
		this.minute =minute;
		// The hour carries the minute fraction so the hour hand sits between marks. For example,
		// 19:30 gives 19.5, which onDraw turns into 585°, the same as 225°, the half-past-six
		// position.
		this.hour = hour+ (minute / (float)60);

		redrawPending = true;
	}
	
	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();

		if (!receiverRegistered) {
			receiverRegistered = true;
			IntentFilter filter = new IntentFilter();
			filter.addAction(Intent.ACTION_TIME_TICK);
			filter.addAction(Intent.ACTION_TIME_CHANGED);
			filter.addAction(Intent.ACTION_TIMEZONE_CHANGED);
		}

		time = new Time();

		if (!isPreview) {
			// Each attach starts the ticker, and onDetachedFromWindow cancels it only when
			// receiverRegistered is true, which the block above sets.
			ticker.start();
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		if (receiverRegistered) {
			ticker.cancel();
			receiverRegistered = false;
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		// Bounds are recomputed only after setTime or a size change; otherwise the drawables keep
		// their previous bounds.
		boolean changed = redrawPending;
		redrawPending=false;

		if (tickPending) {
			tickPending = false;
		}

		int availableWidth = measuredWidth;
		int availableHeight = measuredHeight;

		int x = availableWidth / 2;
		int y = availableHeight / 2;

		Drawable dial = faceDrawable;
		
		int w = dial.getIntrinsicWidth();
		int h = dial.getIntrinsicHeight();

		boolean scaled = false;

		// When the measured box is smaller than the face drawable, the canvas is scaled by the
		// tighter ratio around the centre. For example, a 459-pixel box with a 540-pixel face
		// gives 0.85.
		if (availableWidth < w || availableHeight < h) {
			scaled = true;
			float scale = Math.min((float) availableWidth / (float) w,(float) availableHeight / (float) h);
			canvas.save();
			canvas.scale(scale, scale, x, y);
		}

		//Start of Isha Clock
		if (changed) {
			dial.setBounds(x - (w / 2), y - (h / 2), x + (w / 2), y + (h / 2));
		}

		dial.draw(canvas);
		// Each hand is drawn inside its own save/restore, so the hour rotation does not add to the
		// minute rotation.
		canvas.save();
		float hoursRotation =hour / 12.0f * 360.0f;
		canvas.rotate(hoursRotation, x, y);
		drawHand(canvas, changed,hourHand,tickAngle,x,y);
		canvas.restore();

		canvas.save();
		float minutesRotation =minute / 60.0f * 360.0f;
		canvas.rotate(minutesRotation, x, y);
		drawHand(canvas, changed,minuteHand,tickAngle,x,y);
		canvas.restore();
		//End of Isha Clock

		canvas.save();		

		if (scaled) {
			canvas.restore();

		}
	}

	private void drawHand(Canvas canvas, boolean changed, Drawable d,float rotation,int x,int y) {
		if (changed) {
			int intrinsicWidth = d.getIntrinsicWidth();
	        int intrinsicHeight = d.getIntrinsicHeight();
	        // The hand drawable is centred on the dial centre, so the rotation pivots around the
	        // middle of the hand image.
	        d.setBounds( x- (intrinsicWidth/2),y- ( intrinsicHeight/2),x + (intrinsicWidth/2),y+ (intrinsicHeight/2) );
		       
		}
		d.draw(canvas);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

		int widthMode = MeasureSpec.getMode(widthMeasureSpec);
		int widthSize = MeasureSpec.getSize(widthMeasureSpec);
		int heightMode = MeasureSpec.getMode(heightMeasureSpec);
		int heightSize = MeasureSpec.getSize(heightMeasureSpec);

		float widthScale = 1.0f;
		float heightScale = 1.0f;

		if (widthMode != MeasureSpec.UNSPECIFIED && widthSize < faceIntrinsicWidth) {
			widthScale = (float) widthSize / (float) faceIntrinsicWidth;
		}

		if (heightMode != MeasureSpec.UNSPECIFIED&& heightSize < faceIntrinsicHeight) {
			heightScale = (float) heightSize / (float) faceIntrinsicHeight;
		}

		float scale = Math.min(widthScale, heightScale);
		// The final size comes from faceWidth and faceHeight as set by computeScale, not from the
		// parent's measure spec.
		int width = (int) faceWidth;
        int heigth = (int) faceHeight;
        measuredWidth = width;
        measuredHeight = heigth;
        setMeasuredDimension(width, heigth);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// Marks the next onDraw to recompute bounds around the new centre.
		redrawPending = true;
	}

}
