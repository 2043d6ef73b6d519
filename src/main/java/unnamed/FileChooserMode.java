/*
 * Selects whether a chooser's approve button is labelled for picking or for saving.
 */
package unnamed;

enum FileChooserMode {
    CHOOSE, SAVE
};
