/*
 * Read-only header item for one table column: its text is the model's current column name, it
 * never reports itself as enabled, and every indexed text is empty.
 */
package unnamed;

class ColumnHeader
implements ItemSource{

    final StoreTableModel model;
    final int column;

    ColumnHeader(StoreTableModel model, int column){

        this.model = model;
        this.column = column;
    }

    @Override
    public String getTextAt(int i){
        return "";
    }

    @Override
    public String getText(){
        return model.getColumnName(column);
    }

    @Override
    public boolean isEnabled(){
        return false;
    }

}
