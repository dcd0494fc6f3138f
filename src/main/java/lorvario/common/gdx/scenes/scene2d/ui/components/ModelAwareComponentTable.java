/*
 * Lays out model-bound components in a grid and wires arrow-key focus between them. buildTable
 * empties the table, creates one component per model and places them by tableRows, tableCols and
 * tableLayout. When the table has its own focus dispatcher, it then builds neighbour links from
 * each cell's row and column. The model of the last focused component is kept across rebuilds, so
 * focus can return to the component showing the same object. Column-header components add a row of
 * names once, then spread their own cells into the grid.
 */
package lorvario.common.gdx.scenes.scene2d.ui.components;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.tablelayout.Table;
import com.esotericsoftware.tablelayout.Cell;

import java.util.List;

import lorvario.common.gdx.GdxHelper;
import lorvario.common.gdx.ScreenStage;
import lorvario.util.lang.Callable;

public class ModelAwareComponentTable<M, C extends ModelAwareComponent<CM>, CM> extends ModelAwareComponentList<M, C, CM> {

    /**
     * tablePad goes to pad on every non-header cell; a null or nonpositive tableCols or tableRows
     * means that count is derived from the number of components.
     */
    public String tablePad;
    public Integer tableCols, tableRows;

    public static final String LAYOUT_HORIZONTAL = "horizontal";
    public static final String LAYOUT_VERTICAL = "vertical";

    public String tableLayout = LAYOUT_HORIZONTAL;

    /**
     * Compared by reference against each new component's model after a rebuild.
     */
    private Object lastFocusedModel;


    public void buildTable(List<? extends CM> componentModels, Callable.CP<C> postProcessor) {
        clearTable();

        List<C> newComponents = createComponents(componentModels, postProcessor);
        // Focus links read each cell's row and column, so the layout must exist before
        // createFocusTransferSystem runs.
        layoutComponents(newComponents);

        if (focusDispatcher != null) {
            createFocusTransferSystem();
            if (stage != null) {
                // Focuses the component that shows the remembered model, or clears keyboard focus
                // when no such component exists.
                if (getLastFocusedControl() instanceof Actor) {
                    stage.setKeyboardFocus((Actor) getLastFocusedControl());
                } else {
                    stage.setKeyboardFocus(null);
                }
            }
        }
    }

    public void buildTable(List<? extends CM> componentModels) {
        buildTable(componentModels, null);
    }

    public void clearTable() {
        // clearComponents returns the children to the pool; clear then drops the table's cells.
        clearComponents();

        clear();
    }

    /**
     * @param components this list contains component instances both for normal elements and headers
     */
    protected void layoutComponents(List<C> components) {

        Integer rows = tableRows;
        Integer cols = tableCols;
        String pad = tablePad;

        // These counts are read before normalizing, but each nonpositive or missing count is
        // recomputed below rather than used.
        int
                componentsCnt = components.size(),
                actualRowsCnt = rows != null ? rows : 0,
                actualColsCnt = cols != null ? cols : 0;

        // normalize
        if (cols != null && cols <= 0) {
            cols = null;
        }
        if (rows != null && rows <= 0) {
            rows = null;
        }

        // layout params
        if (rows == null && cols == null) {
            actualRowsCnt = 1;
            actualColsCnt = componentsCnt;
        } else if (rows == null) {
            // Ceiling division: 7 components in 3 columns give 7 / 3 + 1 = 3 rows, leaving two
            // empty slots. With both counts given, components beyond rows times columns are not
            // placed.
            actualRowsCnt = componentsCnt / cols + (componentsCnt % cols == 0 ? 0 : 1);
        } else if (cols == null) {
            actualColsCnt = componentsCnt / rows + (componentsCnt % rows == 0 ? 0 : 1);
        }

        clear();

        boolean columnsAdded = false;

        // layout
        for (int r = 0; r < actualRowsCnt; r++) {
            row();
            for (int c = 0; c < actualColsCnt; c++) {

                int idx;

                if (LAYOUT_HORIZONTAL.equals(tableLayout)) {
                    // Horizontal fills row by row: with 3 columns, r = 1 and c = 2 give index 5.
                    // Vertical fills column by column: with 3 rows, r = 0 and c = 1 give index 3.
                    idx = actualColsCnt * r + c;
                } else if (LAYOUT_VERTICAL.equals(tableLayout)) {
                    idx = actualRowsCnt * c + r;
                } else {
                    throw new IllegalArgumentException("Unexpected tableLayout: " + tableLayout);
                }

                // Indices past the end leave that slot empty.
                C component = idx < components.size() ? components.get(idx) : null;
                if (component != null) {
                    // special handling for fixed column headers
                    if (component instanceof Columns) {
                        List<Cell> headerCells = component.getCells();
                        // fix cells in case when columns were defined as one cell with internal table object
                        if (headerCells.size() == 1) {
                            Object widget = headerCells.get(0).getWidget();
                            if (widget instanceof Table) {
                                headerCells = ((Table) widget).getCells();
                            }
                        }

                        // Only the first header component adds the row of names; every header
                        // component then starts its own row and re-adds its widgets with copied
                        // cell settings.
                        if (!columnsAdded) {
                            // render headers at the first row
                            for (Cell cell : headerCells) {
                                add(cell.getName());
                            }
                            columnsAdded = true;
                        }
                        // render actual row for components
                        row();
                        for (Cell cell : headerCells) {
                            GdxHelper.copy(cell, add((Actor) cell.getWidget()));
                        }
                    } else {
                        // The preferred size strings are the component's current width and height
                        // truncated to whole units.
                        add(component)
                                .prefWidth(String.valueOf((int) component.width))
                                .prefHeight(String.valueOf((int) component.height))
                                .pad(pad)
                        ;
                    }
                }
            }
        }

        layout();
    }

    @Override
    protected void clearComponents() {
        for (C component : getComponents()) {
            component.remove();
        }
        super.clearComponents();
    }

    /**
     * Uses this table's focusDispatcher without a null check, so callers must make sure it exists,
     * as buildTable does.
     */
    @Override
    public void createFocusTransferSystem() {
        // init the controls array
        int maxRows = 0;
        int maxCols = 0;
        for (Cell celli : getCells()) {
            int col = celli.getColumn();
            int row = celli.getRow();
            if (row > maxRows) {
                maxRows = row;
            }
            if (col > maxCols) {
                maxCols = col;
            }
        }
        // Grid size is the highest index plus one: cells up to row 2 and column 3 give a 3 by 4
        // grid.
        int rowCount = maxRows + 1;
        int colCount = maxCols + 1;

        final FocusableControl[][] controls = new FocusableControl[rowCount][colCount];

        FocusableControl lastFocusedControlTemp = null;

        // collect the controls to our array for indexing
        for (Cell cellj : getCells()) {
            int col = cellj.getColumn();
            int row = cellj.getRow();
            // Slots whose widget is not a FocusableControl stay null and are skipped by the
            // neighbour searches.
            if (cellj.getWidget() instanceof FocusableControl) {
                controls[row][col] = (FocusableControl) cellj.getWidget();
            }
        }

        // set the next focusable links to controls
        for (int row = 0; row < rowCount; row++) {
            for (int col = 0; col < colCount; col++) {
                FocusableControl cursorControl = controls[row][col];
                if (cursorControl != null) {
                    final FocusDispatcher fd = focusDispatcher;
                    // Every cell gets the table's cursor draw rule, the table as parent and no
                    // replacement control.
                    cursorControl.initFocusDispatcher(
                            fd.getCursorDrawRule(),
                            this,
                            findLeftControl(controls[row], col),
                            findRightControl(controls[row], col),
                            findUpControl(controls, row, col),
                            findDownControl(controls, row, col),
                            null);

                    // All cells share the table's listener.
                    cursorControl.getFocusDispatcher().setFocusDispatcherListener(focusDispatcher.getFocusDispatcherListener());
                    // remember the control showing the model that was focused last
                    if (lastFocusedModel != null && cursorControl instanceof ModelAwareComponent<?>) {
                        // A model that is equal but a distinct object does not count as a match,
                        // so its component is not chosen.
                        if (lastFocusedModel == ((ModelAwareComponent<?>) cursorControl).getModel()) {
                            lastFocusedControlTemp = cursorControl;
                        }
                    }
                }

            }
        }
        // With no match this passes null, which clears the last focused control while
        // lastFocusedModel keeps its old value.
        setLastFocusedControl(lastFocusedControlTemp);

        // if current stage is a screenstage then clear last focused control to handle focus transfers to the default focus.
        if (stage instanceof ScreenStage) {
            ((ScreenStage) stage).setLastFocusedControl(null);
        }

    }

    /**
     * Returns the nearest focusable cell to the left in the same row. If there is none, it returns
     * the table's own left neighbour and points that neighbour's right link back at this cell.
     * Rows are visited top to bottom, so when several cells fall back, the last one in the lowest
     * row wins.
     */
    private FocusableControl findLeftControl(FocusableControl[] cells, int cursorIndex) {
        FocusableControl cursorCell = cells[cursorIndex];
        FocusableControl targetControl = null;
        for (int i = cursorIndex - 1; i >= 0; i--) {
            if (cells[i] != null && cells[i].canGainFocus()) {
                return cells[i];
            }
        }
        // no focusable cell to the left: fall back to the table's left neighbour
        // and link it back to this cell
        targetControl = focusDispatcher.getLeftControl();
        if (targetControl != null && targetControl.getFocusDispatcher() != null) {
            targetControl.getFocusDispatcher().setRightControl(cursorCell);
        }

        return targetControl;
    }

    private FocusableControl findRightControl(FocusableControl[] cells, int cursorIndex) {
        FocusableControl cursorCell = cells[cursorIndex];

        FocusableControl targetControl = null;
        for (int i = cursorIndex + 1; i < cells.length; i++) {
            if (cells[i] != null && cells[i].canGainFocus()) {
                return cells[i];
            }
        }
        // no focusable cell to the right: fall back to the table's right neighbour
        // and link it back to this cell
        targetControl = focusDispatcher.getRightControl();

        if (targetControl != null && targetControl.getFocusDispatcher() != null) {
            targetControl.getFocusDispatcher().setLeftControl(cursorCell);
        }

        return targetControl;
    }

    /**
     * Same scheme up the column; when several cells fall back, the last one visited in row-major
     * order sets the neighbour's down link.
     */
    private FocusableControl findUpControl(FocusableControl[][] cells, int rowIndex, int columnIndex) {
        FocusableControl cursorCell = cells[rowIndex][columnIndex];

        FocusableControl targetControl = null;
        for (int i = rowIndex - 1; i >= 0; i--) {
            if (cells[i][columnIndex] != null && cells[i][columnIndex].canGainFocus()) return cells[i][columnIndex];
        }
        // no focusable cell above: fall back to the table's upper neighbour
        // and link it back to this cell
        targetControl = focusDispatcher.getUpControl();

        if (targetControl != null && targetControl.getFocusDispatcher() != null) {
            targetControl.getFocusDispatcher().setDownControl(cursorCell);
        }

        return targetControl;
    }

    private FocusableControl findDownControl(FocusableControl[][] cells, int rowIndex, int columnIndex) {
        FocusableControl cursorCell = cells[rowIndex][columnIndex];

        FocusableControl targetControl = null;
        for (int i = rowIndex + 1; i < cells.length; i++) {
            if (cells[i][columnIndex] != null && cells[i][columnIndex].canGainFocus()) return cells[i][columnIndex];
        }
        // no focusable cell below: fall back to the table's lower neighbour
        // and link it back to this cell
        targetControl = focusDispatcher.getDownControl();

        if (targetControl != null && targetControl.getFocusDispatcher() != null) {
            targetControl.getFocusDispatcher().setUpControl(cursorCell);
        }

        return targetControl;
    }

    /**
     * Remembers the focused component's model so createFocusTransferSystem can find its new
     * component after a rebuild. Any other control, including null, clears lastFocusedControl and
     * leaves lastFocusedModel unchanged.
     */
    @Override
    public void setLastFocusedControl(FocusableControl focusingControl) {
        super.setLastFocusedControl(focusingControl);

        if (focusingControl instanceof ModelAwareComponent<?>) {
            lastFocusedModel = ((ModelAwareComponent<?>) focusingControl).getModel();
        } else {
            lastFocusedControl = null;
        }
    }
}
