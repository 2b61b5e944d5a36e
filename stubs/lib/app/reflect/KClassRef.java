// Stand-in for kotlin.reflect.KClass, Kotlin-compiled library code, R8-renamed (not served by that name).
package app.reflect;

public interface KClassRef {
}
