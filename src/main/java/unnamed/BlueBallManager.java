/*
 * Shows a blue circular overlay view through the window manager, driven directly or by JSON
 * commands. The static ball is the shared state: show builds and attaches it once, then only makes
 * it visible; the hide command just sets it GONE while it stays attached; reset detaches it so the
 * next show builds a new one.
 */
package unnamed;

import android.app.Application;
import android.content.Context;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.view.WindowManager;

import com.autonavi.amap.app.AMapAppGlobal;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A small floating blue ball in the application's window manager.
 */
public final class BlueBallManager {
    public static View ball;

    public static boolean isVisible() {
        return ball != null && ball.getVisibility() == View.VISIBLE;
    }

    public static void show() {
        if (ball == null) {
            Application app = AMapAppGlobal.getApplication();
            GradientDrawable shape = new GradientDrawable();
            shape.setShape(GradientDrawable.OVAL);
            shape.setColor(Color.BLUE);
            ball = new View(app);
            ball.setBackground(shape);
            // The ball is 48 density-independent pixels, so at density 2.0 it is 96 pixels square.
            int size = (int) (48 * app.getResources().getDisplayMetrics().density);
            windowManager().addView(ball, new WindowManager.LayoutParams(size, size,
                    WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY,
                    WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT));
        }
        ball.setVisibility(View.VISIBLE);
    }

    public static void reset() {
        if (ball != null) {
            windowManager().removeView(ball);
            ball = null;
        }
    }

    /**
     * Applies {"command":"show"} or {"command":"hide"}; anything else is ignored.
     */
    public static void handleCommand(String json) {
        try {
            String command = new JSONObject(json).optString("command");
            if ("show".equals(command)) {
                show();
            } else if ("hide".equals(command) && ball != null) {
                ball.setVisibility(View.GONE);
            }
        } catch (JSONException e) {
            // Not a command.
        }
    }

    private static WindowManager windowManager() {
        // Uses the ball's own context, so callers need ball to be set.
        return (WindowManager) ball.getContext().getSystemService(Context.WINDOW_SERVICE);
    }
}
