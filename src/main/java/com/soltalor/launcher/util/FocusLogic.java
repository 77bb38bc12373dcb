/*
 * Works out keyboard and D-pad focus moves across a launcher grid. The build methods turn a
 * CellLayout's children into an int matrix indexed [x][y]. Each cell holds a child's index in its
 * container, or -1 when the cell is empty. getDpadTarget takes such a matrix, the focused child's
 * index and a key code. It then searches for the next child, or returns a negative code when the
 * key asks for a page or edge move instead. Callers must pass countX and countY that fit inside
 * the matrix they built. findLastFocusableView works on the container directly rather than on a
 * matrix.
 */
package com.soltalor.launcher.util;

import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;

import com.soltalor.launcher.CellLayout;
import com.soltalor.launcher.ShortcutAndWidgetContainer;

import java.lang.reflect.Array;
import java.util.Arrays;

public class FocusLogic {

    // Every cell starts as -1, meaning no child occupies it.
    private static int[][] createIndexMatrix(int columns, int rows) {
        // Array.newInstance with dimensions {columns, rows} yields the same shape as new
        // int[columns][rows], so the first index is the column.
        int[][] matrix = (int[][]) Array.newInstance(int.class, new int[]{columns, rows});
        for (int x = 0; x < columns; x++) {
            Arrays.fill(matrix[x], -1);
        }
        return matrix;
    }

    /**
     * Records each child only at the top-left cell from its layout params, so a widget spanning
     * several cells fills a single entry. A later child with the same cell replaces an earlier
     * one.
     */
    public static int[][] buildChildIndexMatrix(CellLayout cellLayout) {
        ShortcutAndWidgetContainer shortcutsAndWidgets = cellLayout.getShortcutsAndWidgets();
        int countX = cellLayout.getCountX();
        int countY = cellLayout.getCountY();
        boolean isRtlInverted = shortcutsAndWidgets.isRtlInverted();
        int[][] createIndexMatrix = createIndexMatrix(countX, countY);
        for (int index = 0; index < shortcutsAndWidgets.getChildCount(); index++) {
            int cellX = ((CellLayout.LayoutParams) shortcutsAndWidgets.getChildAt(index).getLayoutParams()).cellX;
            int cellY = ((CellLayout.LayoutParams) shortcutsAndWidgets.getChildAt(index).getLayoutParams()).cellY;
            // With RTL inversion the column is mirrored before storing: with countX 4, cellX 0
            // lands in column 3 and cellX 3 in column 0. isValidCell only compares against the
            // array lengths, so it drops cells beyond the grid's right or bottom edge.
            if (isValidCell(createIndexMatrix, isRtlInverted ? (countX - cellX) - 1 : cellX, cellY)) {
                if (isRtlInverted) {
                    cellX = (countX - cellX) - 1;
                }
                createIndexMatrix[cellX][cellY] = index;
            }
        }
        return createIndexMatrix;
    }

    /**
     * Builds a matrix one column wider than the grid and writes the value 100 at the gap cell. No
     * bounds are checked, so each child's cell and the gap must fit the widened matrix.
     */
    public static int[][] buildChildIndexMatrixWithGap(CellLayout cellLayout, int gapX, int gapY) {
        ViewGroup shortcutsAndWidgets = cellLayout.getShortcutsAndWidgets();
        int[][] createIndexMatrix = createIndexMatrix(cellLayout.getCountX() + 1, cellLayout.getCountY());
        for (int index = 0; index < shortcutsAndWidgets.getChildCount(); index++) {
            int cellX = ((CellLayout.LayoutParams) shortcutsAndWidgets.getChildAt(index).getLayoutParams()).cellX;
            int cellY = ((CellLayout.LayoutParams) shortcutsAndWidgets.getChildAt(index).getLayoutParams()).cellY;
            // A negative gapX shifts every child right by -gapX columns and puts the gap in column
            // 0: with gapX -1, a child at cellX 2 goes to column 3.
            if (gapX < 0) {
                createIndexMatrix[cellX - gapX][cellY] = index;
            } else {
                createIndexMatrix[cellX][cellY] = index;
            }
        }
        if (gapX < 0) {
            // The 100 is written after the children, so it replaces any child index already at
            // that cell.
            createIndexMatrix[0][gapY] = 100;
        } else {
            createIndexMatrix[gapX][gapY] = 100;
        }
        return createIndexMatrix;
    }

    /**
     * Joins two layouts into one matrix. When vertical is set, otherLayout goes under cellLayout
     * and their row counts are added; otherwise it goes to the right and column counts are added.
     * cellLayout's children keep their own cells. otherLayout's children are all placed in the
     * single row or column just past cellLayout, whatever their other coordinate is.
     */
    public static int[][] buildMergedIndexMatrix(CellLayout cellLayout, CellLayout otherLayout, boolean vertical, int pivot, boolean includeFirst) {
        int countY;
        ViewGroup shortcutsAndWidgets = cellLayout.getShortcutsAndWidgets();
        ViewGroup otherShortcutsAndWidgets = otherLayout.getShortcutsAndWidgets();
        int countX = cellLayout.getCountX();
        if (vertical) {
            countY = cellLayout.getCountY() + otherLayout.getCountY();
        } else {
            countX += otherLayout.getCountX();
            countY = cellLayout.getCountY();
        }
        int[][] createIndexMatrix = createIndexMatrix(countX, countY);
        for (int index = 0; index < shortcutsAndWidgets.getChildCount(); index++) {
            int cellX = ((CellLayout.LayoutParams) shortcutsAndWidgets.getChildAt(index).getLayoutParams()).cellX;
            int cellY = ((CellLayout.LayoutParams) shortcutsAndWidgets.getChildAt(index).getLayoutParams()).cellY;
            if (isValidCell(createIndexMatrix, cellX, cellY)) {
                createIndexMatrix[cellX][cellY] = index;
            }
        }
        // Walks otherLayout's children from last to first and stops before index 0 unless
        // includeFirst is set, so a lower index written later wins a shared cell.
        for (int childCount = otherShortcutsAndWidgets.getChildCount() - 1; childCount >= (!includeFirst ? 1 : 0); childCount--) {
            CellLayout.LayoutParams layoutParams = (CellLayout.LayoutParams) otherShortcutsAndWidgets.getChildAt(childCount).getLayoutParams();
            if (vertical) {
                int cellX = layoutParams.cellX;
                // Cells past the pivot shift back by one, and with includeFirst the pivot cell
                // itself also shifts. For example, pivot 1 without includeFirst moves cellX 3 to
                // column 2 and leaves cellX 1 in column 1.
                int offset = (!includeFirst ? cellX > pivot : cellX >= pivot) ? -1 : 0;
                if (isValidCell(createIndexMatrix, cellX + offset, cellLayout.getCountY())) {
                    // Stored indexes continue after cellLayout's children: with 5 children there,
                    // otherLayout's child 2 is stored as 7.
                    createIndexMatrix[offset + layoutParams.cellX][cellLayout.getCountY()] = shortcutsAndWidgets.getChildCount() + childCount;
                }
            } else {
                int cellY = layoutParams.cellY;
                int offset = (!includeFirst ? cellY > pivot : cellY >= pivot) ? -1 : 0;
                // Same placement turned sideways: the column is cellLayout.getCountX() and the row
                // is shifted by the pivot rule.
                if (isValidCell(createIndexMatrix, cellLayout.getCountX(), offset + cellY)) {
                    createIndexMatrix[cellLayout.getCountX()][offset + layoutParams.cellY] = shortcutsAndWidgets.getChildCount() + childCount;
                }
            }
        }
        return createIndexMatrix;
    }

    /**
     * Returns the first child found, scanning column by column from the start column down to 0.
     * Within each column it goes from the given view's row up to row 0, and it returns null if no
     * cell holds a child.
     */
    public static View findLastFocusableView(ShortcutAndWidgetContainer shortcutAndWidgetContainer, View view, int direction) {
        int cellY = ((CellLayout.LayoutParams) view.getLayoutParams()).cellY;
        int x = 0;
        // The start column is the rightmost one when direction == -9 and isRtlInverted() agree
        // (both true or both false). Otherwise it is column 0, and then only column 0 is scanned.
        if (!(direction == -9 ^ shortcutAndWidgetContainer.isRtlInverted())) {
            x = ((CellLayout) shortcutAndWidgetContainer.getParent()).getCountX() - 1;
        }
        for (; x >= 0; x--) {
            for (int y = cellY; y >= 0; y--) {
                View childAtCell = shortcutAndWidgetContainer.getChildAt(x, y);
                if (childAtCell != null) {
                    return childAtCell;
                }
            }
        }
        return null;
    }

    /**
     * Finds the focused child's cell, then looks along the same row in the step direction, then in
     * widening bands. Returns the first child index hit, or -1 when nothing is found or a lookup
     * throws.
     */
    private static int findHorizontalTarget(int index, int countX, int countY, int[][] matrix, int step) {
        if (matrix != null) {
            int result = -1;
            int foundX = -1;
            int foundY = -1;
            // When index appears more than once, the last match in this column-major scan wins.
            // When it is absent, foundX and foundY stay -1, so both searches are measured from the
            // point (-1, -1).
            for (int x = 0; x < countX; x++) {
                for (int y = 0; y < countY; y++) {
                    try {
                        if (isValidCell(matrix, x, y) && matrix[x][y] == index) {
                            foundX = x;
                            foundY = y;
                        }
                    } catch (Exception unused) {
                        return -1;
                    }
                }
            }
            try {
                int x = foundX + step;
                while (x >= 0 && x < countX) {
                    result = getIndexAt(x, foundY, countX, countY, matrix);
                    if (result != -1) {
                        return result;
                    }
                    x += step;
                }
                // At distance d, rows foundY + d*step and foundY - d*step are tried at each column
                // from foundX + d*step out to the edge, the first row before the second. For step
                // 1, foundX 1 and foundY 2, d 1 tries (2,3), (2,1), (3,3), (3,1) and so on.
                // Distances run only up to countY - 1.
                for (int distance = 1; distance < countY; distance++) {
                    int offset = distance * step;
                    int lowerY = foundY + offset;
                    int upperY = foundY - offset;
                    int column = offset + foundX;
                    while (column >= 0 && column < countX) {
                        result = getIndexAt(column, lowerY, countX, countY, matrix);
                        if (result != -1) {
                            return result;
                        }
                        result = getIndexAt(column, upperY, countX, countY, matrix);
                        if (result != -1) {
                            return result;
                        }
                        column += step;
                    }
                }
            } catch (Exception unused) {
            }
            return result;
        }
        throw new IllegalStateException("Dpad navigation requires a matrix.");
    }

    /**
     * Mirrors findHorizontalTarget with the axes swapped: it searches straight along the focused
     * column first. Then it tries bands at columns foundX ± d*step for d up to countX - 1, the +
     * side first at each row. It reads matrix[x][y] unchecked while locating the index and has no
     * exception guard, so countX and countY must not exceed the matrix size.
     */
    private static int findVerticalTarget(int index, int countX, int countY, int[][] matrix, int step) {
        if (matrix != null) {
            int foundX = -1;
            int foundY = -1;
            for (int x = 0; x < countX; x++) {
                for (int y = 0; y < countY; y++) {
                    if (matrix[x][y] == index) {
                        foundX = x;
                        foundY = y;
                    }
                }
            }
            int result = -1;
            for (int y = foundY + step; y >= 0 && y < countY && y >= 0; y += step) {
                result = getIndexAt(foundX, y, countX, countY, matrix);
                if (result != -1) {
                    return result;
                }
            }
            for (int distance = 1; distance < countX; distance++) {
                int offset = distance * step;
                int rightX = foundX + offset;
                int leftX = foundX - offset;
                for (int row = offset + foundY; row >= 0 && row < countY; row += step) {
                    int rightResult = getIndexAt(rightX, row, countX, countY, matrix);
                    if (rightResult != -1) {
                        return rightResult;
                    }
                    result = getIndexAt(leftX, row, countX, countY, matrix);
                    if (result != -1) {
                        return result;
                    }
                }
            }
            return result;
        }
        throw new IllegalStateException("Dpad navigation requires a matrix.");
    }

    // Returns a child index, -1 for no target, or a negative code asking for a page or edge jump.
    public static int getDpadTarget(int keyCode, int countX, int countY, int[][] matrix, int index, int pageIndex, int pageCount, boolean canSwitchPages) {
        int target = -1;
        if (keyCode != KeyEvent.KEYCODE_PAGE_UP) {
            if (keyCode != KeyEvent.KEYCODE_PAGE_DOWN) {
                if (keyCode != KeyEvent.KEYCODE_MOVE_HOME) {
                    if (keyCode == KeyEvent.KEYCODE_MOVE_END) {
                        target = endTarget();
                    } else {
                        // Any key code not matched here, including DEL and FORWARD_DEL, leaves
                        // target at -1.
                        switch (keyCode) {
                            case KeyEvent.KEYCODE_DPAD_UP:
                                target = findVerticalTarget(index, countX, countY, matrix, -1);
                                break;
                            case KeyEvent.KEYCODE_DPAD_DOWN:
                                target = findVerticalTarget(index, countX, countY, matrix, 1);
                                break;
                            case KeyEvent.KEYCODE_DPAD_LEFT:
                                target = findHorizontalTarget(index, countX, countY, matrix, -1);
                                // Left with no target on this page gives -2 when a previous page
                                // exists, otherwise -10 when a later page exists. With a single
                                // page the result stays -1, and nothing changes when
                                // canSwitchPages is false.
                                if (canSwitchPages && target == -1 && pageIndex > 0) {
                                    target = -2;
                                } else if (canSwitchPages && target == -1 && pageIndex < pageCount - 1) {
                                    target = -10;
                                }
                                break;
                            case KeyEvent.KEYCODE_DPAD_RIGHT:
                                target = findHorizontalTarget(index, countX, countY, matrix, 1);
                                // Right prefers a later page (-9) and falls back to -5 when only
                                // earlier pages exist.
                                if (canSwitchPages && target == -1 && pageIndex < pageCount - 1) {
                                    target = -9;
                                } else if (canSwitchPages && target == -1 && pageIndex > 0) {
                                    target = -5;
                                }
                                break;
                        }
                    }
                } else {
                    target = homeTarget();
                }
            } else {
                target = pageDownTarget(pageIndex, pageCount);
            }
        } else {
            target = pageUpTarget(pageIndex);
        }
        return target;
    }

    private static int endTarget() {
        return -7;
    }

    private static int homeTarget() {
        return -6;
    }

    private static int pageDownTarget(int pageIndex, int pageCount) {
        // Gives -8 unless pageIndex is the last page, where it gives the same -7 as MOVE_END.
        return pageIndex < pageCount + -1 ? -8 : -7;
    }

    private static int pageUpTarget(int pageIndex) {
        // Gives -3 unless on the first page, where it gives the same -6 as MOVE_HOME.
        return pageIndex > 0 ? -3 : -6;
    }

    private static int getIndexAt(int x, int y, int countX, int countY, int[][] matrix) {
        int value;
        // isInBounds runs first so negative coordinates return -1 before they reach the array,
        // which isValidCell alone would not prevent.
        return (!isInBounds(x, y, countX, countY) || !isValidCell(matrix, x, y) || (value = matrix[x][y]) == -1) ? -1 : value;
    }

    private static boolean isValidCell(int[][] matrix, int x, int y) {
        // Compares only against the array lengths, so it accepts a negative y and throws on a
        // negative x. Callers pair it with isInBounds or pass non-negative cells.
        return matrix != null && matrix.length > x && matrix[x].length > y;
    }

    private static boolean isInBounds(int x, int y, int countX, int countY) {
        return x >= 0 && x < countX && y >= 0 && y < countY;
    }

    public static boolean isNavigationKey(int keyCode) {
        // Also accepts DEL and FORWARD_DEL, which getDpadTarget does not handle and maps to -1.
        return keyCode == KeyEvent.KEYCODE_DPAD_LEFT || keyCode == KeyEvent.KEYCODE_DPAD_RIGHT || keyCode == KeyEvent.KEYCODE_DPAD_UP || keyCode == KeyEvent.KEYCODE_DPAD_DOWN || keyCode == KeyEvent.KEYCODE_MOVE_HOME || keyCode == KeyEvent.KEYCODE_MOVE_END || keyCode == KeyEvent.KEYCODE_PAGE_UP || keyCode == KeyEvent.KEYCODE_PAGE_DOWN || keyCode == KeyEvent.KEYCODE_DEL || keyCode == KeyEvent.KEYCODE_FORWARD_DEL;
    }
}
