/*
 * Callback interface through which a single int rating is passed to onRatingSelected.
 */
package tv.federal.utils.ratingbar;

public interface IRatingBarListener {

    void onRatingSelected(int rating);

}
