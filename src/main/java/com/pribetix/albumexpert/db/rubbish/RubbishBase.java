/*
 * Declares an empty class with no fields or methods of its own.
 */
package com.pribetix.albumexpert.db.rubbish;

public class RubbishBase {
}
