/*
 * Enums shared by the ad classes: capability status, URL encryption type, slot time position class
 * and video state.
 */
package tv.freewheel.ad.interfaces;

public interface IConstants {
    enum CapabilityStatus { ON, OFF }

    enum CTSUrlEncryptionType { CTS_URL_ENCRYPTION_TYPE_NONE, CTS_URL_ENCRYPTION_TYPE_ENCRYPTED }

    enum TimePositionClass { PREROLL, MIDROLL, POSTROLL, OVERLAY }

    enum VideoState { PLAYING, PAUSED, COMPLETED }
}
