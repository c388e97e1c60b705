/*
 * Holds a loaded script as per-instruction rows of int and string arguments, selected by
 * currentIndex. jumpToMain moves to the "main" label, or to 0 without one, and the argument
 * getters read the row at the current index. Locals live in a vector that pushLocals and popLocals
 * save and restore on a stack, and globals are looked up before them.
 */
package unnamed;

import java.util.Hashtable;
import java.util.Stack;
import java.util.Vector;

public final class Script {
	   public boolean hasEnded;
	   public long wakeTime;
	   public boolean paused;
	   public boolean waiting;
	   public short[] codes;
	   public String[][] strArgs;
	   public Vector globals = new Vector();
	   public Vector locals = new Vector();
	   private Stack scopeStack = new Stack();
	   public Hashtable labels = new Hashtable();
	   public int[][] intArgs;
	   public int argCount;
	   public int currentIndex;

	   public boolean running;
	   /**
	    * Int arguments at or above this value are variable references, not literals.
	    */
	   private static int variableBase = 1048576;

	   public final void jumpToMain() {
	      Holder label;
	      if ((label = (Holder)this.labels.get("main")) == null) {
	         this.currentIndex = 0;
	      } else {
	         this.currentIndex = label.value;
	      }

	   }

	   /**
	    * Lists the current instruction's int arguments, then its string arguments in quotes, each
	    * followed by a space.
	    */
	   public final String toString() {
	      StringBuffer buffer = new StringBuffer();
	      buffer.append("Tham số:");

	      int i;
	      for(i = 0; i < this.intArgs[this.currentIndex].length; ++i) {
	         buffer.append(this.intArgs[this.currentIndex][i]);
	         buffer.append(" ");
	      }

	      for(i = 0; i < this.strArgs[this.currentIndex].length; ++i) {
	         buffer.append("\"");
	         buffer.append(this.strArgs[this.currentIndex][i]);
	         buffer.append("\"");
	         buffer.append(" ");
	      }

	      return buffer.toString();
	   }

	   public final int getIntArg(int index) {
	      int value;
	      if ((value = this.intArgs[this.currentIndex][index]) >= variableBase) {
	         index = value - variableBase;
	         // References index globals first and then locals; e.g. with 3 globals, base + 4 reads
	         // locals[1].
	         return index < this.globals.size() ? ((Setting)this.globals.elementAt(index)).getValue() : ((Setting)this.locals.elementAt(index - this.globals.size())).getValue();
	      } else {
	         return value;
	      }
	   }

	   public final boolean isFlagSet(int index) {
	      return this.intArgs[this.currentIndex][index] != 0;
	   }

	   public final String getStringArg(int index) {
	      return this.strArgs[this.currentIndex][index];
	   }

	   public final Setting findLocal(String key) {
	      for(int i = 0; i < this.locals.size(); ++i) {
	         Setting setting;
	         // Only locals are searched, and the first setting with an equal key is returned.
	         if ((setting = (Setting)this.locals.elementAt(i)).key.equals(key)) {
	            return setting;
	         }
	      }

	      return null;
	   }

	   public final void pushLocals() {
	      // Calls must be paired, since popLocals on an empty stack makes Stack.pop throw
	      // EmptyStackException.
	      this.scopeStack.addElement(this.locals);
	      this.locals = new Vector();
	   }

	   public final void popLocals() {
	      // The scope being left is emptied before the saved one returns, so its settings can no
	      // longer be reached through this vector.
	      this.locals.removeAllElements();
	      this.locals = (Vector)this.scopeStack.pop();
	   }
}
