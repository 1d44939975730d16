/*
 * Adapts a platform JsPromptResult to WebPromptCallback, forwarding confirm, confirm with a value,
 * and cancel unchanged to the wrapped result.
 */
package unnamed;

import android.webkit.JsPromptResult;

public final class JsPromptResultWrapper implements WebPromptCallback {
    public JsPromptResult result;

    public JsPromptResultWrapper(JsPromptResult result) {
        this.result = result;
    }

    @Override
    public final void confirm() {
        this.result.confirm();
    }

    @Override
    public final void confirm(String value) {
        this.result.confirm(value);
    }

    @Override
    public final void cancel() {
        this.result.cancel();
    }
}
