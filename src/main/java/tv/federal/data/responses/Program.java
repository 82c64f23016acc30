/*
 * Holds a programme response as Gson reads it: an id, current and next strings, a duration and the
 * start of the next programme, exposed only through getters.
 */
package tv.federal.data.responses;

import com.google.gson.annotations.SerializedName;

public class Program {

    private long id;
    private String current;
    private long duration;
    private String next;
    /**
     * The JSON key differs from the field name, so the annotation keeps the mapping.
     */
    @SerializedName(value = "time_start_next_program")
    private long nextProgramStart;

    public long getId() {
        return id;
    }

    public String getCurrent() {
        return current;
    }

    public long getDuration() {
        return duration;
    }

    public String getNext() {
        return next;
    }

    public long getNextProgramStart() {
        return nextProgramStart;
    }
}
