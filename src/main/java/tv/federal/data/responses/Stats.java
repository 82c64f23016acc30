/*
 * Holds a stats configuration as a Parcelable tree. Stats wraps one Gpm, which holds a server
 * string and a list of Data records, each with five ints and two strings. At every level,
 * writeToParcel and the Parcel constructor handle the fields in the same order. Nested objects go
 * through writeParcelable and readParcelable, and the list goes through writeTypedList and
 * createTypedArrayList with Data.CREATOR.
 */
package tv.federal.data.responses;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class Stats implements Parcelable {
    private Gpm gpm;

    protected Stats(Parcel in) {
        // Passes Gpm's class loader so the nested object can be rebuilt, mirroring writeParcelable
        // in writeToParcel.
        gpm = in.readParcelable(Gpm.class.getClassLoader());
    }

    public static final Creator<Stats> CREATOR = new Creator<Stats>() {
        @Override
        public Stats createFromParcel(Parcel in) {
            return new Stats(in);
        }

        @Override
        public Stats[] newArray(int size) {
            return new Stats[size];
        }
    };

    public Gpm getGpm() {
        return gpm;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(gpm, flags);
    }

    public static class Gpm implements Parcelable {
        private String server;
        /**
         * When null is written, createTypedArrayList gives null back, so a list absent on write
         * stays absent after unparcelling.
         */
        private List<Data> data;

        protected Gpm(Parcel in) {
            server = in.readString();
            // The element count comes from writeTypedList, and Data.CREATOR rebuilds each element
            // in turn.
            data = in.createTypedArrayList(Data.CREATOR);
        }

        public static final Creator<Gpm> CREATOR = new Creator<Gpm>() {
            @Override
            public Gpm createFromParcel(Parcel in) {
                return new Gpm(in);
            }

            @Override
            public Gpm[] newArray(int size) {
                return new Gpm[size];
            }
        };

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(server);
            // Writes the size and then each element through Data.writeToParcel, the format the
            // constructor's createTypedArrayList expects.
            dest.writeTypedList(data);
        }

        public String getServer() {
            return server;
        }

        public List<Data> getData() {
            // Returns the stored list itself, so changes made by a caller change this object.
            return data;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        public static class Data implements Parcelable {
            private int id;
            private int catid;
            private int vcid;
            private int vcver;
            private int dvtp;
            private String accountName;
            private String tmsecName;

            /**
             * Reads five ints and then two strings in writeToParcel's order; reading one field out
             * of place would shift every later value.
             */
            protected Data(Parcel in) {
                id = in.readInt();
                catid = in.readInt();
                vcid = in.readInt();
                vcver = in.readInt();
                dvtp = in.readInt();
                accountName = in.readString();
                tmsecName = in.readString();
            }

            public static final Creator<Data> CREATOR = new Creator<Data>() {
                @Override
                public Data createFromParcel(Parcel in) {
                    return new Data(in);
                }

                @Override
                public Data[] newArray(int size) {
                    return new Data[size];
                }
            };

            public int getId() {
                return id;
            }

            public int getCatid() {
                return catid;
            }

            public int getVcid() {
                return vcid;
            }

            public int getVcver() {
                return vcver;
            }

            public int getDvtp() {
                return dvtp;
            }

            public String getAccountName() {
                return accountName;
            }

            public String getTmsecName() {
                return tmsecName;
            }

            @Override
            public int describeContents() {
                return 0;
            }

            @Override
            public void writeToParcel(Parcel dest, int flags) {
                // This order is the one the Parcel constructor reads, so both must change
                // together.
                dest.writeInt(id);
                dest.writeInt(catid);
                dest.writeInt(vcid);
                dest.writeInt(vcver);
                dest.writeInt(dvtp);
                dest.writeString(accountName);
                dest.writeString(tmsecName);
            }
        }

    }
}
