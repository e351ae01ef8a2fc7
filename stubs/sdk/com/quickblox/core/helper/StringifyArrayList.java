// Stand-in for the QuickBlox SDK's StringifyArrayList: an ArrayList (user tags, event recipients).
package com.quickblox.core.helper;

import java.util.ArrayList;

public class StringifyArrayList<T> extends ArrayList<T> {
}
