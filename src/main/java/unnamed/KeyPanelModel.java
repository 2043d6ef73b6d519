package unnamed;

import java.util.LinkedHashMap;
import java.util.Map;

import pl.com.galnolix.keyboard.KeyboardKey;

/**
 * Keys bound to the buttons of one panel; the keyboard controller unbinds them all at once.
 */
public class KeyPanelModel {

    final Map<KeyboardKey, KeyboardButton> keys = new LinkedHashMap<>();
}
