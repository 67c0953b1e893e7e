/*
 * Single-method callback with no arguments, usable as a lambda target.
 */
package a;

public interface OpenWindowsListener {
    void onOpenWindows();
}
