/*
 * Contact list payload with no paging fields.
 */
package com.zenlemex.im.struct;

import java.util.ArrayList;

public class TelephoneBookData {
    public ArrayList<TelephoneBookDataItem> list;
}
