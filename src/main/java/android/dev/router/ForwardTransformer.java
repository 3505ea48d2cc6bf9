package android.dev.router;

import android.content.Context;

/**
 * 用于处理Forward在非正常情况跳转.
 */
public interface ForwardTransformer {
    /**
     * 判断当前跳转符合该Transformer条件
     *
     * @param context 当前请求上下文
     * @return true标识该处理器可以处理当前转换.
     */
    boolean fit(Context context);

    /**
     * 跳转执行该方法，该方法不规定线程环境，用户可自行选择.
     *
     * @param channel Router产生的渠道，也是最初的跳转地址。
     * @param window  请求窗口
     */
    void forward(Channel channel, int window);
}
