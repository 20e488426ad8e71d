package com.intel.inteltap.pre;

/**
 * Public class with no members; it holds no state and defines no behavior.
 */
public class EmptyPlaceholder {	
}
