// Stand-in for the base class of androidx.arch.core's task executor (Google Maven AAR, not on Maven Central).
package base;

public abstract class ComponentBase {
}
