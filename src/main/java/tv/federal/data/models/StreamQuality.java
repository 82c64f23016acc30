package tv.federal.data.models;

/**
 * Quality of a native stream: sq is the standard stream (streamSQ), hq the high one (streamHQ).
 */
public enum StreamQuality {
    sq,
    hq
}
