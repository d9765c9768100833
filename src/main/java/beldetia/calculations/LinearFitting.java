package beldetia.calculations;

import org.apache.commons.math3.linear.Array2DRowRealMatrix;
import org.apache.commons.math3.linear.ArrayRealVector;
import org.apache.commons.math3.linear.RealMatrix;
import org.apache.commons.math3.linear.RealVector;
import org.apache.commons.math3.linear.SingularValueDecomposition;

/**
 * Multiple linear regression without intercept: y = sum of p[j] * x[j] over the columns.
 * Solved by singular value decomposition, so a dependent column gives the minimum-norm solution.
 */
public class LinearFitting {
    private double[][] x;
    private double[] y;
    private double[] parameters;
    private RealMatrix covariance;

    public void setMultyXYSize(int rows, int cols) {
        x = new double[rows][cols];
        y = new double[rows];
    }

    public void setYValue(int row, double value) {
        y[row] = value;
    }

    public void setMultyXValue(int row, int[] values) {
        for (int j = 0; j < x[row].length; j++) {
            // Only the first cols values are copied; extra entries are ignored.
            x[row][j] = values[j];
        }
    }

    public void runMultyRegression() {
        // With false the matrix wraps x without copying it.
        RealMatrix design = new Array2DRowRealMatrix(x, false);
        SingularValueDecomposition svd = new SingularValueDecomposition(design);
        RealMatrix pinv = svd.getSolver().getInverse(); // pseudo-inverse
        RealVector p = pinv.operate(new ArrayRealVector(y, false));
        parameters = p.toArray();
        RealVector residual = design.operate(p).subtract(new ArrayRealVector(y, false));
        // The degrees of freedom use the rank, so dependent columns do not count. A fit with no
        // freedom left gets variance 0 and an all-zero covariance.
        int freedom = y.length - svd.getRank();
        double variance = freedom > 0 ? residual.dotProduct(residual) / freedom : 0;
        // sigma^2 (X'X)^-1, with the pseudo-inverse: pinv * pinv'
        covariance = pinv.multiply(pinv.transpose()).scalarMultiply(variance);
    }

    public double[] getFittedParameters() {
        return parameters;
    }

    /**
     * @return the covariance of the fitted parameters i and j
     */
    public double getCovij(int i, int j) {
        return covariance.getEntry(i, j);
    }
}
