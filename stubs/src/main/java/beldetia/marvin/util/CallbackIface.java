/*
 * Stand-in for the maker's structure toolkit (not the original): the callback interface of its
 * modules, with the one member this project calls.
 */
package beldetia.marvin.util;

/**
 * A module that is called with a key and an argument.
 */
public interface CallbackIface {
    /**
     * Runs the module.
     * @param key what to do, null for the default action
     * @param arg the argument of the action
     * @return the result of the action
     */
    Object callback(String key, Object arg);
}
