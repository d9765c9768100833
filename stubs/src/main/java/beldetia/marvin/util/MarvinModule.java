/*
 * Stand-in for the maker's structure toolkit (not the original): loads a module of
 * beldetia.marvin.modules by name.
 */
package beldetia.marvin.util;

/**
 * A module loaded by name and run with <code>modfunc</code>.
 */
public abstract class MarvinModule {
    /**
     * Creates the module <code>beldetia.marvin.modules.&lt;name&gt;</code>.
     * @param name the module's class name
     * @param arg an argument of the loader; the modules here take none
     * @return the module
     */
    public static Object load(String name, Object arg) {
        try {
            return Class.forName("beldetia.marvin.modules." + name).getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException("cannot load module " + name, e);
        }
    }

    /**
     * Runs the module.
     * @param args the module's arguments
     * @return the module's result
     */
    public abstract Object modfunc(Object[] args);
}
