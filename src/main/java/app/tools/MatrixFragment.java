/*
 * Runs a two-matrix calculator screen. Two 6×6 grids of text fields hold matrices A and B, and
 * four spinners set how much of each grid is shown. A calculate button runs the operation chosen
 * in a further spinner. Each operation reads the cells through loadMatrix into the shared valuesA
 * and valuesB arrays, computes with plain double arrays (in-place add and subtract, triple-loop
 * product, cofactor determinant, LU-based inverse, transpose), formats each entry as text, lines
 * up the columns with alignColumns and shows the text in a dialog that can copy it. The size
 * fields rowsA, columnsA, rowsB and columnsB decide how much of each 6×6 array the math uses.
 * Because add, subtract and invert overwrite a value array, every operation reloads the cells
 * before computing.
 */
package app.tools;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.solraNex.CalcKit.Calculator;
import com.solraNex.CalcKit.KeypadController;
import com.solraNex.CalcKit.R;

import android.app.AlertDialog;

import java.text.DecimalFormat;

/**
 * Everything after view creation runs inside the click and spinner callbacks set up in
 * onCreateView, on the main thread.
 */
public class MatrixFragment extends Fragment {
	/**
	 * Inflated layout, kept for finding views and as the Context for the result dialog, the
	 * clipboard and the toasts in showResult.
	 */
	private View rootView;

	/**
	 * For the four size spinners, the selected position plus one is the row or column count. The
	 * operation spinner's position selects the calculation, and on the name spinner position 0
	 * means A and any other position means B.
	 */
	private Spinner rowsASpinner, columnsASpinner, rowsBSpinner, bColumnsSpinner, operationSpinner, nameSpinner;
	/**
	 * Every cell of the full 6×6 grid exists, and smaller sizes are shown by hiding cells, so
	 * index [r][c] always maps to the same on-screen field.
	 */
	private EditText[][] cellsA = new EditText[6][6];
	private EditText[][] cellsB = new EditText[6][6];
	/**
	 * Numeric copies of the grids, rebuilt from the cells by loadMatrix before each operation. The
	 * math reads only the top-left rows×columns block, and add, subtract and invert write into
	 * these arrays in place.
	 */
	private double[][] valuesA = new double[6][6];
	private double[][] valuesB = new double[6][6];
	/**
	 * Current matrix sizes. Operations check these fields, not cell visibility, to decide whether
	 * shapes match or a matrix is square.
	 */
	private int rowsA, columnsA, rowsB, columnsB;

	/**
	 * Empty public constructor, which the framework uses when it recreates the fragment.
	 */
	public MatrixFragment() {}

	/**
	 * Updates ui elements accordingly after changing a spinner value.
	 */
	private void updateVisibility(String matrix, int rows, int columns) {
		// Hides every cell of the grid, shows whole rows 0 to rows-1, then hides columns columns
		// to 5. For rows = 2 and columns = 3 this leaves a 2×3 block at the top left. "AB" applies
		// the same size to both grids.
		if (matrix.equals("A") || matrix.equals("AB")) {
			for (EditText[] i : cellsA) {
				for (EditText j : i) j.setVisibility(View.GONE);
			}
			if (rows > 0) { 
				for (EditText i : cellsA[0]) i.setVisibility(View.VISIBLE); 
			}
			if (rows > 1) { 
				for (EditText i : cellsA[1]) i.setVisibility(View.VISIBLE); 
			}
			if (rows > 2) { 
				for (EditText i : cellsA[2]) i.setVisibility(View.VISIBLE); 
			}
			if (rows > 3) { 
				for (EditText i : cellsA[3]) i.setVisibility(View.VISIBLE); 
			}
			if (rows > 4) { 
				for (EditText i : cellsA[4]) i.setVisibility(View.VISIBLE); 
			}
			if (rows > 5) { 
				for (EditText i : cellsA[5]) i.setVisibility(View.VISIBLE); 
			}
			// Column hiding runs after the row step so it can trim the rows just made visible;
			// cells in hidden rows are already gone.
			if (columns < 6) {
				for (EditText[] i : cellsA) i[5].setVisibility(View.GONE);
			}
			if (columns < 5) {
				for (EditText[] i : cellsA) i[4].setVisibility(View.GONE);
			}
			if (columns < 4) {
				for (EditText[] i : cellsA) i[3].setVisibility(View.GONE);
			}
			if (columns < 3) {
				for (EditText[] i : cellsA) i[2].setVisibility(View.GONE);
			}
			if (columns < 2) {
				for (EditText[] i : cellsA) i[1].setVisibility(View.GONE);
			}
			if (columns < 1) {
				for (EditText[] i : cellsA) i[0].setVisibility(View.GONE);
			}
		} 
		// Same steps for the B grid. A string other than A, B or AB changes nothing in either
		// grid.
		if (matrix.equals("B") || matrix.equals("AB")) {
			for (EditText[] i : cellsB) {
				for (EditText j : i) j.setVisibility(View.GONE);
			}
			if (rows > 0) { 
				for (EditText i : cellsB[0]) i.setVisibility(View.VISIBLE); 
			}
			if (rows > 1) { 
				for (EditText i : cellsB[1]) i.setVisibility(View.VISIBLE); 
			}
			if (rows > 2) { 
				for (EditText i : cellsB[2]) i.setVisibility(View.VISIBLE); 
			}
			if (rows > 3) { 
				for (EditText i : cellsB[3]) i.setVisibility(View.VISIBLE); 
			}
			if (rows > 4) { 
				for (EditText i : cellsB[4]) i.setVisibility(View.VISIBLE); 
			}
			if (rows > 5) { 
				for (EditText i : cellsB[5]) i.setVisibility(View.VISIBLE); 
			}
			if (columns < 6) {
				for (EditText[] i : cellsB) i[5].setVisibility(View.GONE);
			}
			if (columns < 5) {
				for (EditText[] i : cellsB) i[4].setVisibility(View.GONE);
			}
			if (columns < 4) {
				for (EditText[] i : cellsB) i[3].setVisibility(View.GONE);
			}
			if (columns < 3) {
				for (EditText[] i : cellsB) i[2].setVisibility(View.GONE);
			}
			if (columns < 2) {
				for (EditText[] i : cellsB) i[1].setVisibility(View.GONE);
			}
			if (columns < 1) {
				for (EditText[] i : cellsB) i[0].setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Clears ui elements of the A or B matrices
	 * or both.
	 */
	private void clearMatrix(String matrix) {
		// Only the text is emptied. Sizes and valuesA/valuesB are left as they are, and an empty
		// cell later loads as 0.
		if (matrix.equals("A") || matrix.equals("AB"))
			for (EditText[] i : cellsA) {
				for (EditText j : i) j.setText("");
			}
		if (matrix.equals("B") || matrix.equals("AB"))
			for (EditText[] i : cellsB) {
				for (EditText j : i) j.setText("");
			}
	}

	/**
	 * Calculates the determinant for A or B matrices and shows the result
	 * in a view.
	 */
	private void showDeterminant(String matrix) {
		// Runs only for a square matrix. A non-square matrix, or a cell that fails to load,
		// returns without any message. The |A| or |B| label in the text also makes showResult copy
		// it unchanged rather than in bracket form.
		if (matrix.equals("A") && rowsA == columnsA) {
			try { loadMatrix("A"); } catch (IllegalArgumentException e) { return; }
			// The determinant is turned into text with Double.toString before rounding, whereas
			// the other results go through DecimalFormat first.
			showResult(
				"|A| = " + 
				ExpressionEvaluator.roundToPlaces(Double.toString(determinant(valuesA, 
					rowsA)), Calculator.decimalPlaces));
		} 
		if (matrix.equals("B") && rowsB == columnsB) {
			try { loadMatrix("B"); } catch (IllegalArgumentException e) { return; }
			showResult(
				"|B| = " + 
				ExpressionEvaluator.roundToPlaces(Double.toString(determinant(valuesB, 
					rowsB)), Calculator.decimalPlaces));
		}
	}

	/**
	 * Inverts the values of A or B matrices and shows the result in a view.
	 */
	private void showInverse(String matrix) {
		// Order of checks: the cells are loaded, the matrix must be square, and its determinant
		// must not be exactly 0. Only the zero-determinant case shows a toast; the other failures
		// return silently.
		if (matrix.equals("A") || matrix.equals("B")) {
			// The pattern #.######## writes at most eight fraction digits, drops trailing zeros
			// and never uses exponent notation, so 1.5 becomes "1.5" and 2.0 becomes "2".
			DecimalFormat df = new DecimalFormat("#.########");
			try { loadMatrix(matrix); } catch (IllegalArgumentException e) { return; }
			if ((matrix.equals("A") && rowsA != columnsA) || (matrix.equals("B") && rowsB != columnsB))
				return;
			// This determinant is the cofactor value from determinant(), taken on the freshly
			// loaded values before invertMatrix changes them.
			if (matrix.equals("A") && determinant(valuesA, rowsA) == 0) {
				Toast.makeText(getActivity(), 
					getResources().getString(R.string._algebra_matrix_a_non_invertible), Toast.LENGTH_SHORT)
			 		.show();
				return;
			}
			if (matrix.equals("B") && determinant(valuesB, rowsB) == 0) {
				Toast.makeText(getActivity(), 
					getResources().getString(R.string._algebra_matrix_b_non_invertible), Toast.LENGTH_SHORT)
			 		.show();
				return;
			}
			// invertMatrix writes its LU factors into the array passed in, so after this call
			// valuesA or valuesB no longer hold the entered numbers.
			double[][] result = 
				matrix.equals("A") ? invertMatrix(valuesA, rowsA) : invertMatrix(valuesB, rowsB);
			int rows = matrix.equals("A") ? rowsA : rowsB;
			// columns always equals rows here, because only square matrices reach this point.
			int columns = matrix.equals("A") ? columnsA : columnsB;
			// Each branch writes one row's entries separated by single spaces and ends every row
			// except the last with a newline, which is the layout alignColumns splits. For the
			// inverse of [[1,2],[3,4]] the formatted entries are -2 and 1 on the first line and
			// 1.5 and -0.5 on the second.
			String tmp = "";
			if (rows == 1) {
				tmp =
					  ExpressionEvaluator.
					  	roundToPlaces(df.format(result[0][0]), Calculator.decimalPlaces);
			} else if (rows == 2) {
				tmp =
					  ExpressionEvaluator.
					  	roundToPlaces(df.format(result[0][0]), Calculator.decimalPlaces) + " "

					+ ExpressionEvaluator.
						roundToPlaces(df.format(result[0][1]), Calculator.decimalPlaces) + "\n"

					+ ExpressionEvaluator.
						roundToPlaces(df.format(result[1][0]), Calculator.decimalPlaces) + " "

					+ ExpressionEvaluator.
						roundToPlaces(df.format(result[1][1]), Calculator.decimalPlaces);
			} else if (rows == 3) {
				tmp =
					  ExpressionEvaluator.
					  	roundToPlaces(df.format(result[0][0]), Calculator.decimalPlaces) + " "

					+ ExpressionEvaluator.
					  	roundToPlaces(df.format(result[0][1]), Calculator.decimalPlaces) + " "

					+ ExpressionEvaluator.
						roundToPlaces(df.format(result[0][2]), Calculator.decimalPlaces) + "\n"

					+ ExpressionEvaluator.
					  	roundToPlaces(df.format(result[1][0]), Calculator.decimalPlaces) + " "

					+ ExpressionEvaluator.
						roundToPlaces(df.format(result[1][1]), Calculator.decimalPlaces) + " "

					+ ExpressionEvaluator.
					  	roundToPlaces(df.format(result[1][2]), Calculator.decimalPlaces) + "\n"

					+ ExpressionEvaluator.
					  	roundToPlaces(df.format(result[2][0]), Calculator.decimalPlaces) + " "

					+ ExpressionEvaluator.
						roundToPlaces(df.format(result[2][1]), Calculator.decimalPlaces) + " "

					+ ExpressionEvaluator.
					  	roundToPlaces(df.format(result[2][2]), Calculator.decimalPlaces);
			} else if (rows == 4) {
				tmp =
					  ExpressionEvaluator.
					  	roundToPlaces(df.format(result[0][0]), Calculator.decimalPlaces) + " "

					+ ExpressionEvaluator.
					  	roundToPlaces(df.format(result[0][1]), Calculator.decimalPlaces) + " "

					+ ExpressionEvaluator.
						roundToPlaces(df.format(result[0][2]), Calculator.decimalPlaces) + " "

					+ ExpressionEvaluator.
					  	roundToPlaces(df.format(result[0][3]), Calculator.decimalPlaces) + "\n"

					+ ExpressionEvaluator.
					  	roundToPlaces(df.format(result[1][0]), Calculator.decimalPlaces) + " "

					+ ExpressionEvaluator.
						roundToPlaces(df.format(result[1][1]), Calculator.decimalPlaces) + " "

					+ ExpressionEvaluator.
					  	roundToPlaces(df.format(result[1][2]), Calculator.decimalPlaces) + " "

					+ ExpressionEvaluator.
					  	roundToPlaces(df.format(result[1][3]), Calculator.decimalPlaces) + "\n"

					+ ExpressionEvaluator.
					  	roundToPlaces(df.format(result[2][0]), Calculator.decimalPlaces) + " "

					+ ExpressionEvaluator.
						roundToPlaces(df.format(result[2][1]), Calculator.decimalPlaces) + " "

					+ ExpressionEvaluator.
					  	roundToPlaces(df.format(result[2][2]), Calculator.decimalPlaces) + " "

					+ ExpressionEvaluator.
					  	roundToPlaces(df.format(result[2][3]), Calculator.decimalPlaces) + "\n"

 					+ ExpressionEvaluator.
					  	roundToPlaces(df.format(result[3][0]), Calculator.decimalPlaces) + " "

					+ ExpressionEvaluator.
						roundToPlaces(df.format(result[3][1]), Calculator.decimalPlaces) + " "

					+ ExpressionEvaluator.
					  	roundToPlaces(df.format(result[3][2]), Calculator.decimalPlaces) + " "

					+ ExpressionEvaluator.
					  	roundToPlaces(df.format(result[3][3]), Calculator.decimalPlaces);
			} else if (rows == 5) {
				tmp =
					  ExpressionEvaluator.
					  	roundToPlaces(df.format(result[0][0]), Calculator.decimalPlaces) + " "

					+ ExpressionEvaluator.
					  	roundToPlaces(df.format(result[0][1]), Calculator.decimalPlaces) + " "

					+ ExpressionEvaluator.
						roundToPlaces(df.format(result[0][2]), Calculator.decimalPlaces) + " "

					+ ExpressionEvaluator.
					  	roundToPlaces(df.format(result[0][3]), Calculator.decimalPlaces) + " "

					+ ExpressionEvaluator.
					  	roundToPlaces(df.format(result[0][4]), Calculator.decimalPlaces) + "\n"

					+ ExpressionEvaluator.
					  	roundToPlaces(df.format(result[1][0]), Calculator.decimalPlaces) + " "

					+ ExpressionEvaluator.
						roundToPlaces(df.format(result[1][1]), Calculator.decimalPlaces) + " "

					+ ExpressionEvaluator.
					  	roundToPlaces(df.format(result[1][2]), Calculator.decimalPlaces) + " "

					+ ExpressionEvaluator.
					  	roundToPlaces(df.format(result[1][3]), Calculator.decimalPlaces) + " "

					+ ExpressionEvaluator.
					  	roundToPlaces(df.format(result[1][4]), Calculator.decimalPlaces) + "\n"

					+ ExpressionEvaluator.
					  	roundToPlaces(df.format(result[2][0]), Calculator.decimalPlaces) + " "

					+ ExpressionEvaluator.
						roundToPlaces(df.format(result[2][1]), Calculator.decimalPlaces) + " "

					+ ExpressionEvaluator.
					  	roundToPlaces(df.format(result[2][2]), Calculator.decimalPlaces) + " "

					+ ExpressionEvaluator.
					  	roundToPlaces(df.format(result[2][3]), Calculator.decimalPlaces) + " "

					+ ExpressionEvaluator.
					  	roundToPlaces(df.format(result[2][4]), Calculator.decimalPlaces) + "\n"

 					+ ExpressionEvaluator.
					  	roundToPlaces(df.format(result[3][0]), Calculator.decimalPlaces) + " "

					+ ExpressionEvaluator.
						roundToPlaces(df.format(result[3][1]), Calculator.decimalPlaces) + " "

					+ ExpressionEvaluator.
					  	roundToPlaces(df.format(result[3][2]), Calculator.decimalPlaces) + " "

					+ ExpressionEvaluator.
					  	roundToPlaces(df.format(result[3][3]), Calculator.decimalPlaces) + " "

					+ ExpressionEvaluator.
					  	roundToPlaces(df.format(result[3][4]), Calculator.decimalPlaces) + "\n"

					+ ExpressionEvaluator.
					  	roundToPlaces(df.format(result[4][0]), Calculator.decimalPlaces) + " "

					+ ExpressionEvaluator.
						roundToPlaces(df.format(result[4][1]), Calculator.decimalPlaces) + " "

					+ ExpressionEvaluator.
					  	roundToPlaces(df.format(result[4][2]), Calculator.decimalPlaces) + " "

					+ ExpressionEvaluator.
					  	roundToPlaces(df.format(result[4][3]), Calculator.decimalPlaces) + " "

					+ ExpressionEvaluator.
					  	roundToPlaces(df.format(result[4][4]), Calculator.decimalPlaces);
			} else if (rows == 6) {
				tmp =
					  ExpressionEvaluator.
					  	roundToPlaces(df.format(result[0][0]), Calculator.decimalPlaces) + " "

					+ ExpressionEvaluator.
					  	roundToPlaces(df.format(result[0][1]), Calculator.decimalPlaces) + " "

					+ ExpressionEvaluator.
						roundToPlaces(df.format(result[0][2]), Calculator.decimalPlaces) + " "

					+ ExpressionEvaluator.
					  	roundToPlaces(df.format(result[0][3]), Calculator.decimalPlaces) + " "

					+ ExpressionEvaluator.
					  	roundToPlaces(df.format(result[0][4]), Calculator.decimalPlaces) + " "

					+ ExpressionEvaluator.
					  	roundToPlaces(df.format(result[0][5]), Calculator.decimalPlaces) + "\n"

					+ ExpressionEvaluator.
					  	roundToPlaces(df.format(result[1][0]), Calculator.decimalPlaces) + " "

					+ ExpressionEvaluator.
						roundToPlaces(df.format(result[1][1]), Calculator.decimalPlaces) + " "

					+ ExpressionEvaluator.
					  	roundToPlaces(df.format(result[1][2]), Calculator.decimalPlaces) + " "

					+ ExpressionEvaluator.
					  	roundToPlaces(df.format(result[1][3]), Calculator.decimalPlaces) + " "

					+ ExpressionEvaluator.
					  	roundToPlaces(df.format(result[1][4]), Calculator.decimalPlaces) + " "

					+ ExpressionEvaluator.
					  	roundToPlaces(df.format(result[1][5]), Calculator.decimalPlaces) + "\n"

					+ ExpressionEvaluator.
					  	roundToPlaces(df.format(result[2][0]), Calculator.decimalPlaces) + " "

					+ ExpressionEvaluator.
						roundToPlaces(df.format(result[2][1]), Calculator.decimalPlaces) + " "

					+ ExpressionEvaluator.
					  	roundToPlaces(df.format(result[2][2]), Calculator.decimalPlaces) + " "

					+ ExpressionEvaluator.
					  	roundToPlaces(df.format(result[2][3]), Calculator.decimalPlaces) + " "

					+ ExpressionEvaluator.
					  	roundToPlaces(df.format(result[2][4]), Calculator.decimalPlaces) + " "

					+ ExpressionEvaluator.
					  	roundToPlaces(df.format(result[2][5]), Calculator.decimalPlaces) + "\n"

 					+ ExpressionEvaluator.
					  	roundToPlaces(df.format(result[3][0]), Calculator.decimalPlaces) + " "

					+ ExpressionEvaluator.
						roundToPlaces(df.format(result[3][1]), Calculator.decimalPlaces) + " "

					+ ExpressionEvaluator.
					  	roundToPlaces(df.format(result[3][2]), Calculator.decimalPlaces) + " "

					+ ExpressionEvaluator.
					  	roundToPlaces(df.format(result[3][3]), Calculator.decimalPlaces) + " "

					+ ExpressionEvaluator.
					  	roundToPlaces(df.format(result[3][4]), Calculator.decimalPlaces) + " "

					+ ExpressionEvaluator.
					  	roundToPlaces(df.format(result[3][5]), Calculator.decimalPlaces) + "\n"

					+ ExpressionEvaluator.
					  	roundToPlaces(df.format(result[4][0]), Calculator.decimalPlaces) + " "

					+ ExpressionEvaluator.
						roundToPlaces(df.format(result[4][1]), Calculator.decimalPlaces) + " "

					+ ExpressionEvaluator.
					  	roundToPlaces(df.format(result[4][2]), Calculator.decimalPlaces) + " "

					+ ExpressionEvaluator.
					  	roundToPlaces(df.format(result[4][3]), Calculator.decimalPlaces) + " "

					+ ExpressionEvaluator.
					  	roundToPlaces(df.format(result[4][4]), Calculator.decimalPlaces) + " "

					+ ExpressionEvaluator.
					  	roundToPlaces(df.format(result[4][5]), Calculator.decimalPlaces) + "\n"

					+ ExpressionEvaluator.
					  	roundToPlaces(df.format(result[5][0]), Calculator.decimalPlaces) + " "

					+ ExpressionEvaluator.
						roundToPlaces(df.format(result[5][1]), Calculator.decimalPlaces) + " "

					+ ExpressionEvaluator.
					  	roundToPlaces(df.format(result[5][2]), Calculator.decimalPlaces) + " "

					+ ExpressionEvaluator.
					  	roundToPlaces(df.format(result[5][3]), Calculator.decimalPlaces) + " "

					+ ExpressionEvaluator.
					  	roundToPlaces(df.format(result[5][4]), Calculator.decimalPlaces) + " "

					+ ExpressionEvaluator.
					  	roundToPlaces(df.format(result[5][5]), Calculator.decimalPlaces);
			}
			// Pads the entries to one shared width so the dialog shows straight columns.
			tmp = alignColumns(tmp, rows, columns);
			showResult(tmp);
		}
	}

	/**
	 * Lower–upper (LU) decomposition implementation.
	 */
	public static void luDecompose(double[][] matrix, int[] permutations) {
		// Works on the top-left n×n block, where n is permutations.length, so the 6×6 value arrays
		// can be passed for a smaller order. Rows are never moved: permutations[i] names the
		// physical row that holds logical row i. The factors are written back into matrix in
		// logical row order, with multipliers below the diagonal and U on and above it.
		int numOfCols = permutations.length;
		// Each row's largest absolute entry scales that row's pivot candidates, so large numbers
		// alone do not decide the pivot. For [[1,2],[3,4]] the factors are 2 and 4.
		double[] rowScaleFactor = new double[numOfCols];
		for (int row = 0; row < numOfCols; row++) {
			permutations[row] = row;
			double maxAbsRowValue = 0;
			for (int col = 0; col < numOfCols; col++) {
				double absValue = Math.abs(matrix[row][col]);
				if (absValue > maxAbsRowValue) {
				    maxAbsRowValue = absValue;
				}
			}
			rowScaleFactor[row] = maxAbsRowValue;
		}
		int temp;
		// the pivot row is kept from the previous column when no candidate is found
		int pivotRow = 0;
		double scaledMax, ratio;
		// The last column has no rows below its diagonal, so elimination stops one column early.
		for (int col = 0; col < numOfCols - 1; col++) {
			scaledMax = 0;
			// Compares |entry| / row scale over logical rows col to n-1. For [[1,2],[3,4]], column
			// 0 gives 1/2 = 0.5 and 3/4 = 0.75, so logical row 1 becomes the pivot.
			for (int row = col; row < numOfCols; row++) {
				ratio = Math.abs(matrix[permutations[row]][col]) / rowScaleFactor[permutations[row]];
				if (ratio > scaledMax) {
					pivotRow = row;
					scaledMax = ratio;
				}
			}
			// Swapping permutation entries instead of rows brings the pivot to logical position
			// col. In the example, permutations changes from [0,1] to [1,0].
			temp = permutations[col];
			permutations[col] = permutations[pivotRow];
			permutations[pivotRow] = temp;
			for (int row = col + 1; row < numOfCols; row++) {
				// The multiplier is stored in place of the eliminated entry and then subtracted
				// across the rest of the row. In the example, physical row 0 gets 1/3 in column 0
				// and 2 - (1/3)·4 = 2/3 in column 1, so U is [[3,4],[0,2/3]].
				matrix[permutations[row]][col] /= matrix[permutations[col]][col];
				for (int nextCol = col + 1; nextCol < numOfCols; nextCol++) {
				    matrix[permutations[row]][nextCol] -= 
				       matrix[permutations[row]][col] * matrix[permutations[col]][nextCol];
				}
			}
		}
	}

	/**
	 * Determines 'n' order matrix determinant.
	 */
	private double determinant(double[][] colMajMatrix, int order) {
		// Expands along row 0 by cofactors, recursing on (order-1)×(order-1) minors down to the
		// closed forms for order 1 and 2. Only the top-left order×order block of the array is
		// read.
		if (order == 1) {
			return colMajMatrix[0][0];
		}
		if (order == 2) {
			return
				colMajMatrix[0][0] * colMajMatrix[1][1] - 
				colMajMatrix[1][0] * colMajMatrix[0][1];
		}
		double sum = 0;
		int x = 0;
		for (int c = 0; c < order; c++) {
			// Builds a fresh minor for each column c from rows 1 to order-1 without column c. x
			// counts the minor's column and is reset after every row.
			double[][] tmp = new double[order - 1][order - 1];
			for (int j = 1; j < order; j++) {
			    for (int k = 0; k < order; k++) {
			        if (k == c) { 
			            continue;
			        }
			        tmp[j - 1][x] = colMajMatrix[j][k];
			        x++;
			    }
			    x = 0;
			}
			// Math.pow(-1, c + 2) is +1 for even c and -1 for odd c, which gives the alternating
			// cofactor signs. For a 3×3 matrix the terms are +a00·M0, -a01·M1 and +a02·M2.
			sum += Math.pow(-1, 1 + c + 1) * colMajMatrix[0][c] * determinant(tmp, order - 1);
		}
		return sum;
	}

	/**
	 * LU decomposed matrix inversion implementation.
	 */
	public static double[][] invertMatrix(double[][] matrix, int order) {
		// Solves with the LU factors from luDecompose. temp starts as the identity, forward
		// elimination applies the stored multipliers to it, and back substitution against U fills
		// inverse one column at a time. The matrix argument is overwritten with the factors, and a
		// zero pivot produces infinite or NaN doubles rather than an exception.
		double[][] inverse = new double[order][order];
		double[][] temp = new double[order][order];
		for (int row = 0; row < order; row++) {
			temp[row][row] = 1;
		}
		int[] permutations = new int[order];
		luDecompose(matrix, permutations);
		// Replays the elimination on the identity in the same permuted order. For [[1,2],[3,4]],
		// physical row 0 of temp becomes [1,0] - (1/3)·[0,1] = [1,-1/3].
		for (int col = 0; col < order - 1; col++) {
			for (int row = col + 1; row < order; row++) {
				for (int nextCol = 0; nextCol < order; nextCol++) {
					temp[permutations[row]][nextCol] -= matrix[permutations[row]][col] * 
													temp[permutations[col]][nextCol];
				}
			}
		}
		// Back substitution runs from the last logical row up. Continuing the example, column 0
		// gives inverse[1][0] = 1 / (2/3) = 1.5 and inverse[0][0] = (0 - 4·1.5) / 3 = -2. Column 1
		// gives -0.5 and 1, so the result is [[-2,1],[1.5,-0.5]].
		for (int col = 0; col < order; col++) {                
			inverse[order - 1][col] = temp[permutations[order - 1]][col] / matrix[permutations[order - 1]][order - 1];
			for (int row = order - 2; row >= 0; row--) {                  
				inverse[row][col] = temp[permutations[row]][col];
				for (int nextCol = row + 1; nextCol < order; nextCol++) {
				    inverse[row][col] -= matrix[permutations[row]][nextCol] * inverse[nextCol][col];
				}
				inverse[row][col] /= matrix[permutations[row]][row];
			}
		}
		return inverse;
	}

	/**
	 * Just helper methods when subtracting, adding and multiplying matrices.
	 */
	private double[][] subtractInPlace(double[][] minuend, double[][] subtrahend, int rows, int columns) {
		// Writes the difference into minuend and returns that same array, so the caller's valuesA
		// changes. Only the rows×columns block is touched.
		for (int r = 0; r < rows; r++) {
			for (int c = 0; c < columns; c++) {
				minuend[r][c] -= subtrahend[r][c];
			}
		}
		return minuend;
	}
	/**
	 * Same in-place pattern as subtractInPlace: matrixA receives the sums and is returned.
	 */
	private double[][] addInPlace(double[][] matrixA, double[][] matrixB, int rows, int columns) {
		for (int r = 0; r < rows; r++) {
			for (int c = 0; c < columns; c++) {
				matrixA[r][c] += matrixB[r][c];
			}
		}
		return matrixA;
	}
	private double[][] multiplyMatrices(double[][] matrixA, double[][] matrixB, 
									int rowsA, int columnsARowsB, int columnsB) {
		// The product is a new rowsA×columnsB array, and its inputs are left unchanged. Each entry
		// is the dot product of a row of matrixA with a column of matrixB over columnsARowsB
		// terms, so 2×3 times 3×1 gives 2×1.
		double[][] product = new double[rowsA][columnsB];
		for (int row = 0; row < rowsA; row++) {
			for (int col = 0; col < columnsB; col++) {
			    product[row][col] = 0;
			}
		} 
		for (int colBRowA = 0; colBRowA < rowsA; colBRowA++) {
			for (int rowB = 0; rowB < columnsB; rowB++) {
				for (int colA = 0; colA < columnsARowsB; colA++) {
					product[colBRowA][rowB] += matrixA[colBRowA][colA] * matrixB[colA][rowB];
				}
			}
		}
		return product;
	}

	/**
	 * Aligns columns of text.
	 */
	private String alignColumns(String text, int rows, int columns) {
		// Input is rows separated by newlines and entries by single spaces, with at least rows
		// lines and columns entries per line. A trailing newline is harmless because split drops
		// the empty last piece. One width, the longest entry after sign padding, is used for every
		// column.
		String splitText[] = text.split("\n");
		int maxColLength = 0;
		for (int i = 0; i < rows; i++) {
			String cols[] = splitText[i].split(" ");
			for (int j = 0; j < columns; j++) {
				// An entry without a leading minus gets one leading space, so positive and
				// negative numbers line up on their digits. charAt(0) requires every entry to be
				// non-empty.
				if (cols[j].charAt(0) != '-')
					cols[j] = " " + cols[j];
				if (cols[j].length() > maxColLength) {
					maxColLength = cols[j].length();
				}
			}
		}
		// The second pass repeats the sign padding on a fresh split, pads each entry on the right
		// to the shared width and rejoins with single spaces. For the row "1 -2" the entries
		// become " 1" and "-2", both of width 2, giving " 1 -2 ".
		for (int i = 0; i < rows; i++) {
			String cols[] = splitText[i].split(" ");
			for (int j = 0; j < columns; j++) {
				if (cols[j].charAt(0) != '-')
					cols[j] = " " + cols[j];
				int toAdd = maxColLength - cols[j].length();
				while (toAdd > 0) {
					cols[j] += " ";
					toAdd--;
				}
			}
			splitText[i] = "";
			for (int j = 0; j < columns; j++) {
				splitText[i] += cols[j] + " ";
			}
		}
		// The X prefix stops trim from removing the leading sign space, trim drops the trailing
		// spaces, and substring(1) removes the X again: " 1 -2 " becomes "X 1 -2" and then " 1
		// -2". Only the first six lines are rejoined, with newlines between them and none at the
		// end.
		if (rows > 0) {
			splitText[0] = ("X" + splitText[0]).trim().substring(1);
			text = splitText[0];
		}
		if (rows > 1) {
			splitText[1] = ("X" + splitText[1]).trim().substring(1);
			text += "\n" + splitText[1];
		}
		if (rows > 2) {
			splitText[2] = ("X" + splitText[2]).trim().substring(1);
			text += "\n" + splitText[2];
		}
		if (rows > 3) {
			splitText[3] = ("X" + splitText[3]).trim().substring(1);
			text += "\n" + splitText[3];
		}
		if (rows > 4) {
			splitText[4] = ("X" + splitText[4]).trim().substring(1);
			text += "\n" + splitText[4];
		}
		if (rows > 5) {
			splitText[5] = ("X" + splitText[5]).trim().substring(1);
			text += "\n" + splitText[5];
		}
		return text;
	}

	/**
	 * Subtracts B matrix values from A.
	 */
	private void subtractMatrices() {
		// Sizes must match exactly, or a toast is shown and nothing is loaded. A cell that fails
		// to load throws out of loadMatrix, and the empty catch ends the operation without a
		// message.
		try {
			if (rowsA != rowsB || columnsA != columnsB) {
				Toast.makeText(getActivity(), 
					getResources().getString(R.string._algebra_matrix_sizes_should_be_identical), Toast.LENGTH_SHORT)
			 		.show();
				return;
			}
			String result = "";
			DecimalFormat d = new DecimalFormat("#.########"); 
			loadMatrix("AB");
			// subtractInPlace writes into valuesA, which is why each operation reloads the cells
			// first.
			double[][] x = subtractInPlace(valuesA, valuesB, rowsA, columnsA);
			for (int row = 0; row < rowsA; row++) {
				for (int col = 0; col < columnsA; col++) {
					result += ExpressionEvaluator.roundToPlaces(d.format(x[row][col]), Calculator.decimalPlaces) + " ";
				}
				// Each entry is appended with a trailing space. Cutting the last character and
				// adding a newline gives rows like "1 2\n", the form alignColumns splits.
				result = result.substring(0, result.length() - 1) + "\n";
			}
			result = alignColumns(result, rowsA, columnsA);	
			showResult(result);
		} catch (IllegalArgumentException e) {}
	}

	/**
	 * Adds B matrix values to A.
	 */
	private void addMatrices() {
		// Same flow as subtractMatrices, using addInPlace: check sizes, load both grids, format
		// each sum, align and show.
		try { 
			if (rowsA != rowsB || columnsA != columnsB) {
				Toast.makeText(getActivity(), 
					getResources().getString(R.string._algebra_matrix_sizes_should_be_identical), Toast.LENGTH_SHORT)
			 		.show();
				return;
			}
			String result = "";
			DecimalFormat d = new DecimalFormat("#.########"); 
			loadMatrix("AB");
			double[][] x = addInPlace(valuesA, valuesB, rowsA, columnsA);
			for (int row = 0; row < rowsA; row++) {
				for (int col = 0; col < columnsA; col++) {
					result += ExpressionEvaluator.roundToPlaces(d.format(x[row][col]), Calculator.decimalPlaces) + " ";
				}
				result = result.substring(0, result.length() - 1) + "\n";
			}
			result = alignColumns(result, rowsA, columnsA);	
			showResult(result);
		} catch (IllegalArgumentException e) {}
	}

	/**
	 * Multiplies matrix A by matrix B.
	 * Columns of A should equal rows of B.
	 */
	private void multiplyMatrixValues() {
		try { 
			// Only columnsA must equal rowsB. The result has rowsA rows and columnsB columns, so a
			// 2×3 A and a 3×4 B give a 2×4 result.
			if (columnsA != rowsB) {
				Toast.makeText(getActivity(), 
					getResources().getString(R.string._albegra_matrix_columns_a_equal_rows_b), Toast.LENGTH_SHORT)
			 		.show();
				return;
			}
			String result = "";
			DecimalFormat d = new DecimalFormat("#.########"); 
			loadMatrix("AB");
			// The product's own length and x[0].length give the layout below. valuesA keeps the
			// loaded numbers, because multiplyMatrices writes to a new array.
			double[][] x = multiplyMatrices(valuesA, valuesB, rowsA, columnsA, columnsB);
			for (double[] row : x) {
				for (int col = 0; col < x[0].length; col++) {
					result += ExpressionEvaluator.roundToPlaces(d.format(row[col]),  Calculator.decimalPlaces) + " ";
				}
				result = result.substring(0, result.length() - 1) + "\n";
			}
			result = alignColumns(result, x.length, x[0].length);	
			showResult(result);
		} catch (IllegalArgumentException e) {}
	}

	/**
	 * Shows the result in a view.
	 */
	private void showResult(String result) {
		// The dialog shows the text in a scrolling layout. OK only closes it, and Copy puts text
		// on the clipboard and confirms with a toast.
		final View dialogView = (LayoutInflater.from(rootView.getContext())).inflate(R.layout.view_alert_scroll, null);
		((TextView)dialogView.findViewById(R.id.view_alert_scroll_text)).setText(result);
		new AlertDialog.Builder(rootView.getContext())
				.setView(dialogView)
				.setNegativeButton(android.R.string.ok, null)
				.setPositiveButton(getResources().getString(android.R.string.copy), (dialog, which) -> {
						// The copy form collapses runs of spaces and turns each newline into "; "
						// inside brackets, so "1 2\n3 4" is copied as "[1 2; 3 4]". Text
						// containing A or B, such as a determinant line starting |A| =, is copied
						// unchanged.
						String formatted = "[" + result.trim().replaceAll("( )+", " ").replace("\n", "; ") + "]";
						ClipboardManager clipboard = (ClipboardManager)rootView.getContext().getSystemService(Context.CLIPBOARD_SERVICE);
				        ClipData clip = 
				        		ClipData.newPlainText("CalcKit Result", 
				        			result.contains("A") || result.contains("B") ? result : formatted);
				        clipboard.setPrimaryClip(clip);
				        Toast.makeText(rootView.getContext().getApplicationContext(), 
				        	getResources().getString(R.string._algebra_result_copied), 
				        	Toast.LENGTH_SHORT).show();
						})
				.show();
	}

	/**
	 * Swaps each cell between matrices A and B.
	 */
	private void swapMatrices() {
		// All 36 cells are swapped, hidden ones included, so entries outside the current size move
		// too. The size fields and spinners stay as they are, and no result dialog is shown.
		for (int r = 0; r < 6; r++) {
			for (int c = 0; c < 6; c++) {
				String temp = cellsA[r][c].getText().toString();
				cellsA[r][c].setText(cellsB[r][c].getText().toString());
				cellsB[r][c].setText(temp);
			}
		}
	}

	/**
	 * Transposes a matrix values.
	 */
	public double[][] transpose(double[][] matrix, int rows, int columns) {
		// result has columns rows and rows columns, and entry (r,c) moves to (c,r), so a 2×3 input
		// gives a 3×2 output.
		double[][] result = new double[columns][rows];
		for (int r = 0; r < rows; r++) {
			for (int c = 0; c < columns; c++) {
				result[c][r] = matrix[r][c];
			}
		}
		return result;
	}

	/**
	 * Shows matrix A or B transposed result in a view.
	 */
	private void showTranspose(String matrix) {
		// Any shape can be transposed, so unlike determinant and inverse there is no size check.
		// The layout below takes its sizes from the new array, which keeps alignColumns in step
		// with the swapped row and column counts.
		if (!matrix.equals("A") && !matrix.equals("B"))
			return;
		DecimalFormat d = new DecimalFormat("#.########"); 
		try { loadMatrix(matrix); } catch (IllegalArgumentException e) { return; }
		double[][] result = matrix.equals("A") ? transpose(valuesA, rowsA, columnsA) 
										   	   : transpose(valuesB, rowsB, columnsB);
		String res = "";
		for (double[] row : result) {
			for (int col = 0; col < result[0].length; col++) {
				res += ExpressionEvaluator.roundToPlaces(d.format(row[col]), Calculator.decimalPlaces) + " ";
			}
			res = res.substring(0, res.length() - 1) + "\n";
		}
		res = alignColumns(res, result.length, result[0].length);
		showResult(res);
	}

	/**
	 * Loads user entered values to 6 order matrices.
	 */
	private void loadMatrix(String matrix) {
		// All 36 cells are read, including hidden ones, and an empty cell counts as 0. A cell that
		// fails to evaluate or parse ends loading there (NumberFormatException is an
		// IllegalArgumentException), and the exception is passed on so the caller ends the
		// operation.
			if (matrix.equals("A") || matrix.equals("AB"))
				for (int r = 0; r < 6; r++) {
				    for (int c = 0; c < 6; c++) {
				    	// Each non-empty cell's text goes through
				    	// ExpressionEvaluator.evaluateExpression with 16 as the second argument,
				    	// and the returned string is parsed with Double.parseDouble.
				    	valuesA[r][c] = cellsA[r][c].getText().toString().equals("") ? 0 
				    		: Double.parseDouble(ExpressionEvaluator.evaluateExpression(cellsA[r][c].getText().toString(), 
				    							 16));
				    }
				 }
			if (matrix.equals("B") || matrix.equals("AB"))
				for (int r = 0; r < 6; r++) {
				    for (int c = 0; c < 6; c++) {
				    	valuesB[r][c] = cellsB[r][c].getText().toString().equals("") ? 0 
				    		: Double.parseDouble(ExpressionEvaluator.evaluateExpression(cellsB[r][c].getText().toString(), 
				    							 16));
				    }
				}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflates the layout, binds the 72 cells and six spinners, sets the default 3×3 sizes and
		// installs every listener. All later work happens inside these listeners.
		rootView = inflater.inflate(R.layout.v4_tool_math_matrix, container, false);
		// The keypad starts hidden; the cells get KeypadController's focus listener further down.
		KeypadController.hideKeypad();
		
		// View ids name rows and columns from 1, and the array indices from 0, so
		// math_matrix_a_2x3 is stored at cellsA[1][2].
		cellsA[0][0] = (EditText)rootView.findViewById(R.id.math_matrix_a_1x1);
		cellsA[0][1] = (EditText)rootView.findViewById(R.id.math_matrix_a_1x2);
		cellsA[0][2] = (EditText)rootView.findViewById(R.id.math_matrix_a_1x3);
		cellsA[0][3] = (EditText)rootView.findViewById(R.id.math_matrix_a_1x4);
		cellsA[0][4] = (EditText)rootView.findViewById(R.id.math_matrix_a_1x5);
		cellsA[0][5] = (EditText)rootView.findViewById(R.id.math_matrix_a_1x6);
		cellsA[0][0] = (EditText)rootView.findViewById(R.id.math_matrix_a_1x1);
		cellsA[0][1] = (EditText)rootView.findViewById(R.id.math_matrix_a_1x2);
		cellsA[0][2] = (EditText)rootView.findViewById(R.id.math_matrix_a_1x3);
		cellsA[0][3] = (EditText)rootView.findViewById(R.id.math_matrix_a_1x4);
		cellsA[0][4] = (EditText)rootView.findViewById(R.id.math_matrix_a_1x5);
		cellsA[0][5] = (EditText)rootView.findViewById(R.id.math_matrix_a_1x6);
		cellsA[1][0] = (EditText)rootView.findViewById(R.id.math_matrix_a_2x1);
		cellsA[1][1] = (EditText)rootView.findViewById(R.id.math_matrix_a_2x2);
		cellsA[1][2] = (EditText)rootView.findViewById(R.id.math_matrix_a_2x3);
		cellsA[1][3] = (EditText)rootView.findViewById(R.id.math_matrix_a_2x4);
		cellsA[1][4] = (EditText)rootView.findViewById(R.id.math_matrix_a_2x5);
		cellsA[1][5] = (EditText)rootView.findViewById(R.id.math_matrix_a_2x6);
		cellsA[2][0] = (EditText)rootView.findViewById(R.id.math_matrix_a_3x1);
		cellsA[2][1] = (EditText)rootView.findViewById(R.id.math_matrix_a_3x2);
		cellsA[2][2] = (EditText)rootView.findViewById(R.id.math_matrix_a_3x3);
		cellsA[2][3] = (EditText)rootView.findViewById(R.id.math_matrix_a_3x4);
		cellsA[2][4] = (EditText)rootView.findViewById(R.id.math_matrix_a_3x5);
		cellsA[2][5] = (EditText)rootView.findViewById(R.id.math_matrix_a_3x6);
		cellsA[3][0] = (EditText)rootView.findViewById(R.id.math_matrix_a_4x1);
		cellsA[3][1] = (EditText)rootView.findViewById(R.id.math_matrix_a_4x2);
		cellsA[3][2] = (EditText)rootView.findViewById(R.id.math_matrix_a_4x3);
		cellsA[3][3] = (EditText)rootView.findViewById(R.id.math_matrix_a_4x4);
		cellsA[3][4] = (EditText)rootView.findViewById(R.id.math_matrix_a_4x5);
		cellsA[3][5] = (EditText)rootView.findViewById(R.id.math_matrix_a_4x6);
		cellsA[4][0] = (EditText)rootView.findViewById(R.id.math_matrix_a_5x1);
		cellsA[4][1] = (EditText)rootView.findViewById(R.id.math_matrix_a_5x2);
		cellsA[4][2] = (EditText)rootView.findViewById(R.id.math_matrix_a_5x3);
		cellsA[4][3] = (EditText)rootView.findViewById(R.id.math_matrix_a_5x4);
		cellsA[4][4] = (EditText)rootView.findViewById(R.id.math_matrix_a_5x5);
		cellsA[4][5] = (EditText)rootView.findViewById(R.id.math_matrix_a_5x6);
		cellsA[5][0] = (EditText)rootView.findViewById(R.id.math_matrix_a_6x1);
		cellsA[5][1] = (EditText)rootView.findViewById(R.id.math_matrix_a_6x2);
		cellsA[5][2] = (EditText)rootView.findViewById(R.id.math_matrix_a_6x3);
		cellsA[5][3] = (EditText)rootView.findViewById(R.id.math_matrix_a_6x4);
		cellsA[5][4] = (EditText)rootView.findViewById(R.id.math_matrix_a_6x5);
		cellsA[5][5] = (EditText)rootView.findViewById(R.id.math_matrix_a_6x6);
		cellsB[0][0] = (EditText)rootView.findViewById(R.id.math_matrix_b_1x1);
		cellsB[0][1] = (EditText)rootView.findViewById(R.id.math_matrix_b_1x2);
		cellsB[0][2] = (EditText)rootView.findViewById(R.id.math_matrix_b_1x3);
		cellsB[0][3] = (EditText)rootView.findViewById(R.id.math_matrix_b_1x4);
		cellsB[0][4] = (EditText)rootView.findViewById(R.id.math_matrix_b_1x5);
		cellsB[0][5] = (EditText)rootView.findViewById(R.id.math_matrix_b_1x6);
		cellsB[1][0] = (EditText)rootView.findViewById(R.id.math_matrix_b_2x1);
		cellsB[1][1] = (EditText)rootView.findViewById(R.id.math_matrix_b_2x2);
		cellsB[1][2] = (EditText)rootView.findViewById(R.id.math_matrix_b_2x3);
		cellsB[1][3] = (EditText)rootView.findViewById(R.id.math_matrix_b_2x4);
		cellsB[1][4] = (EditText)rootView.findViewById(R.id.math_matrix_b_2x5);
		cellsB[1][5] = (EditText)rootView.findViewById(R.id.math_matrix_b_2x6);
		cellsB[2][0] = (EditText)rootView.findViewById(R.id.math_matrix_b_3x1);
		cellsB[2][1] = (EditText)rootView.findViewById(R.id.math_matrix_b_3x2);
		cellsB[2][2] = (EditText)rootView.findViewById(R.id.math_matrix_b_3x3);
		cellsB[2][3] = (EditText)rootView.findViewById(R.id.math_matrix_b_3x4);
		cellsB[2][4] = (EditText)rootView.findViewById(R.id.math_matrix_b_3x5);
		cellsB[2][5] = (EditText)rootView.findViewById(R.id.math_matrix_b_3x6);
		cellsB[3][0] = (EditText)rootView.findViewById(R.id.math_matrix_b_4x1);
		cellsB[3][1] = (EditText)rootView.findViewById(R.id.math_matrix_b_4x2);
		cellsB[3][2] = (EditText)rootView.findViewById(R.id.math_matrix_b_4x3);
		cellsB[3][3] = (EditText)rootView.findViewById(R.id.math_matrix_b_4x4);
		cellsB[3][4] = (EditText)rootView.findViewById(R.id.math_matrix_b_4x5);
		cellsB[3][5] = (EditText)rootView.findViewById(R.id.math_matrix_b_4x6);
		cellsB[4][0] = (EditText)rootView.findViewById(R.id.math_matrix_b_5x1);
		cellsB[4][1] = (EditText)rootView.findViewById(R.id.math_matrix_b_5x2);
		cellsB[4][2] = (EditText)rootView.findViewById(R.id.math_matrix_b_5x3);
		cellsB[4][3] = (EditText)rootView.findViewById(R.id.math_matrix_b_5x4);
		cellsB[4][4] = (EditText)rootView.findViewById(R.id.math_matrix_b_5x5);
		cellsB[4][5] = (EditText)rootView.findViewById(R.id.math_matrix_b_5x6);
		cellsB[5][0] = (EditText)rootView.findViewById(R.id.math_matrix_b_6x1);
		cellsB[5][1] = (EditText)rootView.findViewById(R.id.math_matrix_b_6x2);
		cellsB[5][2] = (EditText)rootView.findViewById(R.id.math_matrix_b_6x3);
		cellsB[5][3] = (EditText)rootView.findViewById(R.id.math_matrix_b_6x4);
		cellsB[5][4] = (EditText)rootView.findViewById(R.id.math_matrix_b_6x5);
		cellsB[5][5] = (EditText)rootView.findViewById(R.id.math_matrix_b_6x6);
		rowsASpinner = (Spinner)rootView.findViewById(R.id.math_matrix_a_spinner_rows);
		columnsASpinner = (Spinner)rootView.findViewById(R.id.math_matrix_a_spinner_columns);
		rowsBSpinner = (Spinner)rootView.findViewById(R.id.math_matrix_b_spinner_rows);
		bColumnsSpinner = (Spinner)rootView.findViewById(R.id.math_matrix_b_spinner_columns);
		operationSpinner = (Spinner)rootView.findViewById(R.id.math_matrix_operation);
		nameSpinner = (Spinner)rootView.findViewById(R.id.math_matrix_name);
		// Sizes are set to 3 directly and the spinners to position 2, which is 3 under the
		// position-plus-one rule the listeners use, so fields and spinners agree.
		rowsA = columnsA = rowsB = columnsB = 3;
		rowsASpinner.setSelection(2);
		columnsASpinner.setSelection(2);
		rowsBSpinner.setSelection(2);
		bColumnsSpinner.setSelection(2);

		// Each clear button empties only its own grid's text.
		rootView
		.findViewById(R.id.math_matrix_a_clear)
		.setOnClickListener((view) -> clearMatrix("A"));
		rootView
		.findViewById(R.id.math_matrix_b_clear)
		.setOnClickListener((view) -> clearMatrix("B"));
		rootView
		.findViewById(R.id.math_matrix_calculate)
		.setOnClickListener((view) -> {
			// Operation positions: 0 swap, 1 multiply, 2 add, 3 subtract, 4 determinant, 5
			// inverse, 6 transpose; any other position does nothing. For positions 4 to 6 the name
			// spinner picks the matrix.
			int position = operationSpinner.getSelectedItemPosition();
			int position2 = nameSpinner.getSelectedItemPosition();
			if (position == 0)
				swapMatrices();
			else if (position == 1)
				multiplyMatrixValues();
			else if (position == 2)
				addMatrices();
			else if (position == 3)
				subtractMatrices();
			else if (position == 4)
				showDeterminant(position2 == 0 ? "A" : "B");
			else if (position == 5)
				showInverse(position2 == 0 ? "A" : "B");
			else if (position == 6)
				showTranspose(position2 == 0 ? "A" : "B");
		});

		// Every cell, visible or hidden, gets the same focus listener.
		for (EditText[] row : cellsA) {
			for (EditText cell : row) {
				cell.setOnFocusChangeListener(KeypadController.focusMathListener);
			}
		}
		for (EditText[] row : cellsB) {
			for (EditText cell : row) {
				cell.setOnFocusChangeListener(KeypadController.focusMathListener);
			}
		}

		// Each size listener stores position + 1 and refreshes only its own grid, passing the
		// other dimension from its stored field. Choosing position 4 for A's rows while columnsA
		// is 3 shows a 5×3 block.
		rowsASpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				rowsA = rowsASpinner.getSelectedItemPosition() + 1;
				updateVisibility("A", rowsA, columnsA);
			}
			@Override
			public void onNothingSelected(AdapterView<?> arg0) {}
		});
		columnsASpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				columnsA = columnsASpinner.getSelectedItemPosition() + 1;
				updateVisibility("A", rowsA, columnsA);
			}
			@Override
			public void onNothingSelected(AdapterView<?> arg0) {}
		});
		rowsBSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				rowsB = rowsBSpinner.getSelectedItemPosition() + 1;
				updateVisibility("B", rowsB, columnsB);
			}
			@Override
			public void onNothingSelected(AdapterView<?> arg0) {}
		});
		bColumnsSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				columnsB = bColumnsSpinner.getSelectedItemPosition() + 1;
				updateVisibility("B", rowsB, columnsB);
			}
			@Override
			public void onNothingSelected(AdapterView<?> arg0) {}
		});
		operationSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				// The name chooser is hidden for positions 0 to 3, which use both matrices, and
				// shown for the single-matrix operations from position 4 on.
				rootView
				.findViewById(R.id.math_matrix_name_layout).
				setVisibility(operationSpinner.getSelectedItemPosition() < 4 ? View.GONE : View.VISIBLE);
			}
			@Override
			public void onNothingSelected(AdapterView<?> arg0) {}
		});

		return rootView;
	}

	/**
	 * This and the remaining lifecycle overrides only call the Fragment superclass.
	 */
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

}
