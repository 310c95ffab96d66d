/*
 * Plays a decoded GIF Movie by redrawing without end. Each draw picks the frame time from the
 * elapsed uptime modulo the movie's duration, draws that frame at the top-left and invalidates to
 * schedule the next draw.
 */
package com.solrano.sjbj.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Movie;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

import java.io.InputStream;

/**
 * GIF动画显示的定制View
 */
public class MyGifView extends View{
	private Movie movie; //Movie对象
    /**
     * Zero means not started. It is set on the first draw even before a movie is attached, so
     * playback time counts from that draw.
     */
    private long movieStart;
    public MyGifView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public MyGifView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    public MyGifView(Context context) {
        super(context);
    }
    @Override
    protected void onDraw(Canvas canvas) {
        try{
	        long curTime = SystemClock.uptimeMillis();
	        if (movieStart == 0) {
	            movieStart = curTime;
	         }
	        if (movie != null) {
	            int duraction = movie.duration();
	            // Example: duration 1000 ms and 2500 ms elapsed give frame time 500; a zero
	            // duration always shows the first frame.
	            int relTime = duraction > 0 ? (int) ((curTime - movieStart) % duraction) : 0;
	            movie.setTime(relTime);
	            movie.draw(canvas, 0, 0);
	            this.invalidate();
	        }
	        super.onDraw(canvas);
        }catch(Exception e){
        	e.printStackTrace();
        }
    }
    public Movie getMovie() {
        return movie;
    }
    //把MyGifView和文件流绑定起来  显示GIF 图
    public void setMovie(  InputStream is) {
        // Movie.decodeStream returns null on failure, and then nothing is drawn.
        movie = Movie.decodeStream(is);
    }
    
    public void setMovie( Movie movie) {
        this.movie = movie;
    }
}
