/*
 * Fixed map from two bridge keys to short names; the constructor argument is not read.
 */
package unnamed;

import java.util.HashMap;

public final class BridgeMethodMap extends HashMap<String, String> {
  public BridgeMethodMap(BridgeModule bridgeModule) {
    put("be_init_success", "success");
    put("die_delegate", "die");
  }
}
