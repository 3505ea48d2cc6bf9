package android.dev.router;

import android.os.Bundle;

/**
 * <p>Handle Relegation event while jump to scthem uri</p>
 * <p>在跳转UIC无法正确路由时，我们将目标路由地址返回用户处理，由用户自己来选择跳转地址。</p>
 */
public interface DirectionalRelegationHandler {
    /**
     * Called when the interceptor chain returns no channel or throws; bundle may be null.
     */
    void handleRelegation(Address address, Bundle bundle);
}
