package pl.com.galnolix.keyboard;

/**
 * Klawisz klawiatury POS przypisany do przycisku.
 */
public interface KeyboardKey {
}
