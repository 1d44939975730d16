/*
 * Routes engine events by name to logging, engine start-up and blue-ball handling; names not
 * matched, and the listed lifecycle and log names, do nothing.
 */
package unnamed;

import android.text.TextUtils;

import com.autonavi.minimap.ajx3.AjxActionListener;

import org.json.JSONObject;

public class AjxActionDispatcher implements AjxActionListener {
	@Override public void dispatchMessage(String eventName, String jsonData) {
		// Empty or null data drops the events that read it; the others still run.
		if(TextUtils.isEmpty(jsonData) && !"onEngineInitialized".equals(eventName)
				&& !"onReShowBlueBall".equals(eventName)){
			return;
		}
		// Scene logs carry JSON with key and value fields; a missing field becomes an empty string
		// and unparseable JSON is dropped silently.
		if("AMapLog_sceneLog".equals(eventName)){
			try {
				JSONObject data = new JSONObject(jsonData);
				String event = data.optString("key","");
				String content = data.optString("value","");
				SceneLogger.log(3, 2, event, content, "", 0);
			} catch (Exception e) {
			}
		}else if("loadJs".equals(eventName)
				|| "coverage_test".equals(eventName)
				|| "onContextCreate".equals(eventName)
				|| "onContextDestroy".equals(eventName)
				|| "beforeStartService".equals(eventName)
				|| "onLineLog".equals(eventName)) {
		} else if ("onEngineInitialized".equals(eventName)) {
			EngineLifecycle.initialize();
		} else if ("onReShowBlueBall".equals(eventName)) {
			// When the ball is already visible it is reset before being shown again; otherwise it
			// is only shown.
			if (BlueBallManager.isVisible()) {
				BlueBallManager.reset();
				BlueBallManager.show();
			} else {
				BlueBallManager.show();
			}
		} else if ("onHandleCommand".equals(eventName)) {
			BlueBallManager.handleCommand(jsonData);
		}
	}
}
