package android.dev.router;

import android.os.Bundle;

/**
 * RouterInterceptor is a jump interceptor.
 */
public interface RouterInterceptor {

    /**
     * 根据传入的信息判断是否拦截该次请求.
     *
     * @param chain      the router chain
     * @param address    target address.
     * @param bundle     parameters carried by request.
     * @param forRequest request code of the jump
     * @return 返回下次跳转需要使用的渠道信息
     */
    Channel intercept(Chain chain, Address address, Bundle bundle, int forRequest);
}
