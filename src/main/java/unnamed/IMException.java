/*
 * Exception carrying an integer error code next to its message, with JSON and string forms that
 * both use the fallback message from getMessage.
 */
package unnamed;

import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.alibaba.android.ark.AIMError;

import org.json.JSONException;
import org.json.JSONObject;

public class IMException extends Exception {

    /**
     * error code
     */
    public int errorCode;

    public IMException(int errorCode, String message) {
        super(message);
        this.errorCode = errorCode;
    }

    /**
     * A null AIMError gives code -1 and the message aimError is null.
     */
    public IMException(AIMError aimError) {
        super(aimError == null ? "aimError is null." : aimError.toString());
        this.errorCode = aimError == null ? -1 : aimError.code;
    }

    public int getErrorCode() {
        return errorCode;
    }

    /**
     * Produces an object with code and msg; if a put fails the error is logged and the partial
     * object is still returned.
     */
    public String toJsonString() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("code", errorCode);
            jsonObject.put("msg", this.getMessage());
        } catch (JSONException e) {
            ErrorLogger.logError("IMException", e.getMessage());
        }

        return jsonObject.toString();
    }

    @Nullable
    @Override
    public String getMessage() {
        String message = super.getMessage();
        // An empty or null own message falls back to the cause's message, which may itself be
        // null.
        if (TextUtils.isEmpty(message) && getCause() != null) {
            message = getCause().getMessage();
        }
        return message;
    }

    @NonNull
    @Override
    public String toString() {
        return "errorCode: " + getErrorCode() + ", errorMsg: " + getMessage();
    }
}
