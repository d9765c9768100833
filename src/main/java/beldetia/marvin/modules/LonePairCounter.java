package beldetia.marvin.modules;

import beldetia.marvin.util.CallbackIface;

public class LonePairCounter implements CallbackIface {
    public Object callback(String key, Object arg) { throw new UnsupportedOperationException("TODO"); }
}
