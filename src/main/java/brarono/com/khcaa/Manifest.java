/*
 * Holds the app's C2D_MESSAGE permission name as a string constant.
 */
package brarono.com.khcaa;

public final class Manifest {
  public static final class permission {
    public static final String C2D_MESSAGE="brarono.com.khcaa.permission.C2D_MESSAGE";
  }
}
