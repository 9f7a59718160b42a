/*
 * Embeds a WidgetDatePicker in a LinearLayout inflated from its own layout, picking either a date
 * with solar/lunar tabs or an hour and minute. The constructors only inflate; one of the
 * setTypeForDate or setTypeForTime overloads must run before any getter, because each calls
 * initView to build the picker and then setListener to wire the tabs. A Handler given through
 * setHandler is handed to the picker inside initView, so it must be set before those calls. Every
 * rebuild resets the tabs and the isSolar flag to solar.
 */
package com.eldevan.common.widget.datetimepicker;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.eldevan.common.R;

import java.util.Calendar;

/**
 *    general date/time picker with solar and lunar calendar switch.
 */
public class GeneralDateTimePicker extends LinearLayout {

	/**
	 * container of the date/time picker.
	 */
	private LinearLayout containerForDateTime;

	/**
	 *    picker selector
	 */
	private WidgetDatePicker datepicker;

	/**
	 * Title row, shown only in date mode.
	 */
	private LinearLayout linear_title;

	
	private LinearLayout linear_title_calendar;
	
	/**
	 * Solar
	 */
	private TextView title_solar;

	/**
	 * Lunar
	 */
	private TextView title_lunar;

	private TextView title_tipInfo;

	
	/**
	 * Chooses between initDateTimePicker and initTimePicker on the next initView.
	 */
	private boolean typeForTime=false;
	//the flag of Lunar and Solar
	private boolean isSolar=true;

	// the time mode when typeForTime: true is 24Hour, false is 12Hour
	private boolean mIs24Hour;
	
	
	/**
	 * pass the msg
	 */
	private Handler handler;
	private final Context mContext;

	public static int DataChanged=100;
	
	/**
	 * Each constructor only inflates the layout into this view; child views are looked up later in
	 * initView.
	 */
	public GeneralDateTimePicker(Context context) {
		super(context);
		LayoutInflater.from(context).inflate(R.layout.datetime_picker_general, this);
		mContext=context;
	}
	
	public GeneralDateTimePicker(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.datetime_picker_general, this);
		mContext = context;
	}

	@SuppressLint("NewApi")
	public GeneralDateTimePicker(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		LayoutInflater.from(context).inflate(R.layout.datetime_picker_general, this);
		mContext=context;
	}
	
	/**
	 * pass the seleted message.
	 * @param handler
	 */
	public void setHandler(Handler handler){
	   // Used only when initView runs; a handler set after a setTypeFor* call reaches no picker
	   // until the next such call.
	   this.handler=handler;	
	}
	
	// in time mode month and day carry hour and minute
	@SuppressLint("InlinedApi")
	private void initView(int year,int month,int day) {
		
		// Replaces whatever layout params the parent gave, fixing width to match parent and height
		// to wrap content on every rebuild.
		this.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		
		linear_title=(LinearLayout)findViewById(R.id.linear_title);
		title_tipInfo= (TextView)findViewById(R.id.title_tipInfo);
		linear_title_calendar=(LinearLayout)findViewById(R.id.linear_title_calendar);
		
		title_solar = (TextView)findViewById(R.id.title_solar);
		title_lunar = (TextView)findViewById(R.id.title_lunar);
		containerForDateTime=(LinearLayout)findViewById(R.id.containerForDateTime);

		title_solar.setTextColor(Color.BLACK);
		title_solar.setBackgroundColor(Color.WHITE);
		title_lunar.setTextColor(Color.WHITE);
		title_lunar.setBackgroundColor(Color.TRANSPARENT);
		isSolar = true; // the tabs above show solar

		// time select
		LayoutInflater inflater = LayoutInflater.from(mContext);
		// Each setTypeFor* call inflates a new picker, which replaces the one in the container.
		View datepickerview = inflater.inflate(R.layout.widget_date_picker, null);
		datepicker = new WidgetDatePicker(mContext,datepickerview);
		datepicker.screenWidth = mContext.getApplicationContext().getResources().getDisplayMetrics().widthPixels;
		// The handler is still null here if setHandler was not called first.
		datepicker.setHandler(handler);
		if(!typeForTime){
		    // Month is zero-based here, as setTypeForDate() passes Calendar.MONTH unchanged; e.g.
		    // March arrives as 2.
		    datepicker.initDateTimePicker(year, month, day,isSolar);
		    linear_title.setVisibility(VISIBLE);
		}else{
		    datepicker.initTimePicker(month, day, mIs24Hour);
		    linear_title.setVisibility(GONE);
		}
		
		containerForDateTime.removeAllViews();
		containerForDateTime.addView(datepickerview,LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT);
	}


	/**
	 * setOnClickListener replaces any earlier listener, so calling this after each setTypeFor*
	 * does not stack handlers.
	 */
	private void setListener() {

		// lunar and solarTime convert
		title_solar.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Acts only when switching modes: the picker's lunar date is converted to solar
				// before the flag flips.
				if (!isSolar) {
					title_solar.setTextColor(Color.BLACK);
					title_solar.setBackgroundColor(Color.WHITE);
					title_lunar.setTextColor(Color.WHITE);
					title_lunar.setBackgroundColor(Color.TRANSPARENT);
					lunarToSolar();

					isSolar = !isSolar;
				}
			}
		});
		
		title_lunar.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (isSolar) {
					title_lunar.setTextColor(Color.BLACK);
					title_lunar.setBackgroundColor(Color.WHITE);
					title_solar.setTextColor(Color.WHITE);
					title_solar.setBackgroundColor(Color.TRANSPARENT);

					solarToLunar();
					isSolar = !isSolar;
				}
			}
		});
	
	}

	/**
	 * Index 3 equal to 1 marks a leap month, which is moved one month up; then the 1-based month
	 * is made zero-based for the picker, e.g. leap month 6 becomes 7 and 6 is passed.
	 */
	private void solarToLunar(){ // from Solar to lunar
		int[] lunarDate=LunarSolar.solarToLunar(datepicker.getYear(), datepicker.getMonth(), datepicker.getDay());   
		if(lunarDate[3]==1){
			lunarDate[1]+=1;  // correct leap month
		}
		datepicker.initDateTimePicker(lunarDate[0], lunarDate[1]-1, lunarDate[2],false);	
	}
	
	private void lunarToSolar(){// from lunar to solar
		// The leap argument is false; the returned 1-based month is lowered by one for the picker,
		// e.g. 8 becomes 7.
		int[] solarDate=LunarSolar.lunarToSolar(datepicker.getYear(), datepicker.getMonth(), datepicker.getDay(),false);   
		datepicker.initDateTimePicker(solarDate[0], solarDate[1]-1, solarDate[2],true);	
	}
	
	/**
	 * set time type with the current time
	 * @param is24Hour
	 */
	public void setTypeForTime(boolean is24Hour){
		// Takes the current hour in 0–23 form and the minute, whatever is24Hour says about
		// display.
		Calendar c = Calendar.getInstance();
		int hour = c.get(Calendar.HOUR_OF_DAY);
		int minute = c.get(Calendar.MINUTE);
		typeForTime = true;
		mIs24Hour=is24Hour;
		// 0 fills the year slot, which initView never reads in time mode.
		initView(0,hour, minute);
		
		setListener();
	}
	
	/**
	 * set time type
	 * @param hour
	 * @param minute
	 * @param is24Hour
	 */
    public void setTypeForTime(int hour, int minute, boolean is24Hour) {
		typeForTime = true;
		mIs24Hour = is24Hour;
	    // Hour and minute are not range-checked here; they go straight to initTimePicker.
	    initView(0, hour, minute);
		setListener();
	}

	/**
	 *    date type with today's date
	 */
	public void setTypeForDate(){
		Calendar c = Calendar.getInstance();
		int year = c.get(Calendar.YEAR);
		int month = c.get(Calendar.MONTH);
		int day = c.get(Calendar.DATE);

		typeForTime = false;
		initView(year, month, day);
		setListener();
	}
	

	/**
	 * Month should follow the same zero-based convention as the no-argument setTypeForDate(),
	 * since both feed initDateTimePicker directly.
	 */
	public void setTypeForDate(int year, int month, int day){
		typeForTime = false;
		initView(year, month, day);
		setListener();
	}

	/**
	 * Returns {year, month, day}: in solar mode the picker's own values, in lunar mode whatever
	 * LunarSolar.lunarToSolar returns for them with the leap argument false, which replaces the
	 * fresh three-slot array.
	 */
	public int[] getSolarDateAarry(){
		int[] date=new int[3];
		int year=datepicker.getYear();
		int month=datepicker.getMonth();
		int day=datepicker.getDay();
		
		if(!isSolar){  
			date=LunarSolar.lunarToSolar(year,month,day,false);
		}else{
			date[0]=year;
			date[1]=month;
			date[2]=day;
		}
		
		return date;
	}
	
	// year
	public int getYear(){
		// Like every getter here, throws NullPointerException until a setTypeFor* call has created
		// the picker; in lunar mode it returns the lunar value.
		return datepicker.getYear();
	}
	
	public int getMonth(){
		return datepicker.getMonth();
	}	
	
	public int getDay(){
		return datepicker.getDay();
	}
	
	public int getHour() {
		return datepicker.getHour();
	}

	public int getMinute() {
		return datepicker.getMinute();
	}
	
}
