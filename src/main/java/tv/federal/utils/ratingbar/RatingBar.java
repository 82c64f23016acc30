/*
 * Horizontal row of five checkable stars. Clicking one checks it and all stars before it, unchecks
 * the rest, and reports the 1-based rating to the listener.
 */
package tv.federal.utils.ratingbar;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

public class RatingBar extends LinearLayout implements View.OnClickListener {

    /**
     * Stars are kept in display order, so a star's list index is its rating minus one.
     */
    private List<RatingStar> starList = new ArrayList<>(5);
    private IRatingBarListener ratingBarListener;

    public void setRatingBarListener(IRatingBarListener ratingBarListener) {
        this.ratingBarListener = ratingBarListener;
    }

    public RatingBar(Context context) {
        super(context);
        init(context);
    }

    public RatingBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    /**
     * Both constructors call this, so each bar holds five stars, each with this bar as click
     * listener.
     */
    private void init(Context context) {
        setGravity(Gravity.CENTER_HORIZONTAL);
        starList.add(new RatingStar(context));
        starList.add(new RatingStar(context));
        starList.add(new RatingStar(context));
        starList.add(new RatingStar(context));
        starList.add(new RatingStar(context));

        for (RatingStar star : starList) {
            star.setOnClickListener(this);
            addView(star);
        }
    }

    @Override
    public void onClick(View v) {
        if (v instanceof RatingStar) {
            int index = starList.indexOf(v);
            // Ignores a RatingStar that is not in this bar's list.
            if (index < 0) return;

            // The click has already toggled the star, so every star is reset here. Clicking the
            // third (index 2) checks stars 0 to 2 and reports 3, even if it was already checked.
            for (int count = 0; count < 5; count++) {
                if (count <= index)
                    starList.get(count).setChecked(true);
                else
                    starList.get(count).setChecked(false);
            }

            if (ratingBarListener != null)
                ratingBarListener.onRatingSelected(index + 1);
        }
    }
}
