/*
 * Answers a web prompt by confirming, with or without a value, or by cancelling.
 */
package unnamed;

public interface WebPromptCallback {
    void confirm();

    void confirm(String value);

    void cancel();
}
