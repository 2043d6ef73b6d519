package unnamed;

import java.awt.Color;

/**
 * Kinds of status-bar notices and their colours.
 */
enum NoticeType {
    WARNING(Color.ORANGE);

    final Color color;

    NoticeType(Color color) {
        this.color = color;
    }
}
