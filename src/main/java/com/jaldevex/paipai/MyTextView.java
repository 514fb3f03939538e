/*
 * A TextView that handles its own touches instead of relying on link movement: when a finger
 * lifts, it turns the touch point into a character offset and starts a VIEW activity for each
 * URLSpan covering that offset. Down, move and cancel are only logged. MyURLSpan is a
 * ClickableSpan that only logs its URL when it is built and when it is clicked.
 */
package com.jaldevex.paipai;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.Spannable;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

public class MyTextView extends TextView{
	private final String TAG = "MyTextView";
	public MyTextView(Context context, AttributeSet attrs) { 
	    super(context, attrs); 
	} 
	
	/**
	 * Always consumes the event. On ACTION_UP it opens the URL span under the finger, if any.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent ev) { 
	    switch (ev.getAction()) { 
	    case MotionEvent.ACTION_DOWN: { 
	        Log.d(TAG, "---onTouchEvent action:ACTION_DOWN"); 
	        break; 
	    } 
	    case MotionEvent.ACTION_MOVE: { 
	        Log.d(TAG, "---onTouchEvent action:ACTION_MOVE"); 
	        break; 
	    } 
	    case MotionEvent.ACTION_CANCEL: { 
	        Log.d(TAG, "---onTouchEvent action:ACTION_CANCEL");
	        break; 
	    } 
	    case MotionEvent.ACTION_UP: { 
	        Log.d(TAG, "---onTouchEvent action:ACTION_UP"); 
	        CharSequence content = this.getText(); 
	        if (content instanceof Spannable) { 
	            // Removing the total padding and adding the scroll puts the point in layout
	            // coordinates; a touch at x=120 with 20px left padding and no scroll gives x=100.
	            int x = (int) ev.getX() - getTotalPaddingLeft() + getScrollX();
	            int y = (int) ev.getY() - getTotalPaddingTop() + getScrollY();
	            // The line under y comes first, then the character nearest x on that line.
	            int off = getLayout().getOffsetForHorizontal(getLayout().getLineForVertical(y), x);
	            Spannable sp = (Spannable) this.getText(); 
	            // Passing the same start and end returns every URLSpan that covers that one
	            // offset, so overlapping spans each start their own activity.
	            URLSpan[] urls = sp.getSpans(off, off, URLSpan.class);
	            for(URLSpan url : urls) {
	            	Log.d("URL", "url="+url.getURL());
	            	Intent intent=new Intent(Intent.ACTION_VIEW,Uri.parse(url.getURL()));
		        	// NEW_TASK lets startActivity work even when the view's context is not an
		        	// Activity.
		        	intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		        	this.getContext().startActivity(intent);
	            }
	        } 
	        break; 
	    } 
	    } 
	    // Returning true for every action keeps the later events of the gesture, including
	    // ACTION_UP, coming to this view.
	    return true; 
	} 
	
	private static class MyURLSpan extends ClickableSpan { 
		
	    private String mUrl; 
	    
	    MyURLSpan(String url) { 
	        mUrl = url;
	        Log.d("URL", "MyURLSpan="+mUrl);
	    } 
	    @Override 
	    public void onClick(View widget) { 
	        Log.d("URL", "onClick="+mUrl);
	    } 
	} 
}
