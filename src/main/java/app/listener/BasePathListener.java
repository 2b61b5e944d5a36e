/*
 * Abstract listener base that always passes null to BaseListener.
 */
package app.listener;

import app.base.BaseListener;

public abstract class BasePathListener extends BaseListener {
   protected BasePathListener () {
      super(null);
   }
}
