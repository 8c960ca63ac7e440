package common;

/**
 * Called once from Main.onCreate as the app starts. Nothing else in the app needs setting up at
 * that point, so it does nothing.
 */
public class AppStartup {
    public static void start() {
    }
}
