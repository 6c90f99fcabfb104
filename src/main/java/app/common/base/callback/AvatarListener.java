/*
 * Callback reporting whether an operation succeeded, along with its result text.
 */
package app.common.base.callback;

public interface AvatarListener {
    void onResult(boolean success, String result);
}
