/*
 * Radio button that draws just as DrawableCenterRadioButton does, plus a drawPoint helper that
 * paints a red dot on a canvas it is handed.
 */
package com.valnerio.helpdesk.mobile.weight;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;

import com.valnerio.helpdesk.R;

public class MyRadioButton extends DrawableCenterRadioButton{

	public MyRadioButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		
	}
	
	/**
	 * 绘制小红点	
	 * @param canvas
	 */
	  public void drawPoint(Canvas canvas){      
	    	/*以下是绘制图形*/
	    	int startX=getHeight()/4;
	    	// All three values are a quarter of the height. At 80 px tall, the point is 20 px
	    	// across and centred 20 px from the top and right edges.
	    	int startY=getHeight()/4;
	    	int hh=getHeight()/4;
	    	Paint p = new Paint();  
	    	p.setStrokeWidth(hh);
	        p.setColor(getResources().getColor(R.color.red));  
	        canvas.drawPoint(getWidth()-startX, startY, p);
	    }
}
