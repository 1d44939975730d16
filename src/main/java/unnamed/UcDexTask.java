/*
 * Runs the UcDexService found in ServiceRegistry; if none is registered, getService throws
 * ServiceException with code 2019 rather than returning null.
 */
package unnamed;

import com.uc.webview.export.cyclone.Constant;

@Constant
public class UcDexTask implements Runnable {
    @Override
    public void run() {
        getService().run();
    }

    public static UcDexService getService() {
        UcDexService ucdex = ServiceRegistry.getService(UcDexService.class);
        if (ucdex == null) {
            throw new ServiceException(2019, "The implement of UCDex service is not registered.");
        }
        return ucdex;
    }

}
