package tv.freewheel.ad.interfaces;

/**
 * The player's side of a CTS stream, polled by the CTSAdContext.
 */
public interface ICTSDelegate {
    /** The stream's playhead in milliseconds. */
    long getCurrentTimePosition();

    float getPlayerVolume();
}
