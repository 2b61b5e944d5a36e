// Stand-in for kotlin.jvm.internal.ClassBasedDeclarationContainer, Kotlin-compiled library code, R8-renamed (not served by that name).
package app.geometry;

public interface ClassRef {
    Class getJavaClass();
}
