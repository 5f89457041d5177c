package com.pribetix.albumexpert.bean;

/**
 * A link of a chain of items: next() gives the item above this one (null at the top), execute()
 * recomputes this item's state from its children.
 */
public interface Step {

    Step next();

    void execute();
}
