/*
 * Draws one of two charger readouts from the shared Config state: a voltage-over-time curve
 * (screen 1) or a six-cell voltage bar chart (screen 2). It uses the device
 * Config.devs.get(Config.curDev), and Config.channel 2 selects the second data set while any other
 * value selects the first. setscreen stores the mode and calls invalidate, so the drawing happens
 * later in onDraw, which hands off to curve or cells. Layout comes from Config.start_x, end_x,
 * start_y, end_y and sect_y. curve also writes Config.max_y and min_y, so anything else reading
 * them sees the scale of the last drawn curve.
 */
package com.dorbero.chargemastewifi;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;

public class graphicview extends View{

	/**
	 * Drawing mode: 1 draws the curve, 2 the cell bars, and any other value, including the initial
	 * 0, draws nothing.
	 */
	private int screen=0;
	private Paint mPaint=new Paint();
	private Typeface typeface;
	/**
	 * Horizontal shift in pixels for the cell bars and their value columns: 40 on displays taller
	 * than 1850 pixels, 0 otherwise.
	 */
	private int par=0;
	public graphicview(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Tall displays get larger text and shifted bars. Config.dm is read here, so it must be
		// set before this view is inflated.
		if(Config.dm.heightPixels>1850){
			mPaint.setTextSize(36);
			par=40;
		}else
			mPaint.setTextSize(26);
		
	}

	 public void setscreen(int input){
		screen=input;
		// invalidate only schedules a redraw; the new mode shows up on the next onDraw.
		invalidate();
	 }
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		mPaint.setTypeface(typeface);
		mPaint.setAntiAlias(true);
		// Each helper sets its own colors on the shared paint before every group of drawing calls.
		switch(screen){
		case 1:{
			curve(canvas);
			break;
		}
		case 2:{
			cells(canvas);
			break;
		}
		default: break;
		}
	}
					 
	private void curve(Canvas canvas) {
		if(Config.channel==2){
			// Scale in whole volts from millivolt extremes: integer division floors both, and max
			// gets one volt of headroom, e.g. 12600 and 11200 give max_y 13 and min_y 11. While
			// the max reading is not below the min, the span is at least 1, so the divisions below
			// never divide by zero.
			Config.max_y=Config.devs.get(Config.curDev).maxVoltage2/1000+1;
			Config.min_y=Config.devs.get(Config.curDev).minVoltage2/1000;
			mPaint.setColor(Color.WHITE);
			// Axis unit, time caption and the two axis lines, with the origin at (start_x, end_y).
			canvas.drawText("V", Config.start_x-8, Config.start_y-20, mPaint);
			canvas.drawText(getResources().getString(R.string.TIME), Config.end_x-20, Config.end_y+25, mPaint);
			
			canvas.drawLine(Config.start_x, Config.start_y, Config.start_x, Config.end_y, mPaint);
			canvas.drawLine(Config.start_x, Config.end_y, Config.end_x, Config.end_y, mPaint);
			// Draws sect_y+1 tick labels from max_y down to min_y, worked out in millivolts and
			// printed as volts with one truncated decimal. With sect_y 4, max 13 and min 11, tick
			// 1 is 13000-2000*1/4 = 12500, shown as 12.5. The +5 moves the baseline down so the
			// text sits near the tick height.
			for (int i=0;i<Config.sect_y+1;i++)
				canvas.drawText(String.format("%d.%d", (Config.max_y*1000-(Config.max_y-Config.min_y)*1000*i/Config.sect_y)/1000,
						(Config.max_y*1000-(Config.max_y-Config.min_y)*1000*i/Config.sect_y)%1000/100), 
						Config.start_x-55, Config.start_y+(Config.end_y-Config.start_y)*i/Config.sect_y+5, mPaint);
			mPaint.setColor(Color.GREEN);
			if(Config.devs.get(Config.curDev).volitem2>1){
				// one pixel per sample, scaled between min_y and max_y
				for(int i=0;i<Config.devs.get(Config.curDev).volitem2-1;i++){
					// Each y is end_y minus the sample's height above min_y, scaled to the plot
					// height in float math. With min 11, max 13 and a 200-pixel plot, a 12000 mV
					// sample lands 100 pixels above end_y.
					canvas.drawLine(i+Config.start_x, 
							Config.end_y-((Config.devs.get(Config.curDev).voldata2[i]/1000f-Config.min_y)*
							(Config.end_y-Config.start_y))/(Config.max_y-Config.min_y), 
							i+1+Config.start_x, Config.end_y
							-((Config.devs.get(Config.curDev).voldata2[i+1]/1000f-Config.min_y)*
							(Config.end_y-Config.start_y))/(Config.max_y-Config.min_y),
							mPaint);
				}
			}
			mPaint.setColor(Color.WHITE);
			canvas.drawText(getResources().getString(R.string.TIME_), Config.start_x-20, Config.end_y+70, mPaint);
			canvas.drawText(getResources().getString(R.string.ACT_VOL_), Config.start_x-20, Config.end_y+120, mPaint);
			mPaint.setColor(Color.GREEN);
			// Run time in seconds shown as HH:MM:SS, e.g. 3725 gives 01:02:05.
			canvas.drawText(String.format("%02d:%02d:%02d", Config.devs.get(Config.curDev).runTime2/3600,Config.devs.get(Config.curDev).runTime2%3600/60,Config.devs.get(Config.curDev).runTime2%60), 
					Config.start_x+200, Config.end_y+70, mPaint);
			// Millivolts shown as volts with three decimals built from parts: 12345 splits into
			// 12, 3 and 45, shown as 12.345V.
			canvas.drawText(String.format("%d.%d%02dV",
					Config.devs.get(Config.curDev).Voltage2/1000,Config.devs.get(Config.curDev).Voltage2%1000/100,Config.devs.get(Config.curDev).Voltage2%100), 
					Config.start_x+200, Config.end_y+120, mPaint);
		}else{
			// Same drawing as above, using the channel 1 fields.
			Config.max_y=Config.devs.get(Config.curDev).maxVoltage1/1000+1;
			Config.min_y=Config.devs.get(Config.curDev).minVoltage1/1000;
			mPaint.setColor(Color.WHITE);
			canvas.drawText("V", Config.start_x-8, Config.start_y-20, mPaint);
			canvas.drawText(getResources().getString(R.string.TIME), Config.end_x-20, Config.end_y+25, mPaint);
			
			canvas.drawLine(Config.start_x, Config.start_y, Config.start_x, Config.end_y, mPaint);
			canvas.drawLine(Config.start_x, Config.end_y, Config.end_x, Config.end_y, mPaint);
			for (int i=0;i<Config.sect_y+1;i++)
				canvas.drawText(String.format("%d.%d", (Config.max_y*1000-(Config.max_y-Config.min_y)*1000*i/Config.sect_y)/1000,
						(Config.max_y*1000-(Config.max_y-Config.min_y)*1000*i/Config.sect_y)%1000/100), 
						Config.start_x-55, Config.start_y+(Config.end_y-Config.start_y)*i/Config.sect_y+5, mPaint);
			mPaint.setColor(Color.GREEN);
			if(Config.devs.get(Config.curDev).volitem1>1){
				// one pixel per sample, scaled between min_y and max_y
				for(int i=0;i<Config.devs.get(Config.curDev).volitem1-1;i++){
					canvas.drawLine(i+Config.start_x, 
							Config.end_y-((Config.devs.get(Config.curDev).voldata1[i]/1000f-Config.min_y)*
							(Config.end_y-Config.start_y))/(Config.max_y-Config.min_y), 
							i+1+Config.start_x, Config.end_y
							-((Config.devs.get(Config.curDev).voldata1[i+1]/1000f-Config.min_y)*
							(Config.end_y-Config.start_y))/(Config.max_y-Config.min_y),
							mPaint);
				}
			}
			mPaint.setColor(Color.WHITE);
			canvas.drawText(getResources().getString(R.string.TIME_), Config.start_x-20, Config.end_y+70, mPaint);
			canvas.drawText(getResources().getString(R.string.ACT_VOL_), Config.start_x-20, Config.end_y+120, mPaint);
			mPaint.setColor(Color.GREEN);
			canvas.drawText(String.format("%02d:%02d:%02d", Config.devs.get(Config.curDev).runTime1/3600,Config.devs.get(Config.curDev).runTime1%3600/60,Config.devs.get(Config.curDev).runTime1%60), 
					Config.start_x+200, Config.end_y+70, mPaint);
			canvas.drawText(String.format("%d.%d%02dV",
					Config.devs.get(Config.curDev).Voltage1/1000,Config.devs.get(Config.curDev).Voltage1%1000/100,Config.devs.get(Config.curDev).Voltage1%100), 
					Config.start_x+200, Config.end_y+120, mPaint);
		}
	}
	
	private void cells(Canvas canvas) {
		int minv,maxv,volsum,deltavol;
		if(Config.channel==2){
			// Both extremes start at cell 0. After that, cells reading 0 add nothing to the sum
			// and never move the extremes.
			minv=Config.devs.get(Config.curDev).celldata2[0];
			maxv=Config.devs.get(Config.curDev).celldata2[0];
			volsum=0;
			for(int i=0;i<6;i++){
				volsum+=Config.devs.get(Config.curDev).celldata2[i];
				if(Config.devs.get(Config.curDev).celldata2[i]!=0){
					if(Config.devs.get(Config.curDev).celldata2[i]>maxv)
						maxv=Config.devs.get(Config.curDev).celldata2[i];
					else if(Config.devs.get(Config.curDev).celldata2[i]<minv)
						minv=Config.devs.get(Config.curDev).celldata2[i];
				}
			}
			mPaint.setColor(Color.BLUE);
			canvas.drawLine(Config.start_x, Config.end_y, Config.end_x, Config.end_y, mPaint);
			canvas.drawLine(Config.start_x, Config.start_y, Config.start_x, Config.end_y, mPaint);
			for (int i=0;i<Config.sect_y+1;i++){
				mPaint.setColor(Color.WHITE);
				// Fixed labels 5.0, 4.0 and down, one per tick, whatever the readings.
				// Float.toString supplies the .0.
				canvas.drawText(Float.toString((5-i)), Config.start_x-45, Config.start_y+(Config.end_y-Config.start_y)*i/Config.sect_y+5, mPaint);
			}
				canvas.drawText("V", Config.start_x-5, Config.start_y-20, mPaint);
			
			// Column pitch: the plot width split into six slots and truncated to whole pixels.
			// Each bar is 45 pixels wide and starts at its slot plus par.
			int x=(int)((Config.end_x-Config.start_x)/6f);
			for(int i=0;i<6;i++){
				mPaint.setColor(Color.BLUE);
				// Bar height is reading*Config.HEIGHT/50 in integer math, measured up from end_y.
				// A zero reading draws an empty rectangle.
				canvas.drawRect(Config.start_x+par+x*i, Config.end_y-(Config.devs.get(Config.curDev).celldata2[i]*Config.HEIGHT/50), 
						Config.start_x+par+x*i+45, Config.end_y, mPaint);
				mPaint.setColor(Color.WHITE);
				canvas.drawText("C"+Integer.toString(i+1), Config.start_x+par+x*i+10, Config.end_y+30, mPaint);
			}
			canvas.drawText("C", Config.end_x, Config.end_y+20, mPaint);
			// Value table in three columns, 2x apart, each listing an odd cell and the following
			// even cell on two rows. A zero reading leaves only its label.
			for(int i=0;i<3;i++){
				mPaint.setColor(Color.WHITE);
				canvas.drawText("C"+Integer.toString(i*2+1)+":", Config.start_x-40+2*i*x, Config.end_y+100, mPaint);
				canvas.drawText("C"+Integer.toString(i*2+2)+":", Config.start_x-40+2*i*x, Config.end_y+145, mPaint);
				mPaint.setColor(Color.RED);
				// Volts with two truncated decimals: 3856 splits into 3, 8 and 5, shown as 3.85V.
				if(Config.devs.get(Config.curDev).celldata2[2*i]!=0)
					canvas.drawText(Integer.toString(Config.devs.get(Config.curDev).celldata2[2*i]/1000)+"."+
							Integer.toString(Config.devs.get(Config.curDev).celldata2[2*i]%1000/100)+
							Integer.toString(Config.devs.get(Config.curDev).celldata2[2*i]%100/10)+"V", Config.start_x+par+10+2*i*x, Config.end_y+100, mPaint);
				if(Config.devs.get(Config.curDev).celldata2[2*i+1]!=0)
					canvas.drawText(Integer.toString(Config.devs.get(Config.curDev).celldata2[2*i+1]/1000)+"."+
							Integer.toString(Config.devs.get(Config.curDev).celldata2[2*i+1]%1000/100)+
							Integer.toString(Config.devs.get(Config.curDev).celldata2[2*i+1]%100/10)+"V", Config.start_x+par+10+2*i*x, Config.end_y+145, mPaint);
			}
			mPaint.setColor(Color.WHITE);
			canvas.drawText("Vol:", Config.start_x-40, Config.end_y+190, mPaint);
			canvas.drawText("△V:", Config.start_x-40+2*x, Config.end_y+190, mPaint);
			canvas.drawText("Time:", Config.start_x-40+4*x, Config.end_y+190, mPaint);
			mPaint.setColor(Color.RED);
			// Pack total with one truncated decimal, e.g. 22345 shows as 22.3V.
			canvas.drawText(Integer.toString(volsum/1000)+"."+
					Integer.toString(volsum%1000/100)+"V", Config.start_x+par+15, Config.end_y+190, mPaint);
			// Spread between the tracked highest and lowest cell, printed with two decimals like
			// the cell values.
			deltavol=maxv-minv;
			canvas.drawText(Integer.toString(deltavol/1000)+"."+
					Integer.toString(deltavol%1000/100)+Integer.toString(deltavol%100/10)+"V", Config.start_x+par+10+2*x, Config.end_y+190, mPaint);
			// Same HH:MM:SS form as the curve screen.
			canvas.drawText(String.format("%02d:%02d:%02d", Config.devs.get(Config.curDev).runTime2/3600,Config.devs.get(Config.curDev).runTime2%3600/60,Config.devs.get(Config.curDev).runTime2%60), 
					Config.start_x+par+30+4*x, Config.end_y+190, mPaint);
		}else{
			// Channel 1 copy of the cell screen above.
			minv=Config.devs.get(Config.curDev).celldata1[0];
			maxv=Config.devs.get(Config.curDev).celldata1[0];
			volsum=0;
			for(int i=0;i<6;i++){
				volsum+=Config.devs.get(Config.curDev).celldata1[i];
				if(Config.devs.get(Config.curDev).celldata1[i]!=0){
					if(Config.devs.get(Config.curDev).celldata1[i]>maxv)
						maxv=Config.devs.get(Config.curDev).celldata1[i];
					else if(Config.devs.get(Config.curDev).celldata1[i]<minv)
						minv=Config.devs.get(Config.curDev).celldata1[i];
				}
			}
			mPaint.setColor(Color.BLUE);
			canvas.drawLine(Config.start_x, Config.end_y, Config.end_x, Config.end_y, mPaint);
			canvas.drawLine(Config.start_x, Config.start_y, Config.start_x, Config.end_y, mPaint);
			for (int i=0;i<Config.sect_y+1;i++){
				mPaint.setColor(Color.WHITE);
				canvas.drawText(Float.toString((5-i)), Config.start_x-45, Config.start_y+(Config.end_y-Config.start_y)*i/Config.sect_y+5, mPaint);
			}
			canvas.drawText("V", Config.start_x-5, Config.start_y-20, mPaint);
			
			int x=(int)((Config.end_x-Config.start_x)/6f);
			for(int i=0;i<6;i++){
				mPaint.setColor(Color.BLUE);
				canvas.drawRect(Config.start_x+par+x*i, Config.end_y-(Config.devs.get(Config.curDev).celldata1[i]*Config.HEIGHT/50), 
						Config.start_x+par+x*i+45, Config.end_y, mPaint);
				mPaint.setColor(Color.WHITE);
				canvas.drawText("C"+Integer.toString(i+1), Config.start_x+par+x*i+10, Config.end_y+30, mPaint);
			}
			canvas.drawText("C", Config.end_x, Config.end_y+20, mPaint);
			for(int i=0;i<3;i++){
				mPaint.setColor(Color.WHITE);
				canvas.drawText("C"+Integer.toString(i*2+1)+":", Config.start_x-40+2*i*x, Config.end_y+100, mPaint);
				canvas.drawText("C"+Integer.toString(i*2+2)+":", Config.start_x-40+2*i*x, Config.end_y+145, mPaint);
				mPaint.setColor(Color.RED);
				if(Config.devs.get(Config.curDev).celldata1[2*i]!=0)
					canvas.drawText(Integer.toString(Config.devs.get(Config.curDev).celldata1[2*i]/1000)+"."+
							Integer.toString(Config.devs.get(Config.curDev).celldata1[2*i]%1000/100)+
							Integer.toString(Config.devs.get(Config.curDev).celldata1[2*i]%100/10)+"V", Config.start_x+par+10+2*i*x, Config.end_y+100, mPaint);
				if(Config.devs.get(Config.curDev).celldata1[2*i+1]!=0)
					canvas.drawText(Integer.toString(Config.devs.get(Config.curDev).celldata1[2*i+1]/1000)+"."+
							Integer.toString(Config.devs.get(Config.curDev).celldata1[2*i+1]%1000/100)+
							Integer.toString(Config.devs.get(Config.curDev).celldata1[2*i+1]%100/10)+"V", Config.start_x+par+10+2*i*x, Config.end_y+145, mPaint);
			}
			mPaint.setColor(Color.WHITE);
			canvas.drawText("Vol:", Config.start_x-40, Config.end_y+190, mPaint);
			canvas.drawText("△V:", Config.start_x-40+2*x, Config.end_y+190, mPaint);
			canvas.drawText("Time:", Config.start_x-40+4*x, Config.end_y+190, mPaint);
			mPaint.setColor(Color.RED);
			canvas.drawText(Integer.toString(volsum/1000)+"."+
					Integer.toString(volsum%1000/100)+"V", Config.start_x+par+15, Config.end_y+190, mPaint);
			deltavol=maxv-minv;
			canvas.drawText(Integer.toString(deltavol/1000)+"."+
					Integer.toString(deltavol%1000/100)+Integer.toString(deltavol%100/10)+"V", Config.start_x+par+10+2*x, Config.end_y+190, mPaint);
			canvas.drawText(String.format("%02d:%02d:%02d", Config.devs.get(Config.curDev).runTime1/3600,Config.devs.get(Config.curDev).runTime1%3600/60,Config.devs.get(Config.curDev).runTime1%60), 
					Config.start_x+par+30+4*x, Config.end_y+190, mPaint);
		}
	}
}
