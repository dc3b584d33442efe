package unnamed;

/**
 * One cue of an SRT subtitle file: shown while the play position (ms) lies between startTime and
 * endTime.
 */
public class SubtitleCue {

    /**
     * Times are int milliseconds. Their range reaches about 24.8 days, which is far past any play
     * position.
     */
    private int startTime;
    private int endTime;
    /**
     * Until the setters run, times are 0 and content is null.
     */
    private String content;

    public int getStartTime() {
        return startTime;
    }

    public void setStartTime(int startTime) {
        this.startTime = startTime;
    }

    public int getEndTime() {
        return endTime;
    }

    public void setEndTime(int endTime) {
        this.endTime = endTime;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }
}
