package com.mitaren.general;

import javax.script.ScriptContext;
import javax.script.ScriptEngine;
import javax.script.ScriptEngineManager;
import javax.script.ScriptException;

public class JavaScriptEngine {

	private static ScriptEngineManager factory = new ScriptEngineManager();
	
	public static boolean debug = false;
	
	public static Object evalScript(String script) throws Exception {
		// An explicit one-null array is passed because a bare evalScript(script) would resolve to
		// this same overload and recurse forever; the varargs method treats a lone null entry as
		// no mappings.
		return evalScript(script, new ObjectNameMapping[] {null});
	}
	
	public static Object evalScript(String script, ObjectNameMapping... objectNameMappings) throws Exception {
		return evalScript(script, true , objectNameMappings);		
	}
	
	public static Object evalScript(String script, boolean transform, ObjectNameMapping... objectNameMappings) throws Exception {
		try {
		    
			// get javascript engine
		    ScriptEngine engine = factory.getEngineByName("JavaScript");

		    // should not have any bindings to begin with
		    if (engine.getBindings(ScriptContext.GLOBAL_SCOPE).keySet().size() > 0 || engine.getBindings(ScriptContext.ENGINE_SCOPE).keySet().size() > 0) {
		    	// A RuntimeException is not caught by the ScriptException handler below, so it
		    	// reaches the caller unwrapped.
		    	throw new RuntimeException(" Error : engine should not have any bindings at this point.");
		    }		    
		    
		    if (transform) {		    
		    	script = transformToCorrectSyntax(script);
		    }
		    
		    if (debug) {
		    	System.out.println(" Eval:  " + script); 
		    }
		    
		    // add all bindings; a single null entry means no mappings
		    if (objectNameMappings != null && (objectNameMappings.length != 1 || objectNameMappings[0] != null)) { 
			    for (ObjectNameMapping mapping : objectNameMappings) {
			    	// A later mapping with the same name overwrites an earlier one; a null entry
			    	// among several throws NullPointerException.
			    	engine.getBindings(ScriptContext.ENGINE_SCOPE).put(mapping.nameInScript, mapping.object);
			    }
		    }
		    
		    // eval and return result
			return engine.eval(script);
		} catch (ScriptException e) {
			// The message shows the script after transformation.
			throw new Exception("Error while evaluating script/expression : " + script, e);
		}		
	}
	
	// the rest of the script holds only whole '...' / "..." string literals, so a word matched just
	// before it stands outside any string literal and is rewritten, while a word inside one is kept
	private static final String OUTSIDE_STRING_LITERALS = "(?=(?:[^'\"\\\\]++|\\\\.|'(?:[^'\\\\]++|\\\\.)*+'|\"(?:[^\"\\\\]++|\\\\.)*+\")*+$)";
	
	// replaces the words "and" / "or" with the JavaScript operators "&&" / "||"
	public static String transformToCorrectSyntax(String script) {
		// Words only match between spaces or parentheses, e.g. "a and(b or c)" becomes "a &&(b ||
		// c)".
		script =  script.replaceAll(" and " + OUTSIDE_STRING_LITERALS, " && ");
		script =  script.replaceAll("\\)and ", ")&& ");
		script =  script.replaceAll(" and\\(", " &&(");
		script =  script.replaceAll("\\)and\\(", ")&&(");

		script =  script.replaceAll(" or " + OUTSIDE_STRING_LITERALS, " || ");
		script =  script.replaceAll("\\)or ", ")|| ");
		script =  script.replaceAll(" or\\(", " ||(");
		script =  script.replaceAll("\\)or\\(", ")||(");
		
		return script;
	}
	
	// key, value pair class
	public static class ObjectNameMapping {
		Object object;
		String nameInScript;
		
		public ObjectNameMapping(Object object, String nameInScript) {
			this.object = object; this.nameInScript = nameInScript; 
		}
	}
}
