/*
 * Sort listener given to SortDialog. It stores the chosen field and direction joined by "|" under
 * TilesDefaultPosSort in the panel's configuration section; for example, toString values X and Y
 * give "X|Y". Write errors are printed and otherwise ignored.
 */
package unnamed;

class SortSettingsSaver
    implements SortListener
{

    SortSettingsSaver(CommandHandler owner)
    {
        handler = owner;
    }

    @Override
    public void sortChanged(SortField sortby, SortDirection sortdir)
    {
        String data = sortby.toString() + "|" + sortdir.toString();
        ConfigReader cr = ConfigStore.open(AppSettings.getConfigRoot(), "ScsStatusPanel");
        try
        {
            cr.writeString("TilesDefaultPosSort", data);
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
    }

    final CommandHandler handler;
}
