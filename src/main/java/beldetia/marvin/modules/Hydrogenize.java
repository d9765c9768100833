package beldetia.marvin.modules;

import beldetia.marvin.util.CallbackIface;

public class Hydrogenize implements CallbackIface {
    public Object callback(String key, Object arg) { throw new UnsupportedOperationException("TODO"); }
}
