/*
 * Replaces a named system service binder in ServiceManager's sCache map with a proxy that
 * ProxyFactory builds around the real binder, and gives the callback that binder as its target.
 * Nothing is replaced when the service is absent or sCache is not a Map. Any exception is caught,
 * so install never throws.
 */
package unnamed;

import java.util.Map;

public class ServiceManagerHook extends HookBase {
    private String serviceName;
    private ServiceCallback serviceCallback;

    /**
     * 构造函数
     *
     * @param serviceName     系统指定的服务名
     * @param serviceCallback 回调函数
     */
    public ServiceManagerHook(String serviceName, ServiceCallback serviceCallback) {
        this.serviceName = serviceName;
        this.serviceCallback = serviceCallback;
    }

    /**
     * 安装Hook
     */
    @Override
    public void install() {
        try {
            Class<?> clsServiceMgr = Class.forName("android.os.ServiceManager");
            Object service = MethodInvoker.invokeStaticMethod(clsServiceMgr, "getService", new Object[]{serviceName});
            if (service != null) {
                Object sCaches = ReflectionUtils.readStaticField(clsServiceMgr, "sCache");
                if (sCaches != null && sCaches instanceof Map<?, ?>) {
                    @SuppressWarnings("unchecked")
                    Map<Object, Object> caches = (Map<Object, Object>) sCaches;
                    // The callback gets its target before the proxy is cached.
                    serviceCallback.setTarget(service);
                    caches.put(serviceName, ProxyFactory.createProxy(service, serviceCallback));
                }
            }
        } catch (Exception e) {
        }
    }
}
