/*
 * Checkbox restyled as a rating star: no background, the star selector as button drawable, and a
 * tint list keyed by checked state.
 */
package tv.federal.utils.ratingbar;

import android.content.Context;
import android.content.res.ColorStateList;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.core.content.ContextCompat;
import androidx.core.widget.CompoundButtonCompat;

import tv.federal.R;

public class RatingStar extends AppCompatCheckBox {

    public RatingStar(Context context) {
        super(context);
        init(context);
    }

    public RatingStar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        setBackground(null);
        setButtonDrawable(ContextCompat.getDrawable(context, R.drawable.selector_rating_star));
        // State sets match in order, so the checked entry must precede the empty set, which
        // matches every state.
        int[][] states = new int[][]{
                new int[]{android.R.attr.state_checked},
                new int[0],
        };
        int tintStar = ContextCompat.getColor(context, R.color.rate_dialog_star);
        // This reads the same color resource as the checked tint, so checked and unchecked stars
        // get one tint.
        int tintUncheckedStar = ContextCompat.getColor(context, R.color.rate_dialog_star);
        int[] colors = new int[]{
                tintStar,
                tintUncheckedStar
        };
        CompoundButtonCompat.setButtonTintList(this, new ColorStateList(states, colors));
    }
}
