/*
 * Callbacks marking a transfer's start and its end with a list of paths.
 */
package com.bradator.applock.security.fingerprint.interfaces;

import java.util.List;

public interface FAIDiyTransferListener {
    void startTransfer();

    void endTransfer(List<String> listPhotoDiyTab);
}
