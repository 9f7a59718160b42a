/*
 * Shows a full-width dialog anchored to the bottom of the screen, holding a WidgetDatePicker that
 * picks either a date or an hour and minute, and a date can be switched between solar and lunar
 * calendars. show(Activity) drives everything: it inflates the layout and builds the picker, wires
 * the tab and button listeners, shows the dialog, then widens its window. Time mode and the OK
 * button's label are read while the views are built, so they take effect only when set before
 * show(Activity). The OK button records the picker's date string and notifies the listener but
 * does not close the dialog.
 */
package com.eldevan.common.widget.datetimepicker;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.eldevan.common.R;

import java.util.Calendar;

/**
 *    date selector general . 
 *    
 */
public class DialogDatePicker extends Dialog {
	
	/**
	 * Callback fired when OK is pressed; it carries no data, so the receiver reads dateString or
	 * getDateString() from the dialog.
	 */
	public interface OnClickOKListener {
		public void onClickOkListener();
	}
	
	private final Context mContext;

	private LinearLayout linear_calendar;

	private TextView tv_solar;

	private TextView tv_lunar;

	private TextView tv_tipInfo;

	private LinearLayout container;

	private WidgetDatePicker datepicker;

	private Button btn_cancel;

	private Button btn_OK;

	/**
	 * Filled from the picker only when OK is pressed and null until then, unlike getDateString(),
	 * which reads the picker live.
	 */
	public String dateString;
	
	/**
	 * Read once in findViewsById: true builds an hour/minute picker and hides the calendar tabs.
	 */
	private boolean typeForTime=false;
	//calendar type
	private boolean isSolar=true;

	private OnClickOKListener listener;

	/**
	 * Custom OK label; null keeps the layout's own text.
	 */
	private String btn_OK_str;

	public DialogDatePicker(Context context) {
		super(context, R.style.MyDialog);
		mContext=context;
	}

	/**
	 *     build with the given theme.
	 * @param context
	 * @param theme
	 */
	public DialogDatePicker(Context context, int theme) {
		super(context, theme);
		mContext=context;
	}

	/**
	 *    show the hour selector .
	 */
	public void setTypeForTime(){
		this.typeForTime=true;
	}
	
	/**
	 * Rebuilds the whole content view each time it runs, replacing any earlier picker, so a
	 * repeated show(Activity) starts again from the current date or time.
	 */
	private void findViewsById() {

 		View dialogview = LayoutInflater.from(mContext).inflate(R.layout.date_picker_dialog, null);
		setContentView(dialogview);
		setCanceledOnTouchOutside(true); // touching outside the window dismisses the dialog

		tv_tipInfo = (TextView) dialogview.findViewById(R.id.tv_tipInfo);
		linear_calendar = (LinearLayout) dialogview.findViewById(R.id.linear_calendar);

		
		tv_solar = (TextView) dialogview.findViewById(R.id.tv_solar);
		tv_lunar = (TextView) dialogview.findViewById(R.id.tv_lunar);
		tv_solar.setTextColor(Color.BLACK);
		tv_solar.setBackgroundColor(Color.WHITE);
		tv_lunar.setTextColor(Color.WHITE);
		tv_lunar.setBackgroundColor(Color.TRANSPARENT);
		isSolar = true; // a new picker opens on today's solar date

		container = (LinearLayout) dialogview.findViewById(R.id.container);

		Calendar c = Calendar.getInstance();
		int year = c.get(Calendar.YEAR);
		int month = c.get(Calendar.MONTH);
		int day = c.get(Calendar.DATE);
		
		int hour = c.get(Calendar.HOUR_OF_DAY);
		int minute = c.get(Calendar.MINUTE);
		
		// common datetime picker or general
		LayoutInflater inflater = LayoutInflater.from(mContext);
		View datepickerview =inflater.inflate(R.layout.widget_date_picker, null);
		datepicker = new WidgetDatePicker(mContext,datepickerview);
		
		datepicker.screenWidth = mContext.getApplicationContext().getResources().getDisplayMetrics().widthPixels;
		
		if(!typeForTime){
		   // Calendar.MONTH is zero-based, so in March month is 2 and the picker receives that
		   // zero-based value.
		   datepicker.initDateTimePicker(year, month, day,isSolar);
		}else{
		   datepicker.initTimePicker(hour, minute, false);  // 12 hours
		   tv_tipInfo.setText(R.string.selectTime);
		   linear_calendar.setVisibility(View.GONE);
		}
		
		container.addView(datepickerview,ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT);

		btn_cancel = (Button) dialogview.findViewById(R.id.btn_cancel);
		btn_OK = (Button) dialogview.findViewById(R.id.btn_OK);
		// Only overrides the label when setOnClickOKListener was called before show(Activity).
		if (btn_OK_str != null) {
			btn_OK.setText(btn_OK_str);
		}
	}


	private void setListener() {

		// lunar and solar convert
		tv_solar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The guard makes a tap on the tab already selected do nothing, so the date is
				// never converted twice in a row.
				if (!isSolar) {
					tv_solar.setTextColor(Color.BLACK);
					tv_solar.setBackgroundColor(Color.WHITE);
					tv_lunar.setTextColor(Color.WHITE);
					tv_lunar.setBackgroundColor(Color.TRANSPARENT);
					lunarToSolar();

					// Flipped after the conversion; the conversion reads only the picker, not this
					// flag.
					isSolar = !isSolar;
				}
			}
		});
		
		tv_lunar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (isSolar) {
					tv_lunar.setTextColor(Color.BLACK);
					tv_lunar.setBackgroundColor(Color.WHITE);
					tv_solar.setTextColor(Color.WHITE);
					tv_solar.setBackgroundColor(Color.TRANSPARENT);
					solarToLunar();
					isSolar = !isSolar;
				}
			}
		});
		
        // cancel and ok buttons
		btn_cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				DialogDatePicker.this.dismiss();
			}
		});
		
		btn_OK.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The dialog stays open after OK; the listener or caller must dismiss it.
				dateString = datepicker.getDate();

				if(listener!=null){
				  listener.onClickOkListener();
				}
				
			}
		});

	}

	/**
	 * Index 3 equal to 1 marks a leap month, which is moved one month up before the 1-based month
	 * is made zero-based for the picker; e.g. leap month 4 becomes 5, and 4 is passed.
	 */
	private void solarToLunar(){   // convert from Gregorian calendar to Nong Li Calendar
		int[] lunarDate=LunarSolar.solarToLunar(datepicker.getYear(), datepicker.getMonth(), datepicker.getDay());   
		if(lunarDate[3]==1){
			lunarDate[1]+=1;    // correct leap month
		}
		datepicker.initDateTimePicker(lunarDate[0], lunarDate[1]-1, lunarDate[2],false);	
	}
	
	private void lunarToSolar(){// convert from Nong Li Calendar to Gregorian calendar 
		// Passes false as the last argument and lowers the returned month by one before
		// reinitialising the picker in solar mode.
		int[] solarDate=LunarSolar.lunarToSolar(datepicker.getYear(), datepicker.getMonth(), datepicker.getDay(),false);   
		datepicker.initDateTimePicker(solarDate[0], solarDate[1]-1, solarDate[2],true);	
	}
	
	/**
	 * Order matters: the views must exist before listeners are attached to them, and the window
	 * attributes are changed after show().
	 */
	public void show(Activity act){
		findViewsById();
		setListener();
		show();
		setDialogWidth(this, act);  //set dialog width .
	}

	
	
	/**
	 * Sets the window's width to the display's full width and anchors it to the bottom; the height
	 * is left as the layout gives it.
	 */
	private void setDialogWidth(Dialog dialog, Activity act) {
		// Get the window manager of the application 
		WindowManager windowManager = act.getWindowManager();
		Display display = windowManager.getDefaultDisplay(); // get the width and the height of the screen. 				
		WindowManager.LayoutParams lp = dialog.getWindow().getAttributes(); // Set the width,the height of the dialog 
		lp.width = display.getWidth(); //设置宽度
		// Anchors the dialog to the bottom of the display.
		lp.gravity = Gravity.BOTTOM;
		dialog.getWindow().setAttributes(lp);		
	}
	
	
	/**
	 * Reads the picker live; throws NullPointerException if show(Activity) has not run, as
	 * datepicker is only created there.
	 */
	public String getDateString(){
		return datepicker.getDate();
	}
	
	/**
	 * The listener is read when OK is clicked, but the label is applied only by a later
	 * show(Activity).
	 */
	public void setOnClickOKListener(String btn_str, OnClickOKListener onClickOKListener) {
		btn_OK_str=btn_str;
		listener=onClickOKListener;
	}

}
