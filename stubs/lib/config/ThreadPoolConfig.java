// Stand-in for the executor of androidx.arch.core's task executor (Google Maven AAR, not on Maven Central).
package config;

public final class ThreadPoolConfig {
    public ThreadPoolConfig(int kind) {
    }
}
