/*
 * Single-method callback that receives one int count, usable as a lambda.
 */
package a;

public interface UnReadMessageListener {
    void onUnReadMessageCount(int num);
}
