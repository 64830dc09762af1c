/*
 * Tests JavaScriptEngine through its static methods: rewriting the words and/or into && and ||,
 * evaluating with and without that rewrite, binding Java objects to script names, the debug trace
 * and how errors are reported. The trace test changes the static debug flag and System.out, so it
 * restores both in a finally block before other tests run.
 */
package com.mitaren.general;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.Arrays;
import java.util.List;

import javax.script.ScriptException;

import org.junit.Test;

import com.mitaren.general.JavaScriptEngine.ObjectNameMapping;

public class JavaScriptEngineTest {

	@Test
	public void evaluatesWords() throws Exception {
		assertEquals(true, JavaScriptEngine.evalScript("3 > 2 and (1 > 2 or 2 > 1)"));
	}

	@Test
	public void evaluatesWithBoundObjects() throws Exception {
		List<String> list = Arrays.asList("x", "y", "z");
		assertEquals(true, JavaScriptEngine.evalScript("list.size() > 2 and list.contains('y')", new ObjectNameMapping(list, "list")));
	}

	@Test
	public void evaluatesWithoutRewrite() throws Exception {
		// With rewriting turned off, and stays a plain name bound to 2, so the script is 1 + 2 + 1
		// and gives 4.
		assertEquals(4, ((Number) JavaScriptEngine.evalScript("1 + and + 1", false, new ObjectNameMapping(2, "and"))).intValue());
	}

	@Test
	public void rewritesWordsOnly() {
		assertEquals("a && b)&& c &&(d)&&(e", JavaScriptEngine.transformToCorrectSyntax("a and b)and c and(d)and(e"));
		assertEquals("a || b)|| c ||(d)||(e", JavaScriptEngine.transformToCorrectSyntax("a or b)or c or(d)or(e"));
		// Only whole words are replaced: band and order contain and/or but stay unchanged.
		assertEquals("band order", JavaScriptEngine.transformToCorrectSyntax("band order"));
		// Text inside single or double quotes, including an escaped double quote, is not
		// rewritten.
		assertEquals("a && 'b and c' || \"it's or \\\" d\"", JavaScriptEngine.transformToCorrectSyntax("a and 'b and c' or \"it's or \\\" d\""));
	}

	@Test
	public void tracesScript() throws Exception {
		PrintStream out = System.out;
		ByteArrayOutputStream captured = new ByteArrayOutputStream();
		System.setOut(new PrintStream(captured, true));
		JavaScriptEngine.debug = true;
		try {
			JavaScriptEngine.evalScript("true or false");
		} finally {
			JavaScriptEngine.debug = false;
			System.setOut(out);
		}
		assertEquals(" Eval:  true || false" + System.lineSeparator(), captured.toString());
	}

	@Test
	public void reportsScriptThatFails() {
		try {
			JavaScriptEngine.evalScript("1 + and 2");
			fail();
		} catch (Exception e) {
			// The message holds the script after rewriting, so the and shows as &&.
			assertEquals("Error while evaluating script/expression : 1 + && 2", e.getMessage());
			assertTrue(e.getCause() instanceof ScriptException);
		}
	}

	@Test
	public void mappingRules() throws Exception {
		// When two mappings share a name, the later one wins.
		assertEquals(2, ((Number) JavaScriptEngine.evalScript("n", new ObjectNameMapping(1, "n"), new ObjectNameMapping(2, "n"))).intValue());
		// A null mapping array binds nothing, but a null element inside the array raises
		// NullPointerException.
		assertEquals("undefined", JavaScriptEngine.evalScript("typeof n", (ObjectNameMapping) null));
		try {
			JavaScriptEngine.evalScript("1", new ObjectNameMapping(1, "n"), null);
			fail();
		} catch (NullPointerException expected) {
		}
	}
}
