package ir.velbelix.ticketsupport.Utility;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.widget.Chronometer;

/**
 * A Chronometer that counts down to its base, a System.currentTimeMillis() time, showing the time
 * left as "m:s" (e.g. "4:59") once a second. When no time is left it calls the complete listener
 * once and stops.
 */
public class CountdownChronometer extends Chronometer {

    private final Handler handler = new Handler();
    private long base;
    private boolean running;
    private OnChronometerTickListener onCompleteListener;

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            if (!running) {
                return;
            }
            long secondsLeft = (base - System.currentTimeMillis() + 999) / 1000;
            if (secondsLeft <= 0) {
                running = false;
                setText("0:0");
                if (onCompleteListener != null) {
                    onCompleteListener.onChronometerTick(CountdownChronometer.this);
                }
                return;
            }
            setText(secondsLeft / 60 + ":" + secondsLeft % 60);
            if (getOnChronometerTickListener() != null) {
                getOnChronometerTickListener().onChronometerTick(CountdownChronometer.this);
            }
            handler.postDelayed(this, 1000);
        }
    };

    public CountdownChronometer(Context context) {
        super(context);
    }

    public CountdownChronometer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setBase(long base) {
        this.base = base;
    }

    // The first tick comes from the message loop, so listeners set after start() still get it.
    @Override
    public void start() {
        running = true;
        handler.removeCallbacks(tick);
        handler.post(tick);
    }

    public void setOnCompleteListener(OnChronometerTickListener listener) {
        onCompleteListener = listener;
    }
}
