// Stand-in for Room's InvalidationTracker.ObserverWrapper, androidx Room (Google Maven AAR, R8-renamed; not on Maven Central).
package app.room;

import java.util.HashSet;
import java.util.Set;
import java.util.function.Consumer;

public final class ObserverWrapper {
    public final int[] tableIds;
    public final String[] tableNames;
    public final Consumer<Set<String>> observer;

    public ObserverWrapper(int[] tableIds, String[] tableNames, Consumer<Set<String>> observer) {
        this.tableIds = tableIds;
        this.tableNames = tableNames;
        this.observer = observer;
    }

    // Tells the observer the names of its tables among the invalidated table ids
    public void notifyByTableInvalidStatus(Set<Integer> invalidatedTableIds) {
        Set<String> invalidated = new HashSet<>();
        for (int i = 0; i < tableIds.length; i++) {
            if (invalidatedTableIds.contains(tableIds[i])) {
                invalidated.add(tableNames[i]);
            }
        }
        if (!invalidated.isEmpty()) {
            observer.accept(invalidated);
        }
    }
}
