/*
 * Table model over a caller-supplied list of Store objects, with the visible columns and their
 * order given by a StoreColumn array. Cells are read and written through the Store getters and
 * setters, so edits change the list's objects directly. Only the id and default register columns
 * can be edited, and only while the dialog's editable flag is set.
 */
package unnamed;

import java.util.ArrayList;

import javax.swing.SwingConstants;
import javax.swing.event.TableModelListener;

import pl.com.galnolix.mplatform.Store;

class StoreTableModel
implements ExtendedTableModel {

    private ArrayList stores;
    private StoreColumn columns[];
    final StoreDialog dialog;

    /**
     * Viewport height at 24 per row, capped at 10 rows: 3 stores give 72, 15 stores give 240, and
     * an empty list gives 0.
     */
    public int getPreferredHeight(){

        int rowHeight = 24;

        int maxRows = stores.size();
        if(maxRows > 10){

            maxRows = 10;
        }

        return maxRows * rowHeight;
    }

    /**
     * The list and the array are stored by reference here, so later changes to them show up in the
     * model.
     */
    public StoreTableModel(StoreDialog dialog, StoreColumn acolumn[], ArrayList astores){

        this.columns = null;

        this.dialog = dialog;
        columns = acolumn;
        stores = astores;
    }

    @Override
    public int getRowCount(){
        return stores.size();
    }

    @Override
    public int getColumnCount(){
        return columns.length;
    }

    @Override
    public String getColumnName(int i){
        switch(columns[i]){
            case NAZWA:
                return "Nazwa";

            case NR:
                return "Nr sklepu";

            case MCUID:
                return "Id sklepu";

            case DOMYSLNY_NUMER_KASY:
                return "Domyślny numer kasy";

        }
        return "Nazwa nie znana";
    }

    /**
     * Widths for all four kinds add up to 480 when every column is shown; getPreferredWidth sums
     * whichever columns the array holds.
     */
    public int getColumnWidth(int i){
        switch(columns[i]){
            case NAZWA:
                return 200;

            case NR:
                return 60;

            case MCUID:
                return 80;

            case DOMYSLNY_NUMER_KASY:
                return 140;

        }
        return 50;
    }

    public int getColumnAlignment(int i){
        switch(columns[i]){
            case NR:
                return SwingConstants.CENTER;
        }
        return SwingConstants.LEFT;
    }

    @Override
    public Class getColumnClass(int i){
        return String.class;
    }

    @Override
    public boolean isCellEditable(int i, int j){
        // The row index i is ignored: whether a cell can be edited depends only on the dialog flag
        // and the column kind.
        if(!dialog.editable)
            return false;
        switch(columns[j]){
            case MCUID:
            case DOMYSLNY_NUMER_KASY:
                return true;
        }
        return false;
    }

    @Override
    public Object getValueAt(int i, int j){
        // Each list element is cast to Store, so a list holding any other type fails here with
        // ClassCastException.
        switch(columns[j]){
            case NAZWA:
                return ((Store) stores.get(i)).getName();

            case NR:
                return ((Store) stores.get(i)).getNumber();

            case MCUID:
                return ((Store) stores.get(i)).getMcuid();

            case DOMYSLNY_NUMER_KASY:
                return ((Store) stores.get(i)).getDefaultRegisterNumber();
        }
        return "";
    }

    @Override
    public void setValueAt(Object obj, int i, int j){
        // The new value is cast to String and written into the Store; other columns are left
        // unchanged, matching isCellEditable.
        switch(columns[j]){
            case MCUID:
                ((Store) stores.get(i)).setMcuid((String)obj);
                break;

            case DOMYSLNY_NUMER_KASY:
                ((Store) stores.get(i)).setDefaultRegisterNumber((String)obj);
                break;

            default:
                return;
        }
    }

    @Override
    public void addTableModelListener(TableModelListener tablemodellistener){
    }

    @Override
    public void removeTableModelListener(TableModelListener tablemodellistener){
    }

    @Override
    public int getColumnSpan(int i){
        return 0;
    }

    @Override
    public ItemSource getColumn(int i){
        // A new header object is made on every call, and it reads its name from this model each
        // time it is asked.
        return new ColumnHeader(this, i);
    }

    public int getPreferredWidth(){
        int i = 0;
        for(int j = 0; j < getColumnCount(); j++)
            i += getColumnWidth(j);

        return i;
    }

}
