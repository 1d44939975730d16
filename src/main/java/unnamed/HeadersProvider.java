/*
 * Supplies a map of header names to values from a single method.
 */
package unnamed;

import com.uc.webview.export.annotations.Reflection;

import java.util.Map;

@Reflection
public interface HeadersProvider {
    Map<String, String> getHeaders();
}
