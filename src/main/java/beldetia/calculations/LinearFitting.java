package beldetia.calculations;

public class LinearFitting {
    public void setMultyXYSize(int rows, int cols) { throw new UnsupportedOperationException("TODO"); }
    public void setYValue(int row, double y) { throw new UnsupportedOperationException("TODO"); }
    public void setMultyXValue(int row, int[] x) { throw new UnsupportedOperationException("TODO"); }
    public void runMultyRegression() { throw new UnsupportedOperationException("TODO"); }
    public double[] getFittedParameters() { throw new UnsupportedOperationException("TODO"); }
    public double getCovij(int i, int j) { throw new UnsupportedOperationException("TODO"); }
}
