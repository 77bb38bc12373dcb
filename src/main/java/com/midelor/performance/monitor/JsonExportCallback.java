package com.midelor.performance.monitor;

/**
 * 异步 JSON 导出回调接口
 * <p>
 * 通过回调方式返回序列化结果。
 * 回调在主线程（UI 线程）上执行。
 */
public interface JsonExportCallback {

    /**
     * JSON 序列化成功时回调
     *
     * @param json 格式化的 JSON 字符串
     */
    void onJsonReady(String json);

    /**
     * JSON 序列化失败时回调
     *
     * @param throwable 失败原因
     */
    void onExportError(Throwable throwable);
}
