/*
 * Plain holder pairing an abbreviation with a numeric record id, printable for logging.
 */
package com.pribetix.albumexpert.utils.rubbish;

public class AbbrevEntry {
    public String abbrev = null;
    public long recordId = -1;

    public AbbrevEntry() {
    }

    @Override
    public String toString() {
        // For recordId 5 and abbrev "ab" the result is "_id=5 , abbrev=ab"; a null abbrev prints
        // as "null".
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("_id=");
        stringBuilder.append(this.recordId);
        stringBuilder.append(" , abbrev=");
        stringBuilder.append(this.abbrev);
        return stringBuilder.toString();
    }
}
