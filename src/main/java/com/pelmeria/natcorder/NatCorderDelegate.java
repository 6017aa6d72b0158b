package com.pelmeria.natcorder;

/**
 * NatCorderDelegate
 * The host's listener for finished recordings
 */
public interface NatCorderDelegate {

    void onVideo (String path);
}
