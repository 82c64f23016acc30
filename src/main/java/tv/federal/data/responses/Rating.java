/*
 * Carries four int settings that are read from JSON keys differing from the field names and can be
 * sent through a Parcel. Writing and reading both follow the same order: ratingForStore,
 * firstShow, showAfterClose, showAfterNoAsk.
 */
package tv.federal.data.responses;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class Rating implements Parcelable {
    /**
     * The annotations tie each field to its JSON key, so renaming a field does not break parsing.
     */
    @SerializedName(value = "min_rating")
    private int ratingForStore;
    @SerializedName(value = "first_show")
    private int firstShow;
    @SerializedName(value = "first_show_after_close")
    private int showAfterClose;
    @SerializedName(value = "show_after_dontshow")
    private int showAfterNoAsk;

    /**
     * Parcel values are positional and all four are ints, so swapping two reads would exchange
     * those values without any error.
     */
    protected Rating(Parcel in) {
        ratingForStore = in.readInt();
        firstShow = in.readInt();
        showAfterClose = in.readInt();
        showAfterNoAsk = in.readInt();
    }

    public static final Creator<Rating> CREATOR = new Creator<Rating>() {
        @Override
        public Rating createFromParcel(Parcel in) {
            return new Rating(in);
        }

        @Override
        public Rating[] newArray(int size) {
            return new Rating[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(ratingForStore);
        dest.writeInt(firstShow);
        dest.writeInt(showAfterClose);
        dest.writeInt(showAfterNoAsk);
    }

    public int getRatingForStore() {
        return ratingForStore;
    }

    public int getFirstShow() {
        return firstShow;
    }

    public int getShowAfterClose() {
        return showAfterClose;
    }

    public int getShowAfterNoAsk() {
        return showAfterNoAsk;
    }
}
