/*
 * Single-method callback with no arguments, so a lambda can implement it.
 */
package a;

public interface CloseWindowsListener {
    void onCloseWindows();
}
