package common;

import com.dd.plist.NSArray;
import com.dd.plist.NSDictionary;
import com.dd.plist.NSObject;
import com.dd.plist.PropertyListParser;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Parses a property list text into plain Java values: an array becomes an ArrayList, a dict a
 * HashMap of String keys, and strings, numbers, booleans and dates their Java forms.
 */
public class PlistParser {
    public static Object parse(String text) throws Exception {
        return toJava(PropertyListParser.parse(text.getBytes(StandardCharsets.UTF_8)));
    }

    private static Object toJava(NSObject object) {
        if (object instanceof NSArray) {
            ArrayList<Object> list = new ArrayList<Object>();
            for (NSObject item : ((NSArray) object).getArray()) {
                list.add(toJava(item));
            }
            return list;
        }
        if (object instanceof NSDictionary) {
            HashMap<String, Object> map = new HashMap<String, Object>();
            for (String key : ((NSDictionary) object).allKeys()) {
                map.put(key, toJava(((NSDictionary) object).objectForKey(key)));
            }
            return map;
        }
        return object == null ? null : object.toJavaObject();
    }
}
