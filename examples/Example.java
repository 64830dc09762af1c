/*
 * Prints the result of a boolean expression written with the words and/or, checked against a
 * three-item list bound to the name list.
 */
import java.util.Arrays;
import java.util.List;

import com.mitaren.general.JavaScriptEngine;
import com.mitaren.general.JavaScriptEngine.ObjectNameMapping;

public class Example {

	public static void main(String[] args) throws Exception {
		List<String> list = Arrays.asList("x", "y", "z");
		System.out.println(JavaScriptEngine.evalScript("list.size() > 2 and (list.contains('y') or list.isEmpty())", new ObjectNameMapping(list, "list")));
	}
}
