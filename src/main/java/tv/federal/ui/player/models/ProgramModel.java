/*
 * Turns one program-guide response into display values: the current title, a localized plural
 * phrase about the next program, and the whole percentage of the current program already elapsed.
 */
package tv.federal.ui.player.models;

import tv.federal.BaseApplication;
import tv.federal.R;

public class ProgramModel {

    private String current;
    private String next;
    private int currentProgress;

    public ProgramModel(String current, String nextName, long duration, long timeToNext) {
        this.current = current;
        this.next = BaseApplication.getAppComponent().getContext().getResources()
                .getQuantityString(R.plurals.program_model_next, (int) timeToNext / 60, timeToNext / 60, nextName);
        // For example, duration 3600 with 900 left gives 2700 / 3600 * 100 = 75.
        this.currentProgress = (int) (((float) (duration - timeToNext) / duration) * 100);
    }

    public String getCurrent() {
        return current;
    }

    public String getNext() {
        return next;
    }

    public int getCurrentProgress() {
        return currentProgress;
    }
}
