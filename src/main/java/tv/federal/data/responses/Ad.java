/*
 * Holds ad settings that Gson fills from JSON and that can travel through a Parcel. Ad wraps one
 * FullScreen section holding an int index into FirstAd and a long time value. At each level,
 * writeToParcel and the Parcel constructor must handle the fields in the same order.
 */
package tv.federal.data.responses;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import tv.federal.data.models.FirstAd;

public class Ad implements Parcelable {
    private FullScreen fullScreen;

    protected Ad(Parcel in) {
        // Passes FullScreen's class loader so the nested object can be rebuilt, mirroring
        // writeParcelable in writeToParcel.
        fullScreen = in.readParcelable(FullScreen.class.getClassLoader());
    }

    public static final Creator<Ad> CREATOR = new Creator<Ad>() {
        @Override
        public Ad createFromParcel(Parcel in) {
            return new Ad(in);
        }

        @Override
        public Ad[] newArray(int size) {
            return new Ad[size];
        }
    };

    public FullScreen getFullScreen() {
        return fullScreen;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(fullScreen, flags);
    }

    public static class FullScreen implements Parcelable {
        /**
         * The JSON key first_ad holds an int that getFirstAd treats as an index into FirstAd.
         */
        @SerializedName(value = "first_ad")
        private int firstAd;
        private long time;

        protected FullScreen(Parcel in) {
            // Reads the int and then the long, in the order writeToParcel writes them.
            firstAd = in.readInt();
            time = in.readLong();
        }

        public static final Creator<FullScreen> CREATOR = new Creator<FullScreen>() {
            @Override
            public FullScreen createFromParcel(Parcel in) {
                return new FullScreen(in);
            }

            @Override
            public FullScreen[] newArray(int size) {
                return new FullScreen[size];
            }
        };

        public FirstAd getFirstAd() {
            // Maps by ordinal: 0 gives the first FirstAd constant; a value outside the enum's
            // range throws ArrayIndexOutOfBoundsException, and reordering FirstAd changes what
            // each stored number means.
            return FirstAd.values()[firstAd];
        }

        public long getTime() {
            return time;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeInt(firstAd);
            dest.writeLong(time);
        }
    }

}
