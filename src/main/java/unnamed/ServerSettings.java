/*
 * Holds a set of dates, an error kind and an item array linked to a ServerRegistry, and can copy
 * itself.
 */
package unnamed;

class ServerSettings
{
   public ChangeDate ipLow = null;
   public ChangeDate ipHigh = null;
   public ErrorInfo kind = null;
   public ChangeDate ipLocal = null;
   public ChangeDate ipRemote = null;
   public ItemInfo[] items = new ItemInfo[]{};
       
   final ServerRegistry registry;

   ServerSettings(ServerRegistry registry)
   {
      this.registry = registry;
   }  
   
   ServerSettings copy()
   {
      // The copy is shallow: the items array is shared with the source, so changing one of its
      // elements shows in both.
      ServerSettings out = new ServerSettings(this.registry);
      out.ipLow = this.ipLow;
      out.ipHigh = this.ipHigh;
      out.kind = this.kind;
      out.items = this.items;
      out.ipLocal = this.ipLocal;
      out.ipRemote = this.ipRemote;
      return out;
   } 
}
