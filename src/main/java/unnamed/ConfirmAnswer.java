/*
 * Possible answers to a confirmation question, including one extra option.
 */
package unnamed;

public enum ConfirmAnswer {

    NO, YES, OPTION1;
}
