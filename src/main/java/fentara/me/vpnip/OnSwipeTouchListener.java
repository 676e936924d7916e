/*
 * Lets the user drag a panel up and down by changing its top margin. When the finger lifts, it
 * snaps the panel to one of two resting margins: the negated button height or the negated panel
 * height. ACTION_DOWN must arrive first, because it sets the offset and start point that the move
 * and lift branches use. Each snap plays a 300 ms slide, reports the new margin to SelectCountry,
 * and stores its magnitude under "padding" in the shared preferences.
 */
package fentara.me.vpnip;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;

import fentara.me.vpnip.fragments.SelectCountry;

public class OnSwipeTouchListener implements View.OnTouchListener {
    private int _xDelta;
    /**
     * Distance between the touch point and the panel's top margin at ACTION_DOWN, so that Y -
     * _yDelta gives the margin that keeps the panel under the finger.
     */
    private int _yDelta;
    Button btnSlider;
    Context context;
    LinearLayout fl;
    SharedPreferences mSettings;
    ListView lv;
    SelectCountry sc;
    private int y1, y2;
    /**
     * Last margin applied during a drag, used as the start offset of the snap animation.
     */
    int myPosition = 0;

    public OnSwipeTouchListener(Context ctx, LinearLayout fl, Button btnSlider, ListView lv) {
        context = ctx;
        this.fl = fl;
        this.btnSlider = btnSlider;
        this.lv = lv;
    }

    // Следим за перемещениями
    @Override
    public boolean onTouch(View view, MotionEvent event) {
        final int X = (int) event.getRawX();
        final int Y = (int) event.getRawY();
        // Fetched on every event. The editor is applied at the end of every event, including moves
        // that write nothing.
        mSettings = context.getSharedPreferences("SavedInformation", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = mSettings.edit();
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            // нажатие
            case MotionEvent.ACTION_DOWN:
                LinearLayout.LayoutParams lParams = (LinearLayout.LayoutParams) fl
                        .getLayoutParams();
                // Example: a margin of -300 and Y of 500 give _yDelta 800, so a later Y of 520
                // puts the margin at -280.
                _yDelta = Y - lParams.topMargin;
                y1 = Y;
                break;
            // отпускание
            case MotionEvent.ACTION_UP:
                LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) fl
                        .getLayoutParams();
                y2 = Y;
                // Equal start and end points count as a tap and leave the panel where it is.
                if (y1 != y2) {
                    // A travel of more than 50 px is treated as a fling and decided by direction
                    // alone. Downward (y2 > y1) snaps to the button-height margin, and upward
                    // snaps to the panel-height margin.
                    if (Math.abs(y2 - y1) > 50) {
                        if (y2 - y1 > 0) {
                            // The slide starts offset by myPosition plus the target height and
                            // ends at the new layout position. The margin itself is set at once,
                            // and the listener callbacks do nothing.
                            final Animation slide = new TranslateAnimation(0, 0, myPosition + btnSlider.getHeight(), 0f);
                            slide.setAnimationListener(new Animation.AnimationListener() {
                                @Override
                                public void onAnimationStart(Animation animation) {

                                }

                                @Override
                                public void onAnimationEnd(Animation animation) {

                                }

                                @Override
                                public void onAnimationRepeat(Animation animation) {

                                }
                            });
                            layoutParams.topMargin = -(btnSlider.getHeight());
                            slide.setDuration(300);            // duration in ms
                            sc.setStatus(-(btnSlider.getHeight()));
                            fl.startAnimation(slide);

                            fl.setLayoutParams(layoutParams);
                            editor.putInt("padding", btnSlider.getHeight());

                        } else {
                            final Animation slide = new TranslateAnimation(0, 0, myPosition + fl.getHeight(), 0f);
                            slide.setAnimationListener(new Animation.AnimationListener() {
                                @Override
                                public void onAnimationStart(Animation animation) {

                                }

                                @Override
                                public void onAnimationEnd(Animation animation) {
                                }

                                @Override
                                public void onAnimationRepeat(Animation animation) {

                                }
                            });
                            layoutParams.topMargin = -(fl.getHeight());
                            sc.setStatus(-(fl.getHeight()));

                            slide.setDuration(300);            // duration in ms
                            fl.startAnimation(slide);

                            fl.setLayoutParams(layoutParams);
                            editor.putInt("padding", fl.getHeight());
                        }
                    } else {
                        // Short drags snap to whichever resting margin lies on the same side of
                        // half the panel height. Example: with a panel 400 tall and a margin of
                        // -280, -200 > -280 holds, so the panel snaps to -400; at a margin of -150
                        // it snaps to the button margin. Integer division truncates odd heights
                        // toward zero.
                        if ((-(fl.getHeight())) / 2 > Y - _yDelta) {
                            final Animation slide = new TranslateAnimation(0, 0, myPosition + fl.getHeight(), 0f);
                            layoutParams.topMargin = -(fl.getHeight());
                            sc.setStatus(-(fl.getHeight()));

                            slide.setDuration(300);            // duration in ms
                            fl.startAnimation(slide);

                            fl.setLayoutParams(layoutParams);
                            editor.putInt("padding", fl.getHeight());
                        } else {
                            final Animation slide = new TranslateAnimation(0, 0, myPosition + btnSlider.getHeight(), 0f);
                            layoutParams.topMargin = -(btnSlider.getHeight());
                            sc.setStatus(-(btnSlider.getHeight()));

                            slide.setDuration(300);            // duration in ms
                            fl.startAnimation(slide);

                            fl.setLayoutParams(layoutParams);
                            editor.putInt("padding", btnSlider.getHeight());
                        }
                    }
                }
                break;
            // движение
            case MotionEvent.ACTION_MOVE:
                // The panel follows the finger only while the margin stays between the two resting
                // margins. A finger beyond either end leaves the panel at its last in-range
                // position.
                if (-(fl.getHeight()) <= Y - _yDelta && -(btnSlider.getHeight()) >= Y - _yDelta) {
                    LinearLayout.LayoutParams layoutParamsNEW = (LinearLayout.LayoutParams) fl.getLayoutParams();
                    layoutParamsNEW.topMargin = Y - _yDelta;
                    myPosition = Y - _yDelta;
                    fl.setLayoutParams(layoutParamsNEW);
                    Log.d("filsugilu", "QWERTY ===>>> " + Y);
                }
                break;

        }
        editor.apply();
        // Consuming every event keeps the later move and up events of the gesture coming to this
        // listener.
        return true;
    }
}
