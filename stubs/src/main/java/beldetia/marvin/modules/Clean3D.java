package beldetia.marvin.modules; public class Clean3D extends beldetia.marvin.util.MarvinModule {public Object modfunc(Object[] a){return null;}}
