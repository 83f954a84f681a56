/*
 * Holds a single mutable static flag, true at startup, shared process-wide.
 */
package fun.apps.audiovideomixer.AppContent.Videomeganabadle;

public class AppFlags {

    public static boolean enabled = true;

}
