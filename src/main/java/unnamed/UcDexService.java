/*
 * A single no-argument action that callers run through this interface.
 */
package unnamed;

public interface UcDexService {
    void run();
}
