package pl.com.galnolix.keyboard;

import unnamed.KeyPanelModel;

/**
 * Klawiatura okna: przyciski paneli przypisane do klawiszy.
 */
public interface KeyboardController {
    void unbind(KeyPanelModel panel);

    void reset();
}
