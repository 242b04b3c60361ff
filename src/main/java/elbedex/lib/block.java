/*
 * Holds one content block: a type, a title and rows of named string fields.
 */
package elbedex.lib;

import java.util.List;
import java.util.Map;

public class block {
    String type="";
    String title;
    List<Map<String, String>> lines;
}
