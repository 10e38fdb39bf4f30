// Stand-in for JNLua's JavaModule (bundled with Corona, no registry): toTable hands the Java map on as the Lua table.
package com.naef.jnlua;

import java.util.Map;

public class JavaModule {
    private static final JavaModule INSTANCE = new JavaModule();

    public interface TypedJavaObject {
        Object getObject();
    }

    public static JavaModule getInstance() {
        return INSTANCE;
    }

    public TypedJavaObject toTable(final Map<?, ?> map) {
        return new TypedJavaObject() {
            @Override
            public Object getObject() {
                return map;
            }
        };
    }
}
