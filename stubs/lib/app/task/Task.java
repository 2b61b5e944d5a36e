// Stand-in for Play services' Task (zzw), Play services' Tasks API (R8-renamed; not on Maven Central).
package app.task;

import java.util.ArrayList;
import java.util.List;

public class Task {
    public final List listeners = new ArrayList();

    public void notifyListeners() {
    }
}
