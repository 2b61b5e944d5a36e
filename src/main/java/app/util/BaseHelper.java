/*
 * Declares six abstract hooks that compare, merge and transfer nodes under a SharedState, for
 * subclasses to define. Alongside them sit independent static helpers: combining coroutine
 * contexts, wrapping and rethrowing a Result failure, and reading the network type. Others map and
 * classify request fields into codes, run a callable with relaxed StrictMode disk rules, post an
 * async log gated by a flag, and map a KClass to a boxed Java class.
 */
package app.util;

import app.async.AsyncLogRunnable;
import kotlin.jvm.internal.ClassBasedDeclarationContainer;
import adsclient.ClientSingletons;
import app.model.RequestInfo;
import app.model.RequestParams;
import kotlin.Result.Failure;
import kotlin.reflect.KClass;
import app.sync.ListenerNode;
import app.sync.WaiterNode;
import app.sync.SharedState;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlin.coroutines.CoroutineContext;
import app.tile.PlusOperation;

import android.content.Context;
import android.os.BaseBundle;
import android.os.StrictMode;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Pair;

import com.google.android.gms.internal.ads.Bc;
import com.google.android.gms.internal.ads.Ic;
import com.google.android.gms.internal.ads.Ja;
import com.google.android.gms.internal.ads.Ok;
import com.google.android.gms.internal.ads.Tk;
import com.google.android.gms.internal.ads.h6;
import com.google.android.gms.internal.ads.ir;
import com.google.android.gms.internal.ads.l6;

import java.util.Set;
import java.util.concurrent.Callable;

public abstract class BaseHelper {
    public abstract boolean isEquivalent(SharedState path, ListenerNode source, ListenerNode target);

    public abstract boolean isEquivalentContainer(SharedState path, Object source, Object target);

    public abstract boolean isEquivalentEntry(SharedState path, WaiterNode source, WaiterNode target);

    public abstract void collectKeys(Set sb);

    public abstract void onMerge(WaiterNode source, WaiterNode target);

    public abstract void onTransfer(WaiterNode source, Thread target);

    /**
     * An empty context returns base unchanged. Otherwise each element of context is folded into
     * base through PlusOperation.instance.
     */
    public static CoroutineContext plusContext(CoroutineContext base, CoroutineContext context) {
        return context != EmptyCoroutineContext.INSTANCE ? context.fold(base, PlusOperation.instance) : base;
    }

    public static final Failure wrapException(Throwable exception) {
        return new Failure(exception);
    }

    /**
     * Any value that is not a Failure returns normally; a Failure throws its stored exception
     * unchecked.
     */
    public static final void throwOnFailure(Object result) {
        // sneakyThrow never returns; its RuntimeException return type only lets this line be
        // written as a throw.
        if (result instanceof Failure) throw sneakyThrow(((Failure)result).exception);
    }

    public int getNetworkType2(Context context) {
        return ((TelephonyManager)context.getSystemService("phone")).getNetworkType();
    }

    /**
     * A null or empty value gives "unspecified", and a known key gives its digit, e.g.
     * "requester_type_3" becomes "3". Any other string is returned unchanged.
     */
    public static String mapRequesterType(String url) {
        if (TextUtils.isEmpty(url)) return "unspecified";
        String code = switch (url) {
            case "requester_type_0" -> "0";
            case "requester_type_1" -> "1";
            case "requester_type_2" -> "2";
            case "requester_type_3" -> "3";
            case "requester_type_4" -> "4";
            case "requester_type_5" -> "5";
            case "requester_type_6" -> "6";
            case "requester_type_7" -> "7";
            case "requester_type_8" -> "8";
            default -> url;
        };
        return code;
    }

    /**
     * Disk reads and writes are allowed on the current thread only for the call, and the finally
     * block restores the previous policy even if the callable throws.
     */
    public static Object runWithLaxStrictMode(Context context, Callable callable) {
        try {
            StrictMode.ThreadPolicy policy = StrictMode.getThreadPolicy();
            try {
                StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder(policy).permitDiskReads().permitDiskWrites().build());
                return callable.call();
            } finally {
                StrictMode.setThreadPolicy(policy);
            }

        } catch (Throwable t) {
            Bc.e("Unexpected exception.", t);
            Ja.f(context).b("StrictModeUtil.runWithLaxStrictMode", t);
            return null;
        }
    }

    /**
     * Nothing is logged while the flag is off; otherwise the work is posted to the Ic.a executor
     * and this method returns without waiting.
     */
    public static void logAsync(Tk adapter, Ok context, String featureOnboarding, Pair... params) {
        h6 flag = l6.f6;
        boolean flagEnabled = ((Boolean)ClientSingletons.instance.flags.get(flag)).booleanValue();
        if (!flagEnabled) return;
        Ic.a.execute(new AsyncLogRunnable(adapter, context, featureOnboarding, params, 7));
    }

    /**
     * Non-primitive classes are returned unchanged, and primitives are mapped by name, e.g. int
     * becomes Integer.class and void becomes Void.class.
     */
    public static final Class toBoxedClass(KClass elementClass) {
        Class javaClass = ((ClassBasedDeclarationContainer)elementClass).getJClass();
        if (!javaClass.isPrimitive()) return javaClass;
        String name = javaClass.getName();
        Class boxed = switch (name) {
            case "boolean" -> Boolean.class;
            case "byte" -> Byte.class;
            case "char" -> Character.class;
            case "double" -> Double.class;
            case "float" -> Float.class;
            case "int" -> Integer.class;
            case "long" -> Long.class;
            case "short" -> Short.class;
            case "void" -> Void.class;
            default -> javaClass;
        };
        return boxed;
    }

    /**
     * Missing extras give "unspecified". When extras exist but lack the key, getString returns
     * null rather than that default.
     */
    public static String getQueryInfoType(RequestInfo request) {
        BaseBundle extras = request.extras;
        if (extras == null) {
            return "unspecified";
        }
        return extras.getString("query_info_type");
    }

    /**
     * q wins over everything and returns 2. Otherwise the code comes from which fields are set:
     * neither gives 1, only params gives 3, only requestString gives 4, and both give 5.
     */
    public static int classifyRequest(ir request) {
        if (request.q) {
            return 2;
        }
        RequestInfo info = request.d;
        RequestParams params = info.params;
        String requestString = info.requestString;
        if (params == null && requestString == null) {
            return 1;
        }
        if (params != null && requestString != null) {
            return 5;
        }
        if (params != null) {
            return 3;
        }
        return 4;
    }

    // Rethrows a checked throwable without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // T is inferred by the caller, so a checked throwable passes through without the compiler
        // requiring a throws clause.
        throw (T) thrown;
    }
}
