/*
 * Declares a singleton service with four route checks, each taking a string list, a request, a
 * session callback and a target, and returning a boolean; two of them also take a key.
 */
package unnamed;

import com.autonavi.common.ISingletonService;

import java.util.List;

public interface RouteChecker extends ISingletonService {
    boolean checkRoute(List<String> list, RouteRequest request, RouteSession.Callback callback, RouteTarget target);

    boolean checkRouteByKey(List<String> list, RouteRequest request, RouteSession.Callback callback, RouteTarget target, String key);

    boolean checkRouteOnline(List<String> list, RouteRequest request, RouteSession.Callback callback, RouteTarget target);

    boolean checkRouteWithKey(List<String> list, RouteRequest request, RouteSession.Callback callback, RouteTarget target, String key);
}
