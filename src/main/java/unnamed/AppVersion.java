package unnamed;

/**
 * Wersja programu z czterech czesci, np. 1.2.3.4.
 */
public class AppVersion implements Comparable<AppVersion> {
   private final int[] parts;

   AppVersion(int[] parts) {
      this.parts = parts;
   }

   public int[] getParts() {
      return this.parts.clone();
   }

   public String toText() {
      // Needs at least four parts.
      return this.parts[0] + "." + this.parts[1] + "." + this.parts[2] + "." + this.parts[3];
   }

   public int compareTo(AppVersion other) {
      return java.util.Arrays.compare(this.parts, other.parts);
   }
}
