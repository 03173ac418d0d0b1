package de.zendemex.mtsdk.query;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.ArrayList;

import org.junit.jupiter.api.Test;
import org.mozilla.javascript.Context;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.ScriptableObject;

import de.zendemex.mtsdk.core.scenegraph.model.MtContainer;

class QueryResultSetScriptTest {

	@Test
	void emptyResultBehavesAsASealedScriptObject() {
		Context cx = Context.enter();
		try {
			Scriptable scope = cx.initStandardObjects();
			QueryResultSet result = new QueryResultSet(new ArrayList<MtContainer>(), "#nothing");
			result.setParentScope(scope);
			ScriptableObject.putProperty(scope, "result", result);
			// indices beyond the set are not found, assignments to nothing are dropped without error
			Object out = cx.evaluateString(scope,
					"result.visible = false; [result.length, typeof result[0], typeof result.get, 'length' in result].join()",
					"test", 1, null);
			assertEquals("0,undefined,function,true", Context.toString(out));
		} finally {
			Context.exit();
		}
	}
}
