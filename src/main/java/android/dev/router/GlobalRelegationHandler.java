package android.dev.router;

/**
 * <p>Handle Relegation event while jump to scthem uri</p>
 * <p>在跳转UIC无法正确路由时，我们将目标路由地址返回用户处理，由用户自己来选择跳转地址。</p>
 */
public interface GlobalRelegationHandler {

    /**
     * 用于处理路由错误，用户可在当前接口选择自己的路由逻辑或者转发策略.
     *
     * @param authenticator 获取该跳转地址的{@link Bridge}所在location
     * @param host          无法路由的地址，可能为null。
     * @param errorType     错误类型
     */
    void handleRelegation(AddressAuthenticator authenticator, String host, ErrorType errorType);

}
