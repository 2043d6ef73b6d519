/*
 * Builds an AppVersion from four numbers, in order from major to build.
 */
package unnamed;

public class AppVersionFactory {
   public static AppVersion create(int major, int minor, int release, int build) {
      return new AppVersion(new int[] {major, minor, release, build});
   }
}
