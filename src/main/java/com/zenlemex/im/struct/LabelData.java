/*
 * Paging fields for label feeds: a more flag and the last feed id.
 */
package com.zenlemex.im.struct;

@SuppressWarnings("unused")
public class LabelData {
    public boolean has_more;
    public String last_fid;
}
