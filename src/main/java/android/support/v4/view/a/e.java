/*
 * Wraps a provider of per-virtual-view nodes so it can be handed out as a plain Object through
 * a(). When the class loads, one static strategy is chosen by SDK level: KitKatImpl from 19 up,
 * JellyBeanImpl from 16 to 18, and StubImpl below 16, which yields null. The no-argument constructor
 * asks that strategy to build the wrapped object from this instance. The JellyBeanImpl and KitKatImpl
 * strategies build adapters whose
 * callbacks forward to the three overridable a methods and convert each returned node with its
 * a(). Subclasses override those methods; the defaults report no node, no match and no handled
 * action.
 */
package android.support.v4.view.a;

import android.os.Build;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

public class e {
    /**
     * Shared by all instances and set once in the static block, before any constructor can run.
     */
    private static ProviderImpl IMPL = null;
    /**
     * Null when the no-argument constructor runs below SDK 16, because StubImpl builds nothing.
     */
    private final Object provider;

    interface ProviderImpl {
        Object newProviderHost(e nodeProvider);
    }

    static class JellyBeanImpl extends StubImpl {
        JellyBeanImpl() {
        }

        @Override
        public Object newProviderHost(final e nodeProvider) {
            return f.a(new f.a() {
                @Override
                public Object a(int virtualViewId) {
                    android.support.v4.view.a.a node = nodeProvider.a(virtualViewId);
                    // A missing node maps to null instead of calling a() on it.
                    return node == null ? null : node.a();
                }

                @Override
                public List<Object> a(String text, int virtualViewId) {
                    List<android.support.v4.view.a.a> nodes = nodeProvider.a(text, virtualViewId);
                    List<Object> result = new ArrayList<>();
                    int nodeCount = nodes == null ? 0 : nodes.size();
                    // Builds one entry per node, in the provider's order; no list gives none.
                    for (int i = 0; i < nodeCount; i++) {
                        result.add(nodes.get(i).a());
                    }
                    return result;
                }

                @Override
                public boolean a(int virtualViewId, int action, Bundle arguments) {
                    // Passes the action straight through, so the override alone decides the
                    // result.
                    return nodeProvider.a(virtualViewId, action, arguments);
                }
            });
        }
    }

    static class KitKatImpl extends StubImpl {
        KitKatImpl() {
        }

        @Override
        public Object newProviderHost(final e nodeProvider) {
            // Same forwarding as JellyBeanImpl; only the builder call differs.
            return g.a(new g.a() {
                @Override
                public Object a(int virtualViewId) {
                    android.support.v4.view.a.a node = nodeProvider.a(virtualViewId);
                    return node == null ? null : node.a();
                }

                @Override
                public List<Object> a(String text, int virtualViewId) {
                    List<android.support.v4.view.a.a> nodes = nodeProvider.a(text, virtualViewId);
                    List<Object> result = new ArrayList<>();
                    int nodeCount = nodes == null ? 0 : nodes.size();
                    for (int i = 0; i < nodeCount; i++) {
                        result.add(nodes.get(i).a());
                    }
                    return result;
                }

                @Override
                public boolean a(int virtualViewId, int action, Bundle arguments) {
                    return nodeProvider.a(virtualViewId, action, arguments);
                }
            });
        }
    }

    static class StubImpl implements ProviderImpl {
        StubImpl() {
        }

        @Override
        public Object newProviderHost(e compat) {
            // Base strategy: no wrapper, so a() on the resulting e returns null.
            return null;
        }
    }

    static {
        // Checks run from the highest level down, so an SDK 19 device takes KitKatImpl and never reaches
        // the 16 branch.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            IMPL = new KitKatImpl();
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            IMPL = new JellyBeanImpl();
        } else {
            IMPL = new StubImpl();
        }
    }

    public e() {
        // Hands out this before any subclass constructor has finished; the shown strategies only
        // capture it inside the adapter.
        this.provider = IMPL.newProviderHost(this);
    }

    public e(Object provider) {
        // No strategy is consulted, and a() later returns exactly this object.
        this.provider = provider;
    }

    public Object a() {
        return this.provider;
    }

    public android.support.v4.view.a.a a(int virtualViewId) {
        // Default: no node for any id, so the adapters report null.
        return null;
    }

    public boolean a(int virtualViewId, int action, Bundle arguments) {
        return false;
    }

    public List<android.support.v4.view.a.a> a(String text, int virtualViewId) {
        return null;
    }
}
