/*
 * Builds the grid model for a ButtonGridPanel from the toolbar buttons that its MainWindow
 * supplies, skipping null slots. When a KeyBindings object is given, the model also binds each
 * button's shortcut key code to a KeyButtonListener that clicks that button by id. The grid then
 * reads the count, the items, the row offset, selectability and the fixed cell size through the
 * GridModel methods, and isEnabled always returns true.
 */
package unnamed;

import java.awt.Dimension;
import java.util.ArrayList;

import pl.com.galnolix.keyboard.KeyBindings;

class ButtonGridModel
    implements GridModel
{

    ButtonGridModel(ButtonGridPanel owner, KeyBindings kf, boolean noRowOffset, boolean selectable, Dimension size, AppLogger logger)
    {
        this.owner = owner;
        gridrowoffset = 0;
        this.selectable = false;
        this.size = null;
        datamodel = new ArrayList();
        // The row offset is 0 when noRowOffset is set, otherwise 3.
        if(noRowOffset)
            gridrowoffset = 0;
        else
            gridrowoffset = 3;
        this.selectable = selectable;
        this.size = size;
        // The buttons come from owner.owner, so the panel's owner field must be set before this
        // constructor runs; ButtonGridPanel assigns it first.
        GridButton cellarray[] = owner.owner.getToolbarButtons();
        for(int i = 0; i < cellarray.length; i++)
        {
            GridButton cell = cellarray[i];
            if(cell != null)
            {
                datamodel.add(cell);
                // With kf null the buttons are still listed, but no keys are bound.
                if(kf != null)
                    kf.bind(cell.shortcut.getKeyCode(), new KeyButtonListener(owner, cell.id));
            }
        }

    }

    @Override
    public int getCount()
    {
        return datamodel.size();
    }

    @Override
    public GridItem getItem(int index)
    {
        // Items keep the toolbar order with the null slots removed, so index 2 is the third
        // non-null button.
        return (GridItem)datamodel.get(index);
    }

    @Override
    public boolean isSelectable()
    {
        return selectable;
    }

    @Override
    public boolean isEnabled()
    {
        return true;
    }

    @Override
    public int getRowOffset()
    {
        return gridrowoffset;
    }

    @Override
    public Dimension getCellSize()
    {
        return size;
    }

    final ButtonGridPanel owner;
    private int gridrowoffset;
    private boolean selectable;
    private Dimension size;
    private ArrayList datamodel;
}
