package recordconfig;

/**
 * Arguments of AudioRecorder.startRecord: maxDuration in seconds (60 when absent), source
 * ("voice" for voice communication, else the microphone) and hiddenUI (no recording dialog).
 */
public final class RecordOptions {
    public int maxDuration = 60;
    public String source;
    public boolean hiddenUI;
}
