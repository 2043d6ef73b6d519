/*
 * Tracks one session as a history of frames, newest first at index 0 and capped at
 * ServerRegistry.poolSizeLimit. startSession opens a frame and moves the previous frame's items
 * and rule onto the argument and rule stacks. The set methods then fill the newest frame, and each
 * mutator stamps result with the current time. Getters read frame 0 or return array snapshots of
 * the stacks, and copy duplicates the whole state.
 */
package unnamed;

import java.util.ArrayList;

class ItemState {
   private int index;
   private PosType state;
   /**
    * Stored as given by startSession rather than copied; copy() is where the array gets
    * duplicated.
    */
   private int[] positions;
   private int depth;
   private ChangeDate input;
   private ChangeDate output;
   private ChangeDate target;
   /**
    * ServerSettings frames, newest at index 0; every getFrame* method reads only index 0.
    */
   private ArrayList frames;
   private ArrayList stackArgs;
   /**
    * Rules from superseded frames, newest first, held to at most 20.
    */
   private ArrayList stackRules;
   /**
    * Time of the last change made through any mutator; null until the first one.
    */
   ChangeDate result;
   final ServerRegistry owner;

   ItemState(ServerRegistry owner, PosType state, int index) {
      this.owner = owner;
      this.index = -1;
      this.state = PosType.Pos;
      this.positions = new int[0];
      this.depth = -1;
      this.input = null;
      this.output = null;
      this.target = null;
      this.frames = new ArrayList();
      this.stackArgs = new ArrayList();
      this.stackRules = new ArrayList();
      this.result = null;
      this.state = state;
      // Only Pos and Sklep take the index argument; any other state leaves index at -1.
      switch (this.state) {
         case Pos:
            this.index = index;
            break;
         case Sklep:
            this.index = index;
      }
   }

   PosType getState() {
      return this.state;
   }

   int getIndex() {
      return this.index;
   }

   int[] getPositions() {
      return this.positions;
   }

   ChangeDate getInput() {
      return this.input;
   }

   ChangeDate getOutput() {
      return this.output;
   }

   ChangeDate getTarget() {
      return this.target;
   }

   ChangeDate getResult() {
      return this.result;
   }

   ErrorInfo getFrameRule() {
      // Null when no session has started yet.
      return this.frames.size() > 0 ? ((ServerSettings)this.frames.get(0)).kind : null;
   }

   ItemInfo[] getFrameArgs() {
      return this.frames.size() > 0 ? ((ServerSettings)this.frames.get(0)).items : new ItemInfo[0];
   }

   ChangeDate getFrameSource() {
      return this.frames.size() > 0 ? ((ServerSettings)this.frames.get(0)).ipLocal : null;
   }

   ChangeDate getFrameTarget() {
      return this.frames.size() > 0 ? ((ServerSettings)this.frames.get(0)).ipRemote : null;
   }

   ItemInfo[] getStackArgs() {
      // A new array is built on each call, so resizing or replacing entries in it leaves the stack
      // unchanged; it is empty when nothing has been stacked.
      ItemInfo[] args = new ItemInfo[0];
      if (this.stackArgs.size() > 0) {
         args = new ItemInfo[this.stackArgs.size()];

         for(int i = 0; i < this.stackArgs.size(); ++i) {
            args[i] = (ItemInfo)this.stackArgs.get(i);
         }
      }

      return args;
   }

   ErrorInfo[] getStackRules() {
      ErrorInfo[] rules = new ErrorInfo[0];
      if (this.stackRules.size() > 0) {
         rules = new ErrorInfo[this.stackRules.size()];

         for(int i = 0; i < this.stackRules.size(); ++i) {
            rules[i] = (ErrorInfo)this.stackRules.get(i);
         }
      }

      return rules;
   }

   final ItemState copy() {
      // The constructor applies the index rule again. Frames are copied through
      // ServerSettings.copy(), stack entries are shared references, and positions gets a new
      // array.
      ItemState copy = new ItemState(this.owner, this.state, this.index);
      copy.depth = this.depth;
      copy.input = this.input;
      copy.output = this.output;
      copy.target = this.target;
      copy.result = this.result;

      for(int i = 0; i < this.frames.size(); ++i) {
         copy.frames.add(((ServerSettings)this.frames.get(i)).copy());
      }

      for(int i = 0; i < this.stackArgs.size(); ++i) {
         copy.stackArgs.add(this.stackArgs.get(i));
      }

      for(int i = 0; i < this.stackRules.size(); ++i) {
         copy.stackRules.add(this.stackRules.get(i));
      }

      copy.positions = new int[this.positions.length];

      for(int i = 0; i < this.positions.length; ++i) {
         copy.positions[i] = this.positions[i];
      }

      return copy;
   }

   void startSession(ChangeDate input, int[] positions) {
      ServerSettings frame = new ServerSettings(this.owner);
      frame.ipLow = input;
      this.input = input;
      this.positions = positions;
      int i;
      // This must run before the new frame is inserted, while index 0 still holds the previous
      // frame.
      if (this.frames.size() > 0) {
         // move the previous frame's items and rule onto the stacks
         ItemInfo[] items = ((ServerSettings)this.frames.get(0)).items;

         // Walking backwards while inserting at 0 leaves the items at the front in their original
         // order, e.g. items [a,b] onto stack [c] give [a,b,c].
         for(i = items.length - 1; i >= 0; --i) {
            this.stackArgs.add(0, items[i]);
         }

         ErrorInfo kind = ((ServerSettings)this.frames.get(0)).kind;
         if (kind != null) {
            // At 20 rules the oldest (index 19) is dropped before inserting, so the size stays at
            // 20.
            if (this.stackRules.size() == 20) {
               this.stackRules.remove(19);
            }

            this.stackRules.add(0, kind);
         }
      }

      // At the limit the oldest frame is removed first, so the count never exceeds poolSizeLimit.
      if (this.frames.size() < ServerRegistry.poolSizeLimit) {
         this.frames.add(0, frame);
      } else {
         this.frames.remove(ServerRegistry.poolSizeLimit - 1);
         this.frames.add(0, frame);
      }

      this.result = DateTimeFactory.now();
   }

   /**
    * Frame 0 is only updated once a session has started; the output field is set either way.
    */
   void setSessionStop(ChangeDate output) {
      this.output = output;
      if (this.frames.size() > 0) {
         ((ServerSettings)this.frames.get(0)).ipHigh = output;
      }

      this.result = DateTimeFactory.now();
   }

   final void setSessionSuccess(ChangeDate target) {
      this.target = target;
      this.result = DateTimeFactory.now();
   }

   void setError(Exception error, ChangeDate date) {
      if (this.frames.size() > 0) {
         ServerSettings frame = (ServerSettings)this.frames.get(0);
         // Only the first error of a frame is kept; later calls just refresh the timestamp.
         if (frame.kind == null) {
            frame.kind = new ItemError(this.owner, error, date);
         }
      }

      this.result = DateTimeFactory.now();
   }

   /**
    * These values are read back by getFrameSource and getFrameTarget.
    */
   void setClientTime(ChangeDate local, ChangeDate remote) {
      if (this.frames.size() > 0) {
         ServerSettings frame = (ServerSettings)this.frames.get(0);
         frame.ipLocal = local;
         frame.ipRemote = remote;
      }

      this.result = DateTimeFactory.now();
   }

   /**
    * These items move to the argument stack when the next startSession replaces this frame at
    * index 0.
    */
   void setExceptionTab(ItemInfo[] items) {
      if (this.frames.size() > 0) {
         ((ServerSettings)this.frames.get(0)).items = items;
      }

      this.result = DateTimeFactory.now();
   }
}
