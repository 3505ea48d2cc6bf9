/*
 * Declares the single call Router.injectQueryData makes to fill a target object.
 */
package android.dev.router;

/**
 * Query注入接口，由于模板化的代码直接注入避免Router采用过多的反射减低性能。
 */
public interface LinkQueryInjector {
    void inject(Object target);
}
