/*
 * Units a progress value can be counted in; percent is the one constant defined.
 */
package unnamed;

public enum ProgressUnit {
   PERCENT
}
