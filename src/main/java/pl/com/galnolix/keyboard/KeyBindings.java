package pl.com.galnolix.keyboard;

/**
 * Przypisania klawiszy do akcji.
 */
public interface KeyBindings {
    void bind(int keyCode, KeyAction action);
}
