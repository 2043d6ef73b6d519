package pl.com.galnolix.keyboard;

import unnamed.KeyPanelModel;

/**
 * Klawiatura POS: zwalnia klawisze panelu i przywraca swój stan początkowy.
 */
public interface KeyboardController {

    void unbind(KeyPanelModel model);

    void reset();
}
