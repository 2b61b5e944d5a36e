// Stand-in for the fold operation of CoroutineContext.plus (kotlin-stdlib's CoroutineContext$plus$1, which is not public): each element is added to the context folded so far.
package app.tile;

import kotlin.coroutines.CoroutineContext;
import kotlin.jvm.functions.Function2;

public final class PlusOperation implements Function2<CoroutineContext, CoroutineContext.Element, CoroutineContext> {
    public static final PlusOperation instance = new PlusOperation();

    @Override
    public CoroutineContext invoke(CoroutineContext context, CoroutineContext.Element element) {
        return context.plus(element);
    }
}
