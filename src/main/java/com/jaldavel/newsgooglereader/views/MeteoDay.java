/*
 * Compound view showing one day of a forecast: the day name, a weather glyph drawn with the
 * Climacons font, and a min/max temperature range. All three constructors go through initCommon,
 * which inflates day_module_layout into this vertical LinearLayout and keeps the child views.
 * setData fills them from a MeteoPrevision and picks Celsius or Fahrenheit from a stored
 * preference.
 */
package com.jaldavel.newsgooglereader.views;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jaldavel.newsgooglereader.R;
import com.jaldavel.newsgooglereader.data.Utils;
import com.jaldavel.newsgooglereader.data.meteo.MeteoPrevision;
import com.jaldavel.newsgooglereader.data.sharedpref.NGRSharedPreference;

public class MeteoDay extends LinearLayout {
	
	private TextView mDay;
	private TextView mIcon;
	private TextView mTemp;
	private Typeface mFont;
	

	public MeteoDay(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initCommon(context);
	}
	
	public MeteoDay(Context context, AttributeSet attrs) {
		super(context, attrs);
		initCommon(context);
	}
	
	public MeteoDay(Context context) {
		super(context);
		initCommon(context);
	}
	
	private void initCommon(Context context) {
		inflate(context, R.layout.day_module_layout, this);
		setOrientation(VERTICAL);
		mDay = (TextView) findViewById(R.id.day_text);
		mIcon = (TextView) findViewById(R.id.day_icon);
		mTemp = (TextView) findViewById(R.id.day_temp);
		
		// The font is read from assets each time a view is built; createFromAsset fails if
		// Climacons.ttf is absent.
		mFont = Typeface.createFromAsset(
	        context.getAssets(), "Climacons.ttf");
		
		mIcon.setTypeface(mFont);
	}
	
	public void setData(MeteoPrevision prevision) {
		
		String temp;
		// A unit of 1 selects Fahrenheit, and any other value keeps Celsius; for example, a min of
		// 12 and a max of 20 gives "12° / 20°".
		int tempUnit = NGRSharedPreference.sharedInstance().getTempUnit(getContext());
		
		temp = prevision.getTempMinC()+"° / "+prevision.getTempMaxC()+"°";
		if(tempUnit==1) {
			temp = prevision.getTempMinF()+"° / "+prevision.getTempMaxF()+"°";
		}
		
		mDay.setText(prevision.getDayOfWeek());
		
		// The resource name is built from the weather code, so code 7 looks up "meteo_icon_7". A
		// null result, meaning no such string, falls back to the "l" glyph.
		String meteoIcon = Utils.getStringResourceByName("meteo_icon_"+prevision.getWeatherCode(), getContext());
		if(meteoIcon!=null) {
			mIcon.setText(meteoIcon);
		} else {
			mIcon.setText("l");
		}
		mTemp.setText(temp);
		
	}

}
